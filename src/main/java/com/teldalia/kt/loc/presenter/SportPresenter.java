/*
 * Shows step data for one chosen day, for its Monday-to-Sunday week and for its calendar month.
 * The constructor registers the broadcast receiver, and init then sets the wearer and starts
 * queryDate at today. queryByDate, loadData and setTarget send socket requests, and their answers
 * come back as broadcasts. showActivities rebuilds every view from LoveSdk.activityList, using the
 * shared target and refilling completedDays, which onPopupWindowShown reads for the calendar.
 * destroy must run to unregister the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ActivityData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ISportView;
import com.teldalia.kt.loc.longsocket.SocketManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 运动步数：选中日期的步数、距离、热量和目标完成度，所在周（周一到周日）的达标情况，以及日历里当月
 * 的达标日。One G_DAILY_ACTIVITY query covers both the week and the month of the chosen day; the
 * target comes from G_ACT_CFG and is changed with S_ACT_CFG.
 */
public class SportPresenter {

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Format of query strings and of the day-map keys in showActivities, eight digits with no
     * separators.
     */
    private final SimpleDateFormat queryFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

    private Context context;
    private ISportView view;
    private Wearer wearer;
    private Calendar queryDate;
    /**
     * Stays 0 until a G_ACT_CFG answer or setTarget sets it; while it is 0, getTarget falls back
     * to each day's stored target.
     */
    private int target;
    /**
     * Dates (yyyy-MM-dd) in the chosen month whose steps met their target; showActivities replaces
     * the whole list each time.
     */
    private ArrayList<String> completedDays = new ArrayList<>();

    public SportPresenter(Context context, ISportView view) {
        this.context = context;
        this.view = view;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.dailyactivityget");
        filter.addAction("com.teldalia.kt.actcfgget");
        context.registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose status is not "0", and any that arrive before init has set a
            // wearer, are dropped.
            if (!"0".equals(intent.getStringExtra("status")) || wearer == null) {
                return;
            }
            if ("com.teldalia.kt.dailyactivityget".equals(intent.getAction())) {
                // Closes the loading dialog opened by queryByDate; the data itself is read from
                // LoveSdk.activityList, not from the intent.
                view.notifyDismissDialog();
                showActivities();
            } else if ("com.teldalia.kt.actcfgget".equals(intent.getAction())) {
                // msg 为 "<wearerId>_<stepsTarget>"
                String msg = intent.getStringExtra("msg");
                // The prefix check ignores targets sent for a different wearer.
                if (msg != null && msg.startsWith(wearer.getWearerId() + "_")) {
                    try {
                        // Everything after the first underscore is parsed, so "w1_8000" sets
                        // target to 8000; a non-numeric tail leaves target unchanged and skips the
                        // refresh.
                        target = Integer.parseInt(msg.substring(msg.indexOf('_') + 1));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    view.updateTargetView(String.valueOf(target));
                    showActivities();
                }
            }
        }
    };

    public void init() {
        // Must run before the other methods, because queryDate is null until here.
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        queryDate = Calendar.getInstance();
    }

    public void loadData() {
        if (wearer != null) {
            SocketManager.addActivityAmountGetPkg(wearer.getWearerId());
        }
    }

    /**
     * @param date yyyyMMdd
     */
    public void queryByDate(String date) {
        try {
            // parse throws before setTime, so an unparsable string leaves queryDate and all views
            // unchanged; a good one resets queryDate to midnight of that day.
            queryDate.setTime(queryFormat.parse(date));
        } catch (Exception e) {
            return;
        }
        view.updateCenterView(dayFormat.format(queryDate.getTime()));
        // The edit pen shows only for today, which matches getTarget applying the live target only
        // to today.
        view.updatePenVisible(isSameDay(queryDate, Calendar.getInstance()) ? View.VISIBLE : View.GONE);
        view.updateLeftHistoryViewVisible(View.VISIBLE);
        // The right arrow shows only when the chosen week starts before the current week's Monday,
        // so paging never moves into a future week.
        view.updateRightHistoryViewVisible(getMonday(queryDate).before(getMonday(Calendar.getInstance())) ? View.VISIBLE : View.INVISIBLE);
        if (wearer != null) {
            view.notifyShowDialog(context.getString(R.string.common_loading));
            // Requests the union of the week and the month, so one answer fills the day view, the
            // week stars and the calendar.
            SocketManager.addActivityTargetGetPkg(wearer.getWearerId(), dayFormat.format(getQueryStart()), dayFormat.format(getQueryEnd()));
        }
    }

    public void showPreviousHistory() {
        // Moves back one week on the same weekday; queryByDate then re-parses the date and sets it
        // to midnight.
        queryDate.add(Calendar.DATE, -7);
        queryByDate(queryFormat.format(queryDate.getTime()));
    }

    public void showNextHistory() {
        queryDate.add(Calendar.DATE, 7);
        // A step past now is clamped to today, so Next from a weekday later than today's in last
        // week lands on today rather than on a future date.
        if (queryDate.after(Calendar.getInstance())) {
            queryDate = Calendar.getInstance();
        }
        queryByDate(queryFormat.format(queryDate.getTime()));
    }

    public void onTargetClick() {
        view.notifyShowInputDialog();
    }

    public void setTarget(String steps) {
        if (wearer == null) {
            return;
        }
        // The local target changes before any server reply, so the showActivities below already
        // uses the new value for today.
        target = Integer.parseInt(steps);
        SocketManager.addActivityTargetSetPkg(wearer.getWearerId(), steps);
        SocketManager.addActivityAmountGetPkg(wearer.getWearerId());
        showActivities();
    }

