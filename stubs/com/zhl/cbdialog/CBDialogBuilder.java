// Stands in for com.zhl.cbdialog.CBDialogBuilder (not served): builds a real Dialog with its views in code.
package com.zhl.cbdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views carry framework ids: title android.R.id.title, message android.R.id.message, progress
 * android.R.id.progress, custom view container android.R.id.custom, confirm android.R.id.button1
 * (button id 0), cancel android.R.id.button2 (button id 1).
 */
public class CBDialogBuilder {

    public static final int DIALOG_STYLE_PROGRESS = 1;
    public static final int DIALOG_STYLE_PROGRESS_AVLOADING = 2;
    public static final int DIALOG_STYLE_PROGRESS_TITANIC = 3;
    public static final int DIALOG_ANIM_SLID_BOTTOM = 1;

    public interface onDialogbtnClickListener {
        void onDialogbtnClick(Context context, Dialog dialog, int whichBtn);
    }

    public interface onProgressOutTimeListener {
        void onProgressOutTime(Dialog dialog, TextView textView);
    }

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mRoot;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mTitanicText;
    private final FrameLayout mCustom;
    private final Button mConfirm;
    private final Button mCancel;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mCancelable = true;
    private boolean mTouchOutside = true;
    private boolean mTimeOutLimit = true;
    private int mTimeOutSeconds;
    private onProgressOutTimeListener mTimeOutListener;
    private onDialogbtnClickListener mClickListener;
    private boolean mDismissOnClick = true;

    public CBDialogBuilder(Context context) {
        this(context, 0);
    }

    public CBDialogBuilder(Context context, int style) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setPadding(pad, pad, pad, pad);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        mIcon = new ImageView(context);
        mIcon.setVisibility(View.GONE);
        titleRow.addView(mIcon, new LinearLayout.LayoutParams(dp(32), dp(32)));
        mTitle = new TextView(context);
        mTitle.setId(android.R.id.title);
        mTitle.setTextSize(18);
        mTitle.setPadding(pad / 2, 0, 0, 0);
        titleRow.addView(mTitle);
        titleRow.setVisibility(View.GONE);
        mRoot.addView(titleRow);

        boolean progress = style != 0;
        if (progress) {
            ProgressBar bar = new ProgressBar(context);
            bar.setId(android.R.id.progress);
            bar.setIndeterminate(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            mRoot.addView(bar, lp);
        }
        mTitanicText = new TextView(context);
        mTitanicText.setGravity(Gravity.CENTER);
        mTitanicText.setVisibility(View.GONE);
        mRoot.addView(mTitanicText);

        mMessage = new TextView(context);
        mMessage.setId(android.R.id.message);
        mMessage.setPadding(0, pad / 2, 0, pad / 2);
        if (progress) {
            mMessage.setGravity(Gravity.CENTER);
        }
        mMessage.setVisibility(View.GONE);
        mRoot.addView(mMessage);

        mCustom = new FrameLayout(context);
        mCustom.setId(android.R.id.custom);
        mRoot.addView(mCustom);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        mCancel = button(1, "取消");
        mConfirm = button(0, "确定");
        buttons.addView(mCancel);
        buttons.addView(mConfirm);
        mRoot.addView(buttons);
        // Progress styles show only the cancel button unless told otherwise.
        mConfirm.setVisibility(progress ? View.GONE : View.VISIBLE);
    }

    private Button button(final int id, String text) {
        Button b = new Button(mContext);
        b.setId(id == 0 ? android.R.id.button1 : android.R.id.button2);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDismissOnClick || mClickListener == null) {
                    mDialog.dismiss();
                }
                if (mClickListener != null) {
                    mClickListener.onDialogbtnClick(mContext, mDialog, id);
                }
            }
        });
        return b;
    }

    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public CBDialogBuilder setTitle(String title) {
        mTitle.setText(title);
        ((View) mTitle.getParent()).setVisibility(View.VISIBLE);
        return this;
    }

    public CBDialogBuilder setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public CBDialogBuilder setCustomIcon(int drawableRes) {
        mIcon.setImageResource(drawableRes);
        mIcon.setVisibility(View.VISIBLE);
        ((View) mIcon.getParent()).setVisibility(View.VISIBLE);
        return this;
    }

    public CBDialogBuilder setView(View view) {
        mCustom.removeAllViews();
        mCustom.addView(view);
        return this;
    }

    public CBDialogBuilder showConfirmButton(boolean show) {
        mConfirm.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public CBDialogBuilder showCancelButton(boolean show) {
        mCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public CBDialogBuilder setConfirmButtonText(String text) {
        mConfirm.setText(text);
        return this;
    }

    public CBDialogBuilder setCancelButtonText(String text) {
        mCancel.setText(text);
        return this;
    }

    public CBDialogBuilder setCancelButtonTextColor(int colorRes) {
        mCancel.setTextColor(ContextCompat.getColor(mContext, colorRes));
        return this;
    }

    public CBDialogBuilder setConfirmBackgroundResouce(int drawableRes) {
        mConfirm.setBackgroundResource(drawableRes);
        return this;
    }

    public CBDialogBuilder setDialogBackground(int drawableRes) {
        mRoot.setBackgroundResource(drawableRes);
        return this;
    }

    public CBDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public CBDialogBuilder setTouchOutSideCancelable(boolean cancelable) {
        mTouchOutside = cancelable;
        return this;
    }

    /** dismissOnClick: whether a button click also closes the dialog. */
    public CBDialogBuilder setButtonClickListener(boolean dismissOnClick, onDialogbtnClickListener listener) {
        mDismissOnClick = dismissOnClick;
        mClickListener = listener;
        return this;
    }

    public CBDialogBuilder setProgressTitanicText(String text) {
        mTitanicText.setText(text);
        mTitanicText.setVisibility(View.VISIBLE);
        return this;
    }

    public CBDialogBuilder setProgressTimeOutLimit(boolean limit) {
        mTimeOutLimit = limit;
        return this;
    }

    public CBDialogBuilder setOnProgressOutTimeListener(int seconds, onProgressOutTimeListener listener) {
        mTimeOutSeconds = seconds;
        mTimeOutListener = listener;
        return this;
    }

    /** Taken; the dialog keeps the theme's placement. */
    public CBDialogBuilder setDialoglocation(int location) {
        return this;
    }

    /** Taken; the dialog keeps the theme's animation. */
    public CBDialogBuilder setDialogAnimation(int animation) {
        return this;
    }

    public Dialog create() {
        mDialog.setContentView(mRoot);
        mDialog.setCancelable(mCancelable);
        mDialog.setCanceledOnTouchOutside(mCancelable && mTouchOutside);
        final Runnable timeOut = new Runnable() {
            @Override
            public void run() {
                mTimeOutListener.onProgressOutTime(mDialog, mMessage);
            }
        };
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (mTimeOutLimit && mTimeOutListener != null) {
                    mHandler.removeCallbacks(timeOut);
                    mHandler.postDelayed(timeOut, mTimeOutSeconds * 1000L);
                }
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(timeOut);
            }
        });
        return mDialog;
    }
}
