package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.response.HabitResponseData;
import com.teldalia.kt.loc.inf.IHobbyView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * X2 好习惯提醒列表：查询（QUERY_X2_GOOD_HABIT）、推送（P_X2_APP_GOOD_HABIT）和开关
 * （SET_X2_GOOD_HABIT）。The list is queried again after every successful set.
 */
public class HobbyPresenter {

    private Context context;
    private String activityName;
    private IHobbyView view;
    private Wearer wearer;
    private List<HabitResponseData> habits = new ArrayList<>();

    public HobbyPresenter(Context context, String activityName, IHobbyView view) {
        this.context = context;
        this.activityName = activityName;
        this.view = view;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.x2hobbyquery");
        filter.addAction("com.teldalia.kt.x2hobbypush");
        filter.addAction("com.teldalia.kt.x2hobbyset");
        context.registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String status = intent.getStringExtra("status");
            String msg = intent.getStringExtra("msg");
            if ("com.teldalia.kt.x2hobbyquery".equals(action)) {
                view.notifyDismissDialog();
                if ("0".equals(status)) {
                    habits = parseHabits(msg);
                    view.notifyHobbyGet(habits);
                } else {
                    showError(status, msg);
                }
            } else if ("com.teldalia.kt.x2hobbypush".equals(action)) {
                habits = parseHabits(msg);
                view.notifyHobbyPush(habits);
            } else if ("com.teldalia.kt.x2hobbyset".equals(action)) {
                view.notifyDismissDialog();
                if ("0".equals(status) && wearer != null) {
                    // 设置成功（包括编辑界面的添加、修改）后重新查询列表
                    SocketManager.addHobbyQueryPkg(wearer.imei);
                } else if (ActivityTaskUtil.isTopActivity(context, activityName)) {
                    showError(status, msg);
                }
            }
        }
    };

    private void showError(String status, String msg) {
        if (Utils.isNotOnLine(status) && wearer != null) {
            view.notifyToast(String.format(context.getString(R.string.not_online), wearer.getWearerName()));
        } else if (!TextUtils.isEmpty(msg)) {
            view.notifyToast(msg);
        }
    }

    private List<HabitResponseData> parseHabits(String msg) {
        List<HabitResponseData> list = null;
        try {
            list = new Gson().fromJson(msg, new TypeToken<List<HabitResponseData>>() {
            }.getType());
        } catch (Exception e) {
            e.getCause();
        }
        return list != null ? list : new ArrayList<HabitResponseData>();
    }

    public void loadData() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer == null) {
            return;
        }
        view.notifyShowDialog(context.getString(R.string.common_loading));
        SocketManager.addHobbyQueryPkg(wearer.imei);
    }

    /**
     * 编辑第 position 条提醒，参数与 EditReminderPresenter.loadIntent 读取的一致
     */
    public Intent fillEditIntent(Intent intent, int position) {
        HabitResponseData habit = habits.get(position);
        intent.putExtra("type", "edit");
        intent.putExtra("data_id", habit.getId());
        intent.putExtra("data_enable", habit.getEnabled());
        intent.putExtra("data_habit", habit.getHabit());
        intent.putExtra("data_remind_time", habit.getRemind_time());
        intent.putExtra("data_week_type", habit.getWeek_type());
        return intent;
    }

    /**
     * 7 位周期码（周一在前）转成星期文字，例如 "1010000" 为 "周一、周三"
     */
    public String parseWeekDays(String week) {
        String[] weekTexts = context.getResources().getStringArray(R.array.week_text2);
        String text = "";
        for (int i = 0; i < weekTexts.length && i < week.length(); i++) {
            if (week.charAt(i) == '1') {
                text = text.length() == 0 ? weekTexts[i] : text + "、" + weekTexts[i];
            }
        }
        return text;
    }

    /**
     * 开关一条提醒：sendType "1" 为编辑
     */
    public void saveHobby(int position, int enable, String sendType, String habit, String remindTime, String weekType, String id) {
        if (wearer == null) {
            return;
        }
        view.notifyShowDialog(context.getString(R.string.setting));
        SocketManager.addHobbySetPkg(wearer.imei, sendType, habit, enable, remindTime, weekType, id);
    }

    public void release() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
