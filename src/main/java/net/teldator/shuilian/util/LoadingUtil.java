/*
 * Builds, sets up and shows a UIProgressView loading dialog. Each shorter overload fills in
 * defaults and passes on to the four-argument form, which returns the dialog so the caller can
 * dismiss it later.
 */
package net.teldator.shuilian.util;

import android.content.Context;

import net.teldator.shuilian.view.compemnts.UIProgressView;

/**
 * Loading
 */
public class LoadingUtil {

    /**
     *
     * @param act               Activity
     * @param msg               Message
     * @param isCancel          Is cancelable outside
     * @param isCancelOnTouch   Is cancelable
     * @return
     * A Loading dialog.
     */
    public static UIProgressView show(Context act, String msg, boolean isCancel, boolean isCancelOnTouch) {
        // getProgressView already shows the dialog, so it is on screen before the message and
        // cancel flags are applied, and show is then called on it again.
        UIProgressView progressView = getProgressView(act);

        if (null != msg && !msg.isEmpty()) {
            progressView.setMessage(msg);
        }
        // isCancelOnTouch sets whether the back button can cancel, and isCancel sets whether a
        // touch outside can cancel.
        progressView.setCancelable(isCancelOnTouch);
        progressView.setCanceledOnTouchOutside(isCancel);
        progressView.show();
        return progressView;
    }

    public static UIProgressView show(Context act, String msg, boolean isCancel) {
        // Defaults the back-button cancel flag to true.
        return show(act, msg, isCancel, true);
    }

    public static UIProgressView show(Context act, int msgId) {
        // Looks up the string resource first, and both cancel flags end up true.
        return show(act, act.getString(msgId),  true);
    }

    public static UIProgressView show(Context act, String msg) {
        return show(act, msg, true);
    }

    public static UIProgressView show(Context act) {
        // With a null message the dialog keeps its default text.
        return show(act, null, true);
    }

    public static UIProgressView getProgressView(Context context) {
        UIProgressView progressView = new UIProgressView(context);
        progressView.show();
        return progressView;
    }
}
