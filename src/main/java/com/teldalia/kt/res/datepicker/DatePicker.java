/*
 * Builds three NumberPicker wheels in a centred row and keeps the day wheel's maximum equal to the
 * length of the month picked on the year and month wheels. Callers must call init before use,
 * because the day wheel has no maximum until updateDayRange first runs. The getters then read the
 * wheels directly, turning the month back to 0-based.
 */
package com.teldalia.kt.res.datepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels. The month is 0-based in and out, as in Calendar, and shown 1-based.
 */
public class DatePicker extends FrameLayout {

    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;

    public DatePicker(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        // The day wheel follows the length of the chosen month.
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };

        mYearPicker = new NumberPicker(context);
        mYearPicker.setMinValue(1900);
        mYearPicker.setMaxValue(2100);
        mYearPicker.setOnValueChangedListener(changeListener);
        layout.addView(mYearPicker);

        mMonthPicker = new NumberPicker(context);
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        mMonthPicker.setFormatter(twoDigits);
        mMonthPicker.setOnValueChangedListener(changeListener);
        layout.addView(mMonthPicker);

        mDayPicker = new NumberPicker(context);
        mDayPicker.setMinValue(1);
        // The day wheel gets no maximum yet and no listener, since a day change needs no recount
        // and its maximum comes from updateDayRange.
        mDayPicker.setFormatter(twoDigits);
        layout.addView(mDayPicker);

        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void init(int year, int monthOfYear, int dayOfMonth) {
        mYearPicker.setValue(year);
        // The month is set before the day range is worked out, so the day wheel already has this
        // month's length when the day is placed on it; month index 1 becomes wheel value 2.
        mMonthPicker.setValue(monthOfYear + 1);
        updateDayRange();
        mDayPicker.setValue(dayOfMonth);
    }

    public int getYear() {
        return mYearPicker.getValue();
    }

    public int getMonth() {
        return mMonthPicker.getValue() - 1;
    }

    public int getDayOfMonth() {
        return mDayPicker.getValue();
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time and any leftover fields, so only the year, the month and
        // day 1 decide the result; in a leap year month index 1 gives 29, otherwise 28.
        calendar.clear();
        calendar.set(getYear(), getMonth(), 1);
        mDayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
