/*
 * Runs the quiet-time screen for the current wearer; on devices that support silence mode the same
 * screen is labeled as silence mode. refresh shows the periods cached in LoveSdk's quietTimeMap,
 * and queryQuietTimes asks the device for them over the socket. The broadcast receiver registered
 * in the constructor applies query and push results and shows set acknowledgements. Edits go
 * through addQuietTime, updateTime and showWeekDialog/saveWeek, then saveQuietTimes checks the
 * periods and sends them. The editMode flag switches the right-hand button between edit and save.
 * refresh must run first to set imei, queryQuietTimes must run before the week dialog is used
 * because it loads weekTexts, and onDestroy must be called to unregister the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.response.QuietTimeQueryResponseData;
import com.teldalia.kt.loc.inf.ISettingQuietTimeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SettingQuietTimePresenter {


    private Context context;
    private ISettingQuietTimeView view;
    /**
     * Set by refresh from the current wearer and left null when there is none; every packet and
     * capability check uses it.
     */
    private String imei;
    private Wearer wearer;

    /**
     * True while the list shows delete controls and the right-hand button offers save.
     */
    private boolean editMode = false;

    /**
     * Working list. refresh assigns the list object stored in quietTimeMap itself, so the
     * clear/addAll in saveQuietTimes also rewrites that cached list. A query reply can set it to
     * whatever entity.mrs holds, including null.
     */
    private List<QuietTime> quietTimes = new ArrayList<>();

    /**
     * Together with endTime, an "HH:mm" pair built by updateTime and read by validateTime.
     */
    private String startTime;
    private String endTime;

    /**
     * Reset by each validateTime call; while it is false, onEditClick refuses to save.
     */
    private boolean canSave = true;
    /**
     * Day labels loaded in queryQuietTimes. Label i pairs with character i of a QuietTime.week
     * string.
     */
    public String[] weekTexts;
    /**
     * Maps each day label to 1 (selected) or 0; rebuilt by showWeekDialog and replaced by
     * saveWeek.
     */
    public Map<String,Integer> weekMap = new HashMap<>();

    public SettingQuietTimePresenter(Context context, ISettingQuietTimeView view){
        this.context = context;
        this.view = view;

        // The receiver is live from construction, so every presenter needs a matching onDestroy.
        registerReceiver();
    }

    public void refresh(){
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if(wearer != null){
            imei = wearer.imei;
        }

        if(imei != null){
            // 根据设备是否支持静音模式，分别显示静音模式和免打扰模式
            if(FunUtils.isTrackerSupportSilenceMode(imei)){
                view.updateTitle(context.getString(R.string.set_silence_title));
            }else{
                view.updateTitle(context.getString(R.string.set_quiettime_title));
            }
        }

        // The edit button is hidden when there is no device or the cache holds no periods.
        // Otherwise the cached list is shown as it is, without querying the device.
        if(imei == null || LoveSdk.getLoveSdk().quietTimeMap.get(imei) == null||LoveSdk.getLoveSdk().quietTimeMap.get(imei).size()<=0){
            view.notifyRightViewTextVisible(View.GONE);
        }else{
            quietTimes=LoveSdk.getLoveSdk().quietTimeMap.get(imei);
            updateList();
            view.updateRightViewText(context.getString(R.string.btn_edit));
            view.notifyRightViewTextVisible(View.VISIBLE);
        }
    }

    /**
     * Only sends the request. The answer comes back as the "quiettimequery" broadcast handled by
     * the receiver. Week-repeat devices use the forbidden-time packet instead.
     */
    public void queryQuietTimes(){
        weekTexts = context.getResources().getStringArray(R.array.week_text2);
        if(FunUtils.isTrackerSupportWeekRepeat(imei))
            SocketManager.addForbinTimeQueryPkg(imei);
        else
            SocketManager.addQuietTimeQueryPkg(imei);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.teldalia.kt.quiettimeset")){
                view.notifyDismissDialog();
                String result = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");

                // Status "0" means the device accepted the set, so the list already applied
                // locally by saveQuietTimes is stored in the cache under imei. The msg extra, when
                // present, replaces the default success text.
                if("0".equals(result)){
                    LoveSdk.getLoveSdk().quietTimeMap.put(imei, quietTimes);
                    String hint = TextUtils.isEmpty(msg) ? context.getString(R.string.setting_success) : msg;
                    view.notifyToast(hint);
                }else if(Utils.isNotOnLine(result)){
                    // Inserts the wearer's name into the not-online template; this relies on
                    // wearer having been set by refresh.
                    String hint =  String.format(context.getString(R.string.not_online), wearer.getWearerName());
                    view.notifyToast(hint);
                }else if(!TextUtils.isEmpty(msg)){
                    view.notifyToast(msg);
                }
            }else if(action.equals("com.teldalia.kt.quiettimequery") || action.equals("com.teldalia.kt.quiettimepush")){
                view.notifyDismissDialog();
                String msg = intent.getStringExtra("msg");
                String status = intent.getStringExtra("status");
                try {
                    Gson gson = new Gson();
                    if("0".equals(status)){
                        // msg holds a JSON array with one entry per device. Only the first entry
                        // whose imei matches replaces the list; the other entries are ignored.
                        JSONArray jsonArray = new JSONArray(msg);
                        for(int i = 0; i < jsonArray.length(); i++) {
                            QuietTimeQueryResponseData entity = gson.fromJson(jsonArray.getJSONObject(i).toString(), QuietTimeQueryResponseData.class);
                            if(entity.imei.equals(imei)){
                                quietTimes = entity.mrs;
                                updateList();
                                break;
                            }
                        }
                        // The button is not touched in edit mode, so a pending save label is not
                        // overwritten by a push.
                        if(quietTimes!=null&&quietTimes.size()>0&&!editMode){
                            view.updateRightViewText(context.getString(R.string.btn_edit));
                            view.notifyRightViewTextVisible(View.VISIBLE);
                        }

                    }else{
                        view.notifyToast(msg);
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.quiettimequery");
        filter.addAction("com.teldalia.kt.quiettimeset");
        filter.addAction("com.teldalia.kt.quiettimepush");
        // From Android 13 a runtime receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED stops other apps from sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 点击添加按钮的响应事件
     */
    public void addQuietTime(List<QuietTime> quietTimes,int id){

        // Works on a copy of the incoming list, capped at 4 periods. The new period takes index =
        // current size, enabled 1 and 0800–1600; for example, with 3 periods it gets index 3. A
        // fifth add only shows the limit hint. A successful add becomes the working list and
        // switches to edit mode.
        List<QuietTime> Times=new ArrayList<>();
        Times.clear();
        if(quietTimes!=null&&quietTimes.size()>0) {
            for (QuietTime item : quietTimes) {
                Times.add(item);
            }
        }
        if(Times.size()<4){
            Times.add(new QuietTime(Times.size(),1, "0800", "1600") );
            view.notifyAdapterDataChanged(Times);
            this.quietTimes = Times;


            editMode = true;
            view.notifyAdapterDelete(editMode);
            view.updateRightViewText(context.getString(R.string.btn_save));
        }else {
            String hint = FunUtils.isTrackerSupportSilenceMode(imei) ? context.getString(R.string.set_silence_hint2) : context.getString(R.string.set_quiettime_hint2);
            view.notifyToast(hint);
        }

        // When id is 8 and the copy is not empty, the save label is shown and made visible; this
        // also happens when the cap rejected the add.
        if(Times.size()>0&&id==8){
            view.updateRightViewText(context.getString(R.string.btn_save));
            view.notifyRightViewTextVisible(View.VISIBLE);
        }
    }

    /**
     * The hint row is always visible. With periods, silence-capable devices get an info line and
     * other devices get an empty string; with no periods, an empty-list hint is shown. A null list
     * takes the empty-list branch.
     */
    private void updateList(){
        if(quietTimes!= null && quietTimes.size() >0){
            view.notifyQuietTimeHintVisible(View.VISIBLE);
            view.updateQuietTimeHint(FunUtils.isTrackerSupportSilenceMode(imei) ?
                    context.getString(R.string.dialog_info) + ":" + context.getString(R.string.set_silence_hint5) : "");
        }else{
            view.notifyQuietTimeHintVisible(View.VISIBLE);
            view.updateQuietTimeHint(FunUtils.isTrackerSupportSilenceMode(imei) ? context.getString(R.string.set_silence_hint3) : context.getString(R.string.set_quiettime_hint3));
        }

        view.notifyAdapterDataChanged(quietTimes);
    }


    public String getImei() {
        return imei;
    }

    public String[] getWeekTexts() {
        return weekTexts;
    }

    public void saveQuietTimes(List<QuietTime> quietTimes){
        // Without a network nothing is validated, sent or changed.
        if(!SocketUtils.hasNetwork(context)){
            view.notifyToast(context.getString(R.string.err_network));
            return;
        }
        // Rebuilds the periods with sequential indices 0..n-1, so gaps left by deletes close up.
        // The week string is copied only for week-repeat devices; other devices use the
        // constructor without week.
        List<QuietTime> ts = new ArrayList<>();
        for(int i = 0; i < quietTimes.size(); i++){
            if(FunUtils.isTrackerSupportWeekRepeat(imei))
                ts.add(i, new QuietTime(i, quietTimes.get(i).isEnabled(), quietTimes.get(i).getMuteBg(), quietTimes.get(i).getMuteEd(),quietTimes.get(i).week));
            else
                ts.add(i, new QuietTime(i, quietTimes.get(i).isEnabled(), quietTimes.get(i).getMuteBg(), quietTimes.get(i).getMuteEd()));
        }

        boolean warn = false;
        boolean warn2 = false;
        // Times are compared as numbers from their "HHmm" text. Period i conflicts when it starts
        // at or before another period's start, ends after that start, and both have an equal week
        // string. For example, 0800–1600 and 1200–1800 with the same week fail because 800 <= 1200
        // and 1600 > 1200.
        for(int i = 0; i < ts.size(); i++){
            long bg = Long.valueOf(ts.get(i).getMuteBg());
            long ed = Long.valueOf(ts.get(i).getMuteEd());

            for(int j = 0; j < ts.size(); j++){
                if(i == j) continue;
                if(bg <= Long.valueOf(ts.get(j).getMuteBg()) && ed > Long.valueOf(ts.get(j).getMuteBg()) && ts.get(i).week.equals(ts.get(j).week)){
                    warn = true;
                }
            }

            if(warn){
                String hint = FunUtils.isTrackerSupportSilenceMode(imei) ? context.getString(R.string.set_silence_hint4) : context.getString(R.string.set_quiettime_hint4);
                view.notifyToast(hint);
                return;
            }
            // An enabled period needs at least one selected day. An empty week or one that parses
            // to 0, such as "0000000", stops the save. Because both flags are checked inside the
            // loop, the first failing period aborts the save before anything is sent.
            if(ts.get(i).enabled&&(TextUtils.isEmpty(ts.get(i).week)|| Integer.valueOf(ts.get(i).week)==0)){
                warn2=true;
            }
            if(warn2){
                String hint = context.getString(R.string.set_quiettime_week_hint);
                view.notifyToast(hint);
                return;
            }
        }



        // The list is applied locally right after the packet is queued, before the device answers.
        // The cache in quietTimeMap is updated only when the "quiettimeset" broadcast reports
        // status "0".
        view.notifyShowDialog(context.getString(R.string.setting));
        if(FunUtils.isTrackerSupportWeekRepeat(imei))
            SocketManager.addForbinTimeSetPkg(imei, ts);
        else
            SocketManager.addQuietTimeSetPkg(imei, ts);

        this.quietTimes.clear();
        this.quietTimes.addAll(ts);
        view.updateRightViewText(context.getString(R.string.btn_edit));

        // A successful send always leaves edit mode.
        if(editMode)
            editMode = !editMode;

        view.notifyAdapterDelete(editMode);
    }

    /**
     * The first click enters edit mode and shows the save label. A click in edit mode saves,
     * unless the last validateTime found equal start and end times.
     */
    public void onEditClick(List<QuietTime> quietTimes){
        if(!editMode){
            showSaveText();
            editMode = !editMode;
            view.notifyAdapterDelete(editMode);
        }else{
            if(canSave)
                saveQuietTimes(quietTimes);
            else{
                String hint = FunUtils.isTrackerSupportSilenceMode(imei) ? context.getString(R.string.set_silence_hint) : context.getString(R.string.set_quiettime_hint);
                view.notifyToast(hint);
            }
        }
    }

    private void showSaveText(){
        view.updateRightViewText(context.getString(R.string.setting_save));
    }

    /**
     * Reads the "HH:mm" text of the tapped cell with the colon removed. Exactly 4 characters are
     * parsed, so "07:30" opens the picker at 7 and 30; anything else opens it at 00:00.
     */
    public void showTimePicker(View view, int position, boolean isStart){
        String time = ((TextView)view).getText().toString().trim().replace(":", "");

        int hourOfDay = 0;
        int minute = 0;
        if(!"".equals(time) && time.length() == 4){
            hourOfDay = Integer.parseInt(time.substring(0, 2));
            minute = Integer.parseInt(time.substring(2, 4));
        }

        this.view.notifyShowTimePickerDialog(view, hourOfDay, minute, position, isStart);
    }

    /**
     * Builds both ends as "HH:mm", taking the edited side from text and the other side from the
     * stored "HHmm". For example, changing the end to "18:00" on a 0800–1600 period gives
     * startTime "08:00" and endTime "18:00".
     */
    public void updateTime(List<QuietTime> quietTimes, String text, int position, boolean isStart){
        if(isStart){
            endTime = quietTimes.get(position).getMuteEd().substring(0, 2) + ":" + quietTimes.get(position).getMuteEd().substring(2, 4);
            startTime = text;
        }else{
            startTime = quietTimes.get(position).getMuteBg().substring(0, 2) + ":" + quietTimes.get(position).getMuteBg().substring(2, 4);
            endTime = text;
        }

        // validateTime only toasts and sets canSave. The new time is still written into the list
        // below.
        validateTime();


        if(quietTimes.get(position)!=null){

            String bg=quietTimes.get(position).getMuteBg();
            String ed=quietTimes.get(position).getMuteEd();
            int enabled=quietTimes.get(position).isEnabled();
            String week=quietTimes.get(position).week;

            // The element is replaced in the caller's list: removed, then a copy with the same
            // enabled flag and week is inserted. When it was the last element, the copy is
            // appended, which is the same place.
            quietTimes.remove(position);

            if(position >= quietTimes.size()){
                if(isStart){
                    quietTimes.add(new QuietTime(position, enabled, startTime.replace(":", ""), ed,week));
                }else{
                    quietTimes.add(new QuietTime(position, enabled,bg, endTime.replace(":", ""),week));
                }
            }else {
                if (isStart) {
                    quietTimes.add(position, new QuietTime(position, enabled, startTime.replace(":", ""), ed, week));
                } else {
                    quietTimes.add(position, new QuietTime(position, enabled, bg, endTime.replace(":", ""), week));
                }
            }
            view.notifyAdapterDataChanged(quietTimes);
        }
    }

    /**
     * Rejects only equal start and end times, such as 08:00–08:00. A period crossing midnight,
     * such as 22:00–06:00, is accepted.
     */
    private void validateTime(){
        canSave = true;

        String[] startArr = startTime.toString().trim().split(":");
        String[] endArr = endTime.toString().trim().split(":");

        if(Integer.parseInt(startArr[0]) == Integer.parseInt(endArr[0])){
            if(Integer.parseInt(startArr[1]) == Integer.parseInt(endArr[1])){
                canSave = false;
                String hint = FunUtils.isTrackerSupportSilenceMode(imei) ? context.getString(R.string.set_silence_hint) : context.getString(R.string.set_quiettime_hint);
                view.notifyToast(hint);
            }
       }

    }

    /**
     * A stricter order check than validateTime. Within the same hour it rejects equal times or an
     * end minute before the start minute. Across hours it rejects an end hour below the start
     * hour, such as 22:00–06:00, and an end hour of 0 after a nonzero start hour.
     */
    private void validateTimeOrder(){
        String[] startArr = startTime.toString().trim().split(":");
        String[] endArr = endTime.toString().trim().split(":");
        if(Integer.parseInt(startArr[0]) == Integer.parseInt(endArr[0])){
            if(Integer.parseInt(startArr[1]) == Integer.parseInt(endArr[1])){
                canSave = false;
                String hint = FunUtils.isTrackerSupportSilenceMode(imei) ? context.getString(R.string.set_silence_hint) : context.getString(R.string.set_quiettime_hint);
                view.notifyToast(hint);
                return;
            }else if (Integer.parseInt(startArr[1]) > Integer.parseInt(endArr[1])){
                canSave = false;
                String hint = FunUtils.isTrackerSupportSilenceMode(imei) ? context.getString(R.string.set_silence_hint) : context.getString(R.string.set_quiettime_hint);
                view.notifyToast(hint);
                return;
            }else {
                canSave = true;
            }
        }else if (!(Integer.parseInt(endArr[0])==0)&&!(Integer.parseInt(startArr[0])<=Integer.parseInt(endArr[0]))){
            canSave = false;
            String hint = FunUtils.isTrackerSupportSilenceMode(imei) ? context.getString(R.string.set_silence_hint) : context.getString(R.string.set_quiettime_hint);
            view.notifyToast(hint);
        }else if (Integer.parseInt(endArr[0])==0&&!(Integer.parseInt(startArr[0])==0)){
            canSave = false;
            String hint = FunUtils.isTrackerSupportSilenceMode(imei) ? context.getString(R.string.set_silence_hint) : context.getString(R.string.set_quiettime_hint);
            view.notifyToast(hint);
        }else if (Integer.parseInt(endArr[0])==0&&Integer.parseInt(endArr[1])==0){
            canSave = false;
            String hint = FunUtils.isTrackerSupportSilenceMode(imei) ? context.getString(R.string.set_silence_hint) : context.getString(R.string.set_quiettime_hint);
            view.notifyToast(hint);
        }else {
            canSave = true;
        }

    }

    /**
     * Fills weekMap from the week string: character i set to '1' marks label i as 1. An empty week
     * string returns without opening the dialog. This needs weekTexts loaded and no more
     * characters than there are labels.
     */
    public void showWeekDialog(QuietTime qt ) {

        weekMap.clear();

        if(TextUtils.isEmpty(qt.week))
            return;
        char[] weekTag = qt.week.toCharArray();
        if(weekTag == null || weekTag.length < 1)
            return;

        for (int i = 0; i < weekTag.length; i++) {
            if(weekTag[i] == '1')
                weekMap.put(weekTexts[i], 1);
            else
                weekMap.put(weekTexts[i], 0);

        }

        view.notifyShowLocAlertDialog(weekMap,qt);

    }


    /**
     * Rebuilds the week string in weekTexts order over as many labels as the map holds. For
     * example, 7 labels with only the first and third set give "1010000". The QuietTime is changed
     * in place and the adapter is only refreshed; nothing is sent until saveQuietTimes.
     */
    public void saveWeek(Map<String,Integer> weekMap,QuietTime qt) {

        this.weekMap = weekMap;

        String week = "";

        for (int i = 0; i < this.weekMap.size(); i++) {
            if(this.weekMap.get(weekTexts[i]) == 1)
                week += "1";
            else
                week += "0";
        }
        qt.week = week;
        view.notifyAdapterFresh();
    }

    /**
     * In edit mode, back only leaves edit mode and returns true; the edited list is kept.
     * Otherwise the view is asked to navigate back and false is returned.
     */
    public boolean onBackPressed(){
        boolean isBack = false;
        if(editMode){
            editMode = false;
            view.notifyAdapterDelete(editMode);
            view.updateRightViewText(context.getString(R.string.btn_edit));

            isBack = true;
        }else{
            view.notifyToBack();
        }

        return isBack;
    }

    /**
     * Must be the last call: context and view are nulled here, and the receiver stops getting
     * broadcasts once it is unregistered.
     */
    public void onDestroy(){
        context.unregisterReceiver(receiver);

        context = null;
        view = null;
    }
}
