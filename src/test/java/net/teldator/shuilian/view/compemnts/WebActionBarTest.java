/*
 * Robolectric tests check how WebActionBar ranks titles by source and how the status values drive
 * the bar, its action layout, its progress bar and its close button. A plain WActionBar is checked
 * too, for its close button. Every bar is built on the application wrapped in the theme that
 * ThemeManager reports as current.
 */
package net.teldator.shuilian.view.compemnts;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import net.teldator.shuilian.R;
import net.teldator.webcore.util.ThemeManager;
import net.teldator.webcore.view.WActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WebActionBarTest {
    private static Context themed() {
        Application app = RuntimeEnvironment.getApplication();
        return new ContextThemeWrapper(app, ThemeManager.getInstance().getCurrentTheme(app));
    }

    private static WebActionBar bar() {
        return new WebActionBar(themed());
    }

    private static int shown(WebActionBar bar, int id) {
        return bar.findViewById(id).getVisibility();
    }

    @Test
    public void titleFromLowerSourceIsIgnoredUntilReset() {
        WebActionBar bar = bar();
        // A title from a higher source number wins. Source 1 cannot replace a source-2 title, but
        // a newer source-2 title replaces it and is shown in the title view.
        bar.setTitle("js", 2);
        bar.setTitle("html", 1);
        assertEquals("js", bar.getTitle());
        bar.setTitle("js2", 2);
        assertEquals("js2", ((TextView) bar.findViewById(R.id.wcTitleTv)).getText().toString());
        // Source 0 clears the title, after which a source-1 title is accepted again.
        bar.setTitle("x", 0);
        assertNull(bar.getTitle());
        bar.setTitle("html", 1);
        assertEquals("html", bar.getTitle());
    }

    @Test
    public void statusesShowBarProgressAndClose() {
        WebActionBar bar = bar();
        // A new bar is hidden; status 1 shows it, but the action layout and progress bar stay
        // hidden until the action layout is enabled.
        assertEquals(View.GONE, bar.getVisibility());
        bar.updateStatus(1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, shown(bar, R.id.actionLayout));
        assertEquals(View.GONE, shown(bar, R.id.wcTitlePb));
        bar.setActionLayoutEnabled(true);
        assertEquals(View.VISIBLE, shown(bar, R.id.actionLayout));
        assertEquals(View.VISIBLE, shown(bar, R.id.wcTitlePb));
        bar.setTitle("old", 2);
        // Marking the bar closable under status 1 does not show the close button. Status 2 hides
        // the progress bar and clears the title, and status 3 shows the close button.
        bar.setClosable(true);
        assertEquals(View.GONE, shown(bar, R.id.wcCloseIv));
        bar.updateStatus(2);
        assertEquals(View.GONE, shown(bar, R.id.wcTitlePb));
        assertNull(bar.getTitle());
        bar.updateStatus(3);
        assertEquals(View.VISIBLE, shown(bar, R.id.wcCloseIv));
        // Under status 3 the closable flag controls the close button directly, and status 0 hides
        // the whole bar.
        bar.setClosable(false);
        bar.setClosable(true);
        assertEquals(View.VISIBLE, shown(bar, R.id.wcCloseIv));
        bar.setClosable(false);
        assertEquals(View.GONE, shown(bar, R.id.wcCloseIv));
        bar.updateStatus(0);
        assertEquals(View.GONE, bar.getVisibility());

        // The plain WActionBar keeps its close button hidden under status 1 and shows it under
        // status 3, in the same way.
        WActionBar base = new WActionBar(themed());
        base.updateStatus(1);
        base.setClosable(true);
        assertEquals(View.GONE, base.findViewById(R.id.wcCloseIv).getVisibility());
        base.updateStatus(3);
        assertEquals(View.VISIBLE, base.findViewById(R.id.wcCloseIv).getVisibility());
    }
}
