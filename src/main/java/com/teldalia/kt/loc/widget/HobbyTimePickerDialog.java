/*
 * TimePickerDialog subclass that keeps the superclass's two constructors and empties onStop. Its
 * other two overrides just pass through to the superclass.
 */
package com.teldalia.kt.loc.widget;

import android.content.Context;

import com.teldalia.kt.res.TimePickerDialog;
import com.teldalia.kt.res.datepicker.TimePicker;

public class HobbyTimePickerDialog extends TimePickerDialog {

    public HobbyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    public HobbyTimePickerDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme, callBack, hourOfDay, minute, is24HourView);
    }

    /**
     * The empty body means the superclass onStop logic does not run when this dialog stops.
     */
    @Override
    protected void onStop() {
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
    }

    @Override
    public void updateTime(int hourOfDay, int minuteOfHour) {
        super.updateTime(hourOfDay, minuteOfHour);
    }
}
