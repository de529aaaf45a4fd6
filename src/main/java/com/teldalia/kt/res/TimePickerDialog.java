/*
 * Wraps a TimePicker in an AlertDialog with OK and Cancel buttons. The dialog listens to the
 * picker's changes and rewrites its title as HH:MM on each one. OK reads the wheels and passes
 * them to the OnTimeSetListener, while Cancel only closes the dialog. updateTime lets the caller
 * move the wheels later and keeps the title in step.
 */
package com.teldalia.kt.res;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.res.datepicker.TimePicker;

import java.util.Locale;

/**
 * Dialog to pick an hour and a minute. The title shows the time being picked; the listener hears
 * of the time only when OK is pressed.
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    private final TimePicker mTimePicker;
    private final OnTimeSetListener mCallback;

    /**
     * The wheels always show 24 hours, whatever is24HourView says.
     */
    public TimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        this(context, 0, callBack, hourOfDay, minute, is24HourView);
    }

    /**
     * @param theme a dialog theme, or 0 for the default one
     */
    public TimePickerDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme);
        mCallback = callBack;

        setButton(BUTTON_POSITIVE, context.getString(R.string.btn_ok), this);
        // A null listener means this button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);

        mTimePicker = new TimePicker(getContext());
        setView(mTimePicker);
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setOnTimeChangedListener(this);
        // Setting the wheels does not fire the picker's change listener, so the first title is set
        // here directly.
        updateTitle(hourOfDay, minute);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            // Clearing focus makes a wheel take in a number still being typed into it before its
            // value is read.
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        updateTitle(hourOfDay, minute);
    }

    public void updateTime(int hourOfDay, int minuteOfHour) {
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minuteOfHour);
        updateTitle(hourOfDay, minuteOfHour);
    }

    private void updateTitle(int hourOfDay, int minute) {
        // Locale.US keeps the digits ASCII; hour 9 and minute 5 give "09:05".
        setTitle(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
    }

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }
}
