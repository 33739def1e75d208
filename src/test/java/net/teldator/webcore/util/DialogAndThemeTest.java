/*
 * Robolectric tests for the text-size sheet, ThemeManager's listeners and two DialogUtils dialogs.
 * pick opens the sheet through the page's menu, the way a user would, and clicks one size. The
 * first test checks that title sizes change in every WebFragment attached at the time, and that a
 * cancelled sheet keeps the current theme. The other tests check listener call counts and a
 * fallback theme, then the share sheet's click result and the message dialog's closing.
 */
package net.teldator.webcore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.TextView;

import net.teldator.shuilian.TestSupport;
import net.teldator.webcore.R;
import net.teldator.webcore.model.bean.OptionMenu;
import net.teldator.webcore.ui.core.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static net.teldator.webcore.js.EventTest.row;
import static net.teldator.webcore.js.StorageAndPhotoTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogAndThemeTest {

    static float sp(float v) {
        // Converts sp to pixels with the application's display metrics, matching how TextView
        // reports getTextSize.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    /** Opens the sheet as a user does, through the page menu's 字体大小, and picks a size. */
    static void pick(WebFragment page, int id) {
        page.getActionBarView().getAsView().findViewById(R.id.wcMenuIv).performClick();
        // Clicks row 0 of the menu list. In the first test the menu holds only fontSize, so this
        // opens the size sheet.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0).findViewById(R.id.wcTitleTv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void textSizeDialogResizesActionBarTitles() {
        WebFragment page = open();
        FragmentActivity a = page.getActivity();
        WebFragment lib = new WebFragment();
        // A second WebFragment in the same activity shows the size change reaching fragments other
        // than the one whose menu was used.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lib).commitNow();
        TextView t1 = page.getView().findViewById(R.id.wcTitleTv);
        TextView t2 = lib.getView().findViewById(R.id.wcTitleTv);
        TestSupport.callPage(page.getKCWebView(), "eventExtend", "setOptionMenu", "\"menuType\":\"window\",\"sysMenu\":[\"fontSize\"]");
        // Titles start at 17 sp. Picks then give 23 for xLarge, 15 for small and 20 for large.
        assertEquals(sp(17), t1.getTextSize(), 0.01);
        pick(page, R.id.xLargeTv);
        assertEquals(sp(23), t1.getTextSize(), 0.01);
        assertEquals(sp(23), t2.getTextSize(), 0.01);
        pick(page, R.id.smallTv);
        assertEquals(sp(15), t2.getTextSize(), 0.01);
        pick(page, R.id.cancelIv);
        // Cancel closes the sheet and leaves the small theme in place.
        assertEquals(R.style.WebCoreAppTheme_TextS, ThemeManager.getInstance().getCurrentTheme(a));
        a.getSupportFragmentManager().beginTransaction().remove(lib).commitNow();
        pick(page, R.id.largeTv);
        assertEquals(sp(20), t1.getTextSize(), 0.01);
        // The removed fragment keeps its 15 sp while the page moves to 20 sp.
        assertEquals(sp(15), t2.getTextSize(), 0.01);
    }

    @Test
    public void themeListeners() {
        Application app = RuntimeEnvironment.getApplication();
        ThemeManager tm = ThemeManager.getInstance();
        int[] got = {0, 0};
        ThemeManager.OnThemeChangedListener l = theme -> {
            got[0]++;
            got[1] = theme;
        };
        tm.registerThemeChangeListener(l);
        // Registering the same listener twice still gives one call per change, so the count is 1.
        tm.registerThemeChangeListener(l);
        tm.changeTheme(app, ThemeManager.THEME_L);
        assertEquals(1, got[0]);
        assertEquals(R.style.WebCoreAppTheme_TextL, got[1]);
        // The unknown value 7 falls back to the medium theme, which also becomes the current one.
        tm.changeTheme(app, 7);
        assertEquals(R.style.WebCoreAppTheme_TextM, got[1]);
        assertEquals(R.style.WebCoreAppTheme_TextM, tm.getCurrentTheme(app));
        tm.unregisterThemeChangeListener(l);
        tm.changeTheme(app, ThemeManager.THEME_S);
        // After unregistering, the count stays at 2.
        assertEquals(2, got[0]);
    }

    @Test
    public void shareAndMessageDialogs() {
        Activity a = open().getActivity();
        String[] got = new String[2];
        DialogUtils.showShareDialog(a, (group, type) -> {
            got[0] = group;
            got[1] = type;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        // Polls until the sheet's list has laid out six items.
        TestSupport.idleUntil("share items", () -> rv.getChildCount() == 6);
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.wcTitleTv).performClick();
        assertFalse(d.isShowing());
        assertEquals("user", got[0]);
        // The item at position 2 reports group "user" with the QQ share type, and clicking it
        // closes the sheet.
        assertEquals(OptionMenu.TYPE_SHARE_QQ, got[1]);

        DialogUtils.showMessage(a, "hello");
        AlertDialog m = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(m).getMessage());
        m.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button closes the message dialog, and the test polls until it is no longer
        // showing.
        TestSupport.idleUntil("closed", () -> !m.isShowing());
    }
}
