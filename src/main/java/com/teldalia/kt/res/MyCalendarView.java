/*
 * Draws and handles one month on a 7 by 7 grid whose first row holds weekday names. onDraw and
 * onTouchEvent both place day d at grid index firstColumn() + d - 1, so drawing and tapping stay
 * in step. Days are matched by their "yyyy-MM-dd" text, for today, the selected date and the
 * completed days alike.
 */
package com.teldalia.kt.res;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Month calendar: a row of weekday names, then six weeks starting on Sunday. Tapping a day of the
 * shown month reports that day at 00:00. Days listed by setCompletedDays are marked with a filled
 * circle, today with a ring.
 */
public class MyCalendarView extends View {

    private static final int COLUMNS = 7;
    private static final int ROWS = 7; // weekday names + 6 weeks

    /**
     * Kept on day 1 at 00:00: toFirstDay sets it, and adding whole months to day 1 stays on day 1.
     */
    private final Calendar mShownMonth = Calendar.getInstance();
    private final Set<String> mCompletedDays = new HashSet<String>();
    /**
     * Locale.US gives ASCII digits, so keys match the strings passed to setCompletedDays, and
     * their text order equals date order.
     */
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final String[] mWeekNames;
    private Date mSelectedDate;
    private OnItemClickListener mOnItemClickListener;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        mWeekNames = new String[COLUMNS];
        for (int i = 0; i < COLUMNS; i++) {
            // getShortWeekdays is indexed by the Calendar constants, so SUNDAY + i walks Sunday to
            // Saturday in the default locale's names.
            mWeekNames[i] = shortWeekdays[Calendar.SUNDAY + i];
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        toFirstDay(mShownMonth);
    }

    private static void toFirstDay(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / COLUMNS;
        // Cells are square, sized from the width; resolveSize lets an exact or smaller height from
        // the parent win.
        setMeasuredDimension(width, resolveSize(cell * ROWS, heightMeasureSpec));
    }

    /**
     * Column of the first day of the shown month, Sunday being 0.
     */
    private int firstColumn() {
        // For a month starting on a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, giving column 3.
        return mShownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;

        mTextPaint.setColor(Color.GRAY);
        for (int i = 0; i < COLUMNS; i++) {
            canvas.drawText(mWeekNames[i], cellWidth * (i + 0.5f), cellHeight / 2f - textOffset, mTextPaint);
        }

        String today = mDayFormat.format(new Date());
        String selected = mSelectedDate == null ? null : mDayFormat.format(mSelectedDate);
        Calendar day = (Calendar) mShownMonth.clone();
        int days = mShownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        int first = firstColumn();
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            String key = mDayFormat.format(day.getTime());
            int index = first + d - 1;
            float cx = cellWidth * (index % COLUMNS + 0.5f);
            // Day rows start under the weekday row and are centred in their cells, hence + 1.5.
            // With first column 3, day 10 has index 12: column 5, row 1, centre at 2.5 cell
            // heights. The last possible index, 6 + 31 - 1 = 36, still falls in the sixth week.
            float cy = cellHeight * (index / COLUMNS + 1.5f);

            boolean filled = key.equals(selected) || mCompletedDays.contains(key);
            if (filled) {
                mMarkPaint.setStyle(Paint.Style.FILL);
                mMarkPaint.setColor(key.equals(selected) ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0xff, 0xb4, 0x00));
                canvas.drawCircle(cx, cy, radius, mMarkPaint);
            }
            // The ring for today is drawn after any fill, so it stays visible on a marked day.
            if (key.equals(today)) {
                mMarkPaint.setStyle(Paint.Style.STROKE);
                mMarkPaint.setStrokeWidth(2);
                mMarkPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
                canvas.drawCircle(cx, cy, radius, mMarkPaint);
            }
            // Since keys sort like dates, a key after today is a future day and is drawn lighter.
            mTextPaint.setColor(filled ? Color.WHITE : (key.compareTo(today) > 0 ? Color.LTGRAY : Color.DKGRAY));
            canvas.drawText(String.valueOf(d), cx, cy - textOffset, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() / (getWidth() / (float) COLUMNS));
            int row = (int) (event.getY() / (getHeight() / (float) ROWS)) - 1;
            // Reverses the drawing index: a tap in column 5 of the third grid row (row 1 once the
            // weekday row is taken off) with first column 3 gives 7 + 5 - 3 + 1 = 10.
            int d = row * COLUMNS + column - firstColumn() + 1;
            // Taps on the weekday row, on blank cells before the 1st or after the last day, or at
            // the right edge giving column 7 are ignored, though the up event is still consumed.
            if (row >= 0 && column < COLUMNS && d >= 1 && d <= mShownMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Calendar day = (Calendar) mShownMonth.clone();
                day.set(Calendar.DAY_OF_MONTH, d);
                // mShownMonth is at midnight, so the reported date is 00:00 of that day; it stays
                // selected when the month changes and shows again when its month returns.
                mSelectedDate = day.getTime();
                invalidate();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(mSelectedDate);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * @return the shown month as "yyyy-MM"
     */
    public String getYearAndmonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(mShownMonth.getTime());
    }

    public void showLastMonth() {
        mShownMonth.add(Calendar.MONTH, -1);
        invalidate();
    }

    public void showNextMonth() {
        mShownMonth.add(Calendar.MONTH, 1);
        invalidate();
    }

    public void back2NowMonth() {
        mShownMonth.setTime(new Date());
        toFirstDay(mShownMonth);
        invalidate();
    }

    /**
     * @param days days to mark, each as "yyyy-MM-dd"
     */
    public void setCompletedDays(ArrayList<String> days) {
        // Replaces the previous set rather than adding to it; null just clears it.
        mCompletedDays.clear();
        if (days != null) {
            mCompletedDays.addAll(days);
        }
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void OnItemClick(Date date);
    }
}
