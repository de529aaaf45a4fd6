/*
 * Wraps a DatePicker in an AlertDialog: the constructor gives the picker its starting date and
 * adds OK and Cancel buttons, and only OK is routed to onClick, which reads the picker and calls
 * the listener.
 */
package com.teldalia.kt.res;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.res.datepicker.DatePicker;

/**
 * Dialog to pick a date; the listener hears of it only when OK is pressed. The month is 0-based.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final DatePicker mDatePicker;
    private final OnDateSetListener mCallBack;

    public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, 0);
        mCallBack = callBack;

        setButton(BUTTON_POSITIVE, context.getString(R.string.btn_ok), this);
        // With no listener, Cancel just closes the dialog, as AlertDialog does after any button
        // press.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);

        mDatePicker = new DatePicker(getContext());
        mDatePicker.init(year, monthOfYear, dayOfMonth);
        setView(mDatePicker);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallBack != null) {
            mDatePicker.clearFocus();
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
