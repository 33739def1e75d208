/*
 * Collects a title, a message, a button label and a listener through chained setters, and then
 * show builds and displays a platform AlertDialog from whatever was set at that moment. The dialog
 * cannot be cancelled by the back key or by outside taps, so its one button is the only way to
 * close it and reach the listener.
 */
package net.teldator.shuilian.view.compemnts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A page's alert: title, message and one (negative) button; the listener hears which button
 * closed it.
 */
public class JsDialog {
    private Context context;
    private String title;
    private String message;
    private String negativeButton;
    private OnClickListener listener;

    public JsDialog(Context context) {
        this.context = context;
    }

    public JsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public JsDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public JsDialog setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
        return this;
    }

    public JsDialog setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call builds a new dialog; a null or empty label falls back to the default text.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(TextUtils.isEmpty(negativeButton) ? "确定" : negativeButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a listener the button still closes the dialog. Only a
                                // negative button exists, so the flag passed here is false.
                                if (listener != null) {
                                    listener.onClick((Dialog) dialog, which == DialogInterface.BUTTON_POSITIVE);
                                }
                            }
                        })
                .show();
    }

    public interface OnClickListener {
        void onClick(Dialog dialog, boolean isPositiveButton);
    }
}