    public void onDateTitleClick() {
        view.updateChangeImageArrow();
        view.notifyShowPopupWindow();
    }

    public void onPopupWindowShown() {
        view.updatellSportTargetVisible(View.GONE);
        // Reuses completedDays from the last showActivities, so the count shown is for the chosen
        // day's month.
        view.updateCalendarView(completedDays);
        view.updateMsg(String.format(context.getString(R.string.sport_month_reached), completedDays.size()));
        view.updateMsgVisible(View.VISIBLE);
    }

    public void onCalendarDateSelected(Date date) {
        // Dates later than the current moment are ignored.
        if (date.after(new Date())) {
            return;
        }
        queryByDate(queryFormat.format(date));
    }

    /**
     * 用 LoveSdk.activityList 刷新选中日、所在周和所在月
     */
    private void showActivities() {
        Map<String, ActivityData> days = new HashMap<>();
        List<ActivityData> activityList = LoveSdk.getLoveSdk().activityList;
        if (activityList != null) {
            for (ActivityData data : activityList) {
                // Dashes are stripped so record dates match queryFormat keys; when two records
                // share a date, the later one in the list wins.
                days.put(data.activityDate.replace("-", ""), data);
            }
        }

        ActivityData day = days.get(queryFormat.format(queryDate.getTime()));
        // A day with no record counts as 0 steps.
        int steps = day != null ? day.getSteps() : 0;
        int dayTarget = getTarget(day, queryDate);
        view.updateSportInfo(steps, dayTarget);
        // The max is at least 1 and progress is capped at it; for example 12000 steps against a
        // target of 10000 give max 10000 and progress 10000.
        view.updateRoundProgressBarMax(Math.max(dayTarget, 1));
        view.updateRoundProgressBar(Math.min(steps, Math.max(dayTarget, 1)));
        // 0.0006 per step for distance and 0.04 per step for energy, so 10000 steps show "6.00"
        // and "400.0".
        view.updateDistanceCountView(String.format(Locale.US, "%.2f", steps * 0.0006));
        view.updateEnergyCountView(String.format(Locale.US, "%.1f", steps * 0.04));

        // stars[i] is 1 when day i of the week (0 = Monday) met its target, and reached counts
        // those days.
        int[] stars = new int[7];
        int reached = 0;
        // getMonday returns a clone, so stepping weekDay forward leaves queryDate untouched.
        Calendar weekDay = getMonday(queryDate);
        for (int i = 0; i < 7; i++) {
            if (isReached(days.get(queryFormat.format(weekDay.getTime())), weekDay)) {
                stars[i] = 1;
                reached++;
            }
            weekDay.add(Calendar.DATE, 1);
        }
        view.updateStartView(stars);
        view.updateReward(String.valueOf(reached));

        completedDays = new ArrayList<>();
        Calendar monthDay = (Calendar) queryDate.clone();
        // Walks from the 1st until the month field changes, which covers 28 to 31 days.
        monthDay.set(Calendar.DAY_OF_MONTH, 1);
        int month = monthDay.get(Calendar.MONTH);
        while (monthDay.get(Calendar.MONTH) == month) {
            if (isReached(days.get(queryFormat.format(monthDay.getTime())), monthDay)) {
                completedDays.add(dayFormat.format(monthDay.getTime()));
            }
            monthDay.add(Calendar.DATE, 1);
        }
        view.updateCalendarView(completedDays);
    }

    private boolean isReached(ActivityData data, Calendar date) {
        int dayTarget = getTarget(data, date);
        // A day with no record, or with no positive target, never counts as reached.
        return data != null && dayTarget > 0 && data.getSteps() >= dayTarget;
    }

    /**
     * 当天用当前目标，其他日子用当天记录的目标
     */
    private int getTarget(ActivityData data, Calendar date) {
        // For example, with target 8000, today gives 8000 even if its record stores 6000.
        // Yesterday with a stored 6000 gives 6000, and a stored 0 falls back to 8000.
        if (isSameDay(date, Calendar.getInstance()) && target > 0) {
            return target;
        }
        return data != null && data.stepsTarget > 0 ? data.stepsTarget : target;
    }

    /**
     * Clones the date, sets it to midnight, then goes back to Monday. DAY_OF_WEEK runs from 1
     * (Sunday) to 7 (Saturday), so (d+5)%7 gives 0 for Monday, 5 for Saturday and 6 for Sunday,
     * which puts Sunday at the end of its week.
     */
    private Calendar getMonday(Calendar date) {
        Calendar monday = (Calendar) date.clone();
        monday.set(Calendar.HOUR_OF_DAY, 0);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return monday;
    }

    /**
     * 查询范围：所在周与所在月的并集
     */
    private Date getQueryStart() {
        Calendar monday = getMonday(queryDate);
        Calendar first = (Calendar) queryDate.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // When the week starts in the previous month, its Monday comes before the 1st and is
        // returned; otherwise the 1st is.
        return monday.before(first) ? monday.getTime() : first.getTime();
    }

    private Date getQueryEnd() {
        Calendar sunday = getMonday(queryDate);
        sunday.add(Calendar.DATE, 6);
        Calendar last = (Calendar) queryDate.clone();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Returns the later of the week's Sunday and the month's last day, so a week that runs
        // into the next month extends the range past the month end.
        return sunday.after(last) ? sunday.getTime() : last.getTime();
    }

    private boolean isSameDay(Calendar a, Calendar b) {
        // Compares only the year and the day of year, so the time of day doesn't matter.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public void destroy() {
        // Pairs with the registerReceiver in the constructor; after this no broadcast reaches the
        // cleared view.
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
