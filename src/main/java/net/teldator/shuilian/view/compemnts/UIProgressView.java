/*
 * Builds its content in code: a horizontal row holding a spinning progress bar and a text label.
 * The row is padded by 16 dp converted to pixels from the display density, and it shows a default
 * loading text that setMessage can replace while the dialog is shown.
 */
package net.teldator.shuilian.view.compemnts;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner and a message.
 */
public class UIProgressView extends Dialog {
    private TextView messageTv;

    public UIProgressView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels: density 2.0 gives 32 and 1.5 gives 24, and the cast drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageTv = new TextView(context);
        messageTv.setPadding(padding, 0, 0, 0);
        messageTv.setText("加载中…");
        layout.addView(messageTv);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }
}
