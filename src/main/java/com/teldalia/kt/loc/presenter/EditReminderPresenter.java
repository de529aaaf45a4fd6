/*
 * Handles adding or editing one reminder ("habit") for the current wearer. loadIntent must run
 * before initView and saveHobby, because both read type; initView must run before saveHobby,
 * because it sets wearer, weekTexts and weekSelection. The user adds or removes up to four times.
 * saveHobby validates, encodes times and weekdays and sends the request over the socket. The
 * receiver registered in the constructor gets the reply and finishes the view with a result code;
 * onDestroy unregisters it and nulls context and view.
 */
package com.teldalia.kt.loc.presenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IEditReminderView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditReminderPresenter {

    private Context context;
    private IEditReminderView view;
    private Intent intent;
    private String lastMessage;


    public String getType() {
        return type;
    }

    /**
     * With any value other than "addNew" or "edit", initView fills nothing and saveHobby sends
     * nothing but still shows the progress dialog.
     */
    private String type;//打开该界面的类型 addNew ---添加提醒事件;edit ----编辑提醒事件
    private String dataId;
    private int enable = 0;
    private Wearer wearer;
    private String habit;
    private String remindTime;
    private String weekType;
    /**
     * Maps each weekday label to 1 (selected) or 0; the order of weekTexts fixes the order of the
     * digits in weekCode.
     */
    public Map<String, Integer> weekSelection = new HashMap<>();
    public String[] weekTexts;
    /**
     * Times held as "HH:mm" strings.
     */
    private List<String> remindTimes = new ArrayList<>();
    /**
     * Chooses between send type "1" and "2", and between result 1002 and 1003, when editing.
     */
    private boolean isModified = false;
    private int timeIndex = 0;
    private String remark;
    /**
     * Build buffers for one send; saveHobby resets both after sending so the next save starts
     * empty.
     */
    private String timesText = "";
    private String weekCode = "";
    private String sendType = null;

    public EditReminderPresenter(Context context, IEditReminderView view) {

        this.context = context;
        this.view = view;

        registerReceiver();
    }

    public void loadIntent(Intent intent) {

        this.intent = intent;

        type = intent.getStringExtra("type");
        dataId = intent.getStringExtra("data_id");
        enable = intent.getIntExtra("data_enable", 0);
        habit = intent.getStringExtra("data_habit");
        remindTime = intent.getStringExtra("data_remind_time");
        weekType = intent.getStringExtra("data_week_type");
    }

    private void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.x2hobbyset");
        context.registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Status "0" finishes with a result. An offline status shows the not_online text with
            // the wearer's name, or the raw msg if there is no current wearer. Any other status
            // shows msg only when it is non-empty.
            if (intent.getAction().equals("com.teldalia.kt.x2hobbyset")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                lastMessage = intent.getStringExtra("msg");
                if ("0".equals(status)) {
                    finishByResult();
                } else {
                    if (Utils.isNotOnLine(status)) {
                        String not_online = LoveSdk.getLoveSdk().getCurrentWearer() != null ? String.format(context.getString(R.string.not_online),
                                LoveSdk.getLoveSdk().getCurrentWearer().getWearerName()) : msg;
                        view.notifyToast(not_online);
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        }
                    }
                }
            }
        }
    };

    public void initView() {

        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        weekSelection = new HashMap<>();
        weekSelection.clear();
        weekTexts = context.getResources().getStringArray(R.array.week_text2);
        // A new reminder starts with all seven days selected and shows the "every day" label.
        if (type.equals("addNew")) {

            for (int i = 0; i < 7; i++) {
                weekSelection.put(weekTexts[i], 1);
            }
            String weekTxt = "";
            for (int i = 0; i < weekSelection.size(); i++) {
                if (weekSelection.get(weekTexts[i]) == 1) {
                    weekTxt = weekTxt == "" ? weekTxt + weekTexts[i] : weekTxt + "、" + weekTexts[i];
                }
            }
            view.updateHobbyWeekTime(context.getString(R.string.localert_everyday));
        } else if (type.equals("edit")) {

            view.updateRemindTitle(habit);

            // Each stored time has a colon inserted after two characters, e.g. "0800-1230" gives
            // "08:00" and "12:30"; each piece must have at least two characters.
            String times[] = remindTime.split("-");
            remindTimes.clear();
            for (int i = 0; i < times.length; i++) {
                StringBuffer sb = new StringBuffer(times[i]);
                sb.insert(2, ":");
                remindTimes.add(sb.toString());
            }

            view.addNewHobbyTime(remindTimes);

            List<Integer> s = new ArrayList<>();
            // weekType must start with seven digit characters, e.g. "1010100" gives
            // [1,0,1,0,1,0,0]; a parse error is only printed.
            try {
                s.add(Integer.parseInt(weekType.substring(0, 1)));
                s.add(Integer.parseInt(weekType.substring(1, 2)));
                s.add(Integer.parseInt(weekType.substring(2, 3)));
                s.add(Integer.parseInt(weekType.substring(3, 4)));
                s.add(Integer.parseInt(weekType.substring(4, 5)));
                s.add(Integer.parseInt(weekType.substring(5, 6)));
                s.add(Integer.parseInt(weekType.substring(6, 7)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < 7; i++) {
                weekSelection.put(weekTexts[i], s.get(i));

            }
            String weekTxt = "";
            // Selected labels are joined with "、", e.g. the first and third days give "A、C" for
            // labels A and C.
            for (int i = 0; i < weekSelection.size(); i++) {
                if (weekSelection.get(weekTexts[i]) == 1) {
                    weekTxt = weekTxt == "" ? weekTxt + weekTexts[i] : weekTxt + "、" + weekTexts[i];
                }
            }
            // All seven days selected shows the fixed "每天" label instead of the joined list.
            if (weekType.equals("1111111")) {
                view.updateHobbyWeekTime("每天");
            } else {
                view.updateHobbyWeekTime(weekTxt);
            }
        }

    }

    //设置成功后按类型返回结果
    private void finishByResult() {
        // 1001 reports an added reminder; 1002 and 1003 report an edit without or with the
        // modified flag.
        if (type.equals("addNew")) {
            view.notifyFinish(1001);
        } else if (type.equals("edit") && isModified == false) {
            view.notifyFinish(1002);
        } else if (type.equals("edit") && isModified == true) {
            view.notifyFinish(1003);
        }
    }

    //添加,编辑提醒事件
    public void saveHobby(String text) {
        // Each check toasts and returns before anything is built: network, non-empty text, at
        // least one time, then week data.
        if (!SocketUtils.hasNetwork(context)) {
            view.notifyToast(context.getString(R.string.err_network));
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.notifyToast(context.getString(R.string.send_hobby_content_faild));
            return;
        }
        if (remindTimes.size() == 0) {
            view.notifyToast(context.getString(R.string.send_hobby_time_faild));
            return;
        }
        if (weekSelection.size() == 0 || weekTexts.length == 0) {
            view.notifyToast(context.getString(R.string.send_hobby_week_faild));
            return;
        }

        for (int i = 0; i < remindTimes.size(); i++) {
            // Colons are dropped and times joined with "-", e.g. "08:00" and "12:30" give
            // "0800-1230".
            String time = remindTimes.get(i).replace(":", "");
            timesText = timesText != "" ? timesText + "-" + time.trim().toString() : timesText + time.trim().toString();
        }

        for (int j = 0; j < weekSelection.size(); j++) {
            // One digit per weekday in weekTexts order, e.g. all days selected give "1111111".
            int week = weekSelection.get(weekTexts[j]);
            this.weekCode = weekCode + String.valueOf(week);
        }

        if (type.equals("addNew")) {
            sendType = "0";
        } else if (type.equals("edit")) {
            sendType = "1";
        }

        // A new reminder is sent with type "0", enable forced to 1 and an empty id; an edit is
        // sent with type "1" or "2", the stored enable value and dataId.
        if (type.equals("addNew")) {
            sendType = "0";
            SocketManager.addHobbySetPkg(wearer.imei, sendType, text, 1, timesText.trim().toString(), this.weekCode, "");
        } else if (type.equals("edit") && isModified == false) {
            sendType = "1";
            SocketManager.addHobbySetPkg(wearer.imei, sendType, text, enable, timesText.trim().toString(), this.weekCode, this.dataId);
        } else if (type.equals("edit") && isModified == true) {
            sendType = "2";
            SocketManager.addHobbySetPkg(wearer.imei, sendType, text, enable, timesText.trim().toString(), this.weekCode, this.dataId);
        }

        // The receiver dismisses this dialog when the reply arrives.
        view.notifyShowDialog(context.getString(R.string.setting));

        timesText = "";
        this.weekCode = "";
    }

    public void showWeekDialog() {
        view.notifyMyDialog(weekSelection, weekTexts);
    }


    public void setModified(boolean modified) {
        isModified = modified;
    }


    //显示时间选择框
    public void addTime() {
        // At most four times; a fifth request only shows the limit toast.
        if (remindTimes.size() != 4) {
            showTimePicker();
        } else {
            view.notifyToast("已达到设置时段上限!");
        }
    }

    @SuppressLint("InlinedApi")
    private void showTimePicker() {
        int hour = 0;
        int min = 0;

        // The picker always opens at 08:00 (hour 8, minute 0).
        String timesTxt = "0800";
        if (!timesTxt.equals("") && timesTxt.length() == 4) {
            hour = Integer.parseInt(timesTxt.substring(0, 2));
            min = Integer.parseInt(timesTxt.substring(2, 4));
        }
        view.notifyHobbyTimePickerDialog(remindTimes, hour, min);
    }

    public void removeTime(int index) {
        // index must be within remindTimes; the view is then redrawn with the shortened list.
        remindTimes.remove(index);
        view.addNewHobbyTime(remindTimes);
    }

    public void onDestroy() {

        context.unregisterReceiver(receiver);

        intent = null;
        context = null;
        view = null;
    }
}
