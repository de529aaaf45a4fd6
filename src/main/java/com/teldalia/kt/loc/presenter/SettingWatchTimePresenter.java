/*
 * Drives a screen that sets a wearer's date and time and its 24-hour display mode. loadTimeInfo
 * fills the view with the phone's current date and time and reads the stored "timeMode" parameter
 * for the current wearer. setDateTime and toggleHourMode send commands through SocketManager, and
 * the receiver turns the resulting broadcasts into toasts, a cache update or a reload. The
 * constructor registers the receiver and release unregisters it; loadTimeInfo must run before the
 * send methods because it sets wearer.
 */
package com.teldalia.kt.loc.presenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.ISettingWatchTimeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SettingWatchTimePresenter {
    private Context context;
    private ISettingWatchTimeView view;
    private Wearer wearer;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
    private SimpleDateFormat zoneFormat = new SimpleDateFormat("Z");
    private String timeValue;
    /**
     * A value of 1 shows the 24-hour switch as on (kaiguan_kai). It stays 1 until a stored
     * "timeMode" parameter says otherwise.
     */
    private int timeMode = 1;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.wearertimeset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");

                // A successful time set closes the screen and then shows a toast.
                if ("0".equals(status)) {
                    view.notifyToBack();
                    view.notifyToast(context.getString(R.string.setting_success));
                } else if (Utils.isNotOnLine(status)) {
                    String tipString = String.format(context.getString(R.string.not_online), wearer.getWearerName());
                    view.notifyToast(tipString);
                } else {
                    String msg = intent.getStringExtra("msg");
                    if (!TextUtils.isEmpty(msg))
                        view.notifyToast(msg);
                    else
                        view.notifyToast(context.getString(R.string.setting_fail));
                }
            } else if (action.equals("com.teldalia.kt.timemodeset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                if ("0".equals(status)) {
                    // The stored parameter is updated only on success, using the value
                    // toggleHourMode has already set locally.
                    LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(wearer.imei, "timeMode", String.valueOf(timeMode), -1);
                } else if (Utils.isNotOnLine(status)) {
                    String tipString = String.format(context.getString(R.string.not_online), wearer.getWearerName());
                    view.notifyToast(tipString);
                } else {
                    String msg = intent.getStringExtra("msg");
                    if (!TextUtils.isEmpty(msg))
                        view.notifyToast(msg);
                    else
                        view.notifyToast(context.getString(R.string.setting_fail));
                }
            } else if (action.equals("com.teldalia.kt.timemodepush")) {
                // A push reloads everything, which re-reads timeMode from the stored parameters.
                loadTimeInfo();
            }
        }
    };

    public SettingWatchTimePresenter(Context context, ISettingWatchTimeView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    public void loadTimeInfo() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        // 获取系统当前时间
        Date date = new Date();
        String datetimeString = dateFormat.format(date);
        String timeString = timeFormat.format(date);
        String secondString = secondFormat.format(date);
        view.updateDateTv(datetimeString);
        view.updateTime(timeString);

        if (wearer != null) {
            try {
                // Scans all stored parameters, and the last non-empty "timeMode" entry wins. A
                // parse failure is caught and leaves the earlier timeMode in place.
                List<WearerPara> teacherSet = LoveSdk.getLoveSdk().trackerData.getWearerSets(LoveSdk.getLoveSdk().getCurrentWearer().imei);
                if ((teacherSet != null) && teacherSet.size() > 0) {
                    for (int i = 0; i < teacherSet.size(); i++) {
                        if (teacherSet.get(i).key.equals("timeMode") && !TextUtils.isEmpty(teacherSet.get(i).value))
                            timeMode = Integer.valueOf(teacherSet.get(i).value);
                    }
                }

            } catch (Exception e) {
            }
            // The 24-hour row appears only for trackers that report support for it.
            if (FunUtils.isTrackerSupportHour24(wearer.imei)) {
                view.updateHourTime24RlVisible(View.VISIBLE);
            } else {
                view.updateHourTime24RlVisible(View.GONE);
            }
        }

        // This runs even when wearer is null, so the switch then shows the default or the
        // last-loaded mode.
        if (timeMode == 1) {
            view.updateHourTime24SelBackground(R.drawable.kaiguan_kai);
        } else {
            view.updateHourTime24SelBackground(R.drawable.kaiguan_guan);
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.wearerparaset");
        intentFilter.addAction("com.teldalia.kt.wearertimeset");
        intentFilter.addAction("com.teldalia.kt.timemodeset");
        intentFilter.addAction("com.teldalia.kt.timemodepush");
        context.registerReceiver(receiver, intentFilter);
    }

    public void setDateTime(String date, String time) {
        // 设置定位器时间
        sendTimeSet(date, time);
    }

    private String currentDateTimeString() {
        String result = "";
        Date date = new Date();
        // Joins the date and the seconds with a colon.
        result = dateFormat.format(date) + ":" + secondFormat.format(date);
        return result;
    }

    private void sendTimeSet(String dataSet, String timeSet) {
        // With no network, only a toast is shown and nothing is sent.
        if (!SocketUtils.hasNetwork(context)) {
            view.notifyToast(context.getString(R.string.err_network));
        } else {
            // A yyyy-MM-dd date loses its dashes and becomes eight digits, and "07:30" becomes
            // "0730". With "00" appended for seconds, the payload is fourteen digits in
            // yyyyMMddHHmmss order.
            String data = dataSet.replace("-", "");
            String time = timeSet.replace(":", "").replace(" ", "").replace("-", "");
            this.timeValue = time;
            // When wearer is null, nothing is sent and no dialog is shown.
            if (wearer != null) {
                SocketManager.addWearerTimeSetPkg(wearer.imei, data + timeValue + "00");
                view.notifyShowDialog(context.getString(R.string.setting));
            }
        }
    }

    public void showTimePicker(View tvTime) {
        String sTime = ((TextView) tvTime).getText().toString().trim().replace(":", "");
        int hour = 0;
        int minute = 0;
        // "07:30" gives hour 7 and minute 30; text shorter than four characters opens the picker
        // at 00:00.
        if (!"".equals(sTime) && sTime.length() >= 4) {
            hour = Integer.parseInt(sTime.substring(0, 2));
            minute = Integer.parseInt(sTime.substring(2, 4));
        }
        view.notifyShowTimePickerDialog(tvTime, hour, minute);
    }

    public void showDatePicker(View tvDate) {
        // Only the first space-separated token is used: yyyy-MM-dd becomes eight digits, split
        // into year, month and day. The month is passed as written, 1 to 12. Shorter text passes
        // zeros.
        String sDate = ((TextView) tvDate).getText().toString().trim().split(" ")[0].replace("-", "");
        int year = 0;
        int month = 0;
        int day = 0;
        if (!"".equals(sDate) && sDate.length() >= 8) {
            year = Integer.parseInt(sDate.substring(0, 4));
            month = Integer.parseInt(sDate.substring(4, 6));
            day = Integer.parseInt(sDate.substring(6, 8));
        }
        view.notifyShowDatePickerDialog(tvDate, year, month, day);
    }

    /**
     * Flips the mode and the switch locally and sends it at once; the stored parameter changes
     * only when a successful timemodeset reply arrives.
     */
    public void toggleHourMode() {
        if (timeMode == 1) {
            view.updateHourTime24SelBackground(R.drawable.kaiguan_guan);
            timeMode = 0;
        } else {
            view.updateHourTime24SelBackground(R.drawable.kaiguan_kai);
            timeMode = 1;
        }
        SocketManager.addTrackerTimeModeSetPkg(wearer.imei, timeMode);
    }

    /**
     * Unregisters the receiver and drops the context and view; the presenter must not be used
     * after this call.
     */
    public void release() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
