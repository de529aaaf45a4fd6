/*
 * Puts an hour wheel and a minute wheel in a centred row, both shown with two digits. One shared
 * change listener reports the full current time to a single OnTimeChangedListener whenever the
 * user turns either wheel. The setters move the wheels without that report.
 */
package com.teldalia.kt.res.datepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Hour and minute wheels side by side, hours 0 to 23.
 */
public class TimePicker extends FrameLayout {

    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    /**
     * Only one listener is held at a time; setting another replaces it, and null stops the
     * reports.
     */
    private OnTimeChangedListener mOnTimeChangedListener;

    public TimePicker(Context context) {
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
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mOnTimeChangedListener != null) {
                    // Both wheels are read again rather than using newVal, so the listener always
                    // gets the hour and minute together, whichever wheel moved.
                    mOnTimeChangedListener.onTimeChanged(TimePicker.this, getCurrentHour(), getCurrentMinute());
                }
            }
        };

        mHourPicker = new NumberPicker(context);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mHourPicker.setFormatter(twoDigits);
        mHourPicker.setOnValueChangedListener(changeListener);
        layout.addView(mHourPicker);

        mMinutePicker = new NumberPicker(context);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setFormatter(twoDigits);
        mMinutePicker.setOnValueChangedListener(changeListener);
        layout.addView(mMinutePicker);

        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCurrentHour(int hourOfDay) {
        // NumberPicker.setValue does not fire onValueChange, so the listener is not told of this
        // change.
        mHourPicker.setValue(hourOfDay);
    }

    public void setCurrentMinute(int minute) {
        mMinutePicker.setValue(minute);
    }

    public int getCurrentHour() {
        return mHourPicker.getValue();
    }

    public int getCurrentMinute() {
        return mMinutePicker.getValue();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }
}
