/*
 * Builds five NumberPicker columns in one dialog row and keeps a Calendar selection between the
 * parsed min and max bounds. Every wheel change goes through select, which sets one field and
 * clamps the selection, and then refresh recomputes each column's range and value from the
 * selection. show must be called for each display: it loads the starting time, clamps it,
 * refreshes the wheels and resets the flag that tells the dismiss listener whether to report a
 * cancel.
 */
package net.teldator.webcore.ui.datepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a time (showType 0), a date (1) or both (2) between min and max, all as "yyyy-MM-dd HH:mm".
 * handle() always gets the full form; cancel() runs when the dialog closes without a choice.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);

        void cancel();
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    // Year, month, day, hour, minute; the month picker shows 1 to 12.
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private final Calendar mMin = Calendar.getInstance();
    private final Calendar mMax = Calendar.getInstance();
    private final Calendar mSelected = Calendar.getInstance();
    private final NumberPicker[] mPickers = new NumberPicker[FIELDS.length];
    private final Dialog mDialog;
    /**
     * Whether the wheels wrap from their last value to their first; it only takes effect at the
     * next refresh, so set it before show.
     */
    private boolean mLoop = true;
    /**
     * Set by the confirm button so that the dismiss which follows does not also report a cancel;
     * show resets it.
     */
    private boolean mChosen;

    public CustomDatePicker(Context context, final ResultHandler resultHandler, String minTime, String maxTime) {
        // Both bounds must be in one of parse's two formats; otherwise parse yields null and
        // setTime throws.
        mMin.setTime(parse(minTime));
        mMax.setTime(parse(maxTime));
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < FIELDS.length; i++) {
            final int index = i;
            mPickers[i] = new NumberPicker(context);
            // Blocks focus on the pickers' text fields, so values change only by scrolling and no
            // keyboard opens.
            mPickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mPickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Each scroll updates mSelected at once, and refresh then narrows every column
                    // to what is still valid.
                    select(index, newVal);
                    refresh();
                }
            });
            // Zero width with equal weights shares the row's width among the visible pickers.
            row.addView(mPickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mDialog = new AlertDialog.Builder(context)
                .setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] values = new int[FIELDS.length];
                        for (int i = 0; i < FIELDS.length; i++) {
                            values[i] = mPickers[i].getValue();
                        }
                        // Applied from year down to minute, because each select fits the day to
                        // the month then in effect and clamps to the bounds. Hidden columns keep
                        // the values refresh gave them, so they pass through unchanged.
                        for (int i = 0; i < FIELDS.length; i++) {
                            select(i, values[i]);
                        }
                        mChosen = true;
                        // FORMAT has no seconds, so the result is always down to the minute, for
                        // example "2020-05-01 09:30".
                        resultHandler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(mSelected.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing by the cancel button, the back key or an outside tap reaches here with
                // mChosen false. The confirm click runs before its dismiss, so the cancel is
                // skipped then.
                if (!mChosen) {
                    resultHandler.cancel();
                }
            }
        });
    }

    /**
     * Type 1 shows the three date columns, type 0 the two time columns and type 2 all five; any
     * other number behaves like 0.
     */
    public void showType(int type) {
        for (int i = 0; i < FIELDS.length; i++) {
            boolean isDatePart = i < 3;
            boolean shown = type == 2 || (type == 1) == isDatePart;
            mPickers[i].setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public void setIsLoop(boolean isLoop) {
        mLoop = isLoop;
    }

    public void show(String time) {
        // A start time outside the bounds is moved onto the nearer bound before the wheels are
        // filled.
        mSelected.setTime(parse(time));
        clamp();
        refresh();
        mChosen = false;
        mDialog.show();
    }

    private static Date parse(String time) {
        // Tries the full form first and falls back to a bare date, which gives midnight.
        // ParsePosition parsing returns null instead of throwing and ignores trailing text, so
        // "2020-05-01 10:30:45" parses as 10:30.
        Date date = new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time, new ParsePosition(0));
        return date != null ? date : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time, new ParsePosition(0));
    }

    /**
     * Sets one part, keeping the day inside the month, then keeps the whole between min and max.
     */
    private void select(int index, int value) {
        // Example: with day 31, moving the month to February sets the 31 aside and sets day 1 so
        // the change cannot roll over into March. It then restores min(31, 28) = 28 in a non-leap
        // year.
        int day = index == 2 ? value : mSelected.get(Calendar.DAY_OF_MONTH);
        mSelected.set(Calendar.DAY_OF_MONTH, 1);
        if (index != 2) {
            // Calendar months count from 0, so picker value 3 (March) becomes 2.
            mSelected.set(FIELDS[index], index == 1 ? value - 1 : value);
        }
        mSelected.set(Calendar.DAY_OF_MONTH, Math.min(day, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        clamp();
    }

    private void clamp() {
        // Drops everything below the minute, which the wheels cannot show, before comparing with
        // the bounds.
        mSelected.set(Calendar.SECOND, 0);
        mSelected.set(Calendar.MILLISECOND, 0);
        if (mSelected.before(mMin)) {
            mSelected.setTime(mMin.getTime());
        } else if (mSelected.after(mMax)) {
            mSelected.setTime(mMax.getTime());
        }
    }

    private static int valueOf(Calendar calendar, int index) {
        // For example, a June calendar (MONTH 5) gives the picker value 6.
        return calendar.get(FIELDS[index]) + (index == 1 ? 1 : 0);
    }

    /**
     * True when the selection equals the bound in every part before index.
     */
    private boolean sameUpTo(Calendar bound, int index) {
        // With index 0 nothing is compared and the result is true, which is why refresh tests i >
        // 0 first.
        for (int i = 0; i < index; i++) {
            if (valueOf(mSelected, i) != valueOf(bound, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each picker's range is its full range, narrowed to min/max where the higher parts sit on them.
     */
    private void refresh() {
        int[] lows = {mMin.get(Calendar.YEAR), 1, 1, 0, 0};
        // The last day follows the selected month, so February of a leap year ends at 29.
        int[] highs = {mMax.get(Calendar.YEAR), 12, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59};
        for (int i = 0; i < FIELDS.length; i++) {
            // Example: with min 2020-03-15 10:00 and a selection of 2020-03-20, year and month
            // match min, so the day column starts at 15. The day itself differs, so hours keep 0
            // to 23 and minutes 0 to 59.
            int low = i > 0 && sameUpTo(mMin, i) ? valueOf(mMin, i) : lows[i];
            int high = i > 0 && sameUpTo(mMax, i) ? valueOf(mMax, i) : highs[i];
            NumberPicker picker = mPickers[i];
            // Lowering the minimum to 0, setting the maximum, and only then raising the minimum
            // never passes through a state where the minimum exceeds the maximum, whatever range
            // the last refresh left.
            picker.setMinValue(0);
            picker.setMaxValue(high);
            picker.setMinValue(low);
            // Set after the range so that it falls inside it; clamp has already placed mSelected
            // between the bounds.
            picker.setValue(valueOf(mSelected, i));
            picker.setWrapSelectorWheel(mLoop);
        }
    }
}
