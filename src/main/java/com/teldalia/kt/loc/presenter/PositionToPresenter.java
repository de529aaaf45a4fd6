/*
 * Drives the list of marked locations for the current wearer. It requests the list over the socket
 * layer; when the reply arrives, the broadcast receiver rebuilds the list from the SDK's local
 * tracker data and pushes visibility, button text and adapter data to the view. The right-hand
 * button either opens the add screen when the list is empty or toggles a delete session, in which
 * markForDelete collects alert IDs and the second click sends them in one delete package. Saving a
 * mark sends an update package and, for new marks, may also push frequent-positioning work-mode
 * settings. The constructor registers the receiver, so onDestroy must be called to unregister it.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.LocationMark;
import com.teldalia.kt.loc.data.QuietTime;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.IPositionToView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FunUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全区域设置的业务层，通过<@IPositionToView>处理业务逻辑和UI层的交互
 */
public class PositionToPresenter {

    private Context context;
    private IPositionToView view;
    /**
     * Mark category passed to every query and local read; it is fixed at 0 here.
     */
    private int markType = 0;
    /**
     * Set by reload from the SDK's current wearer; requestLocationMarks, the receiver and the
     * delete path all depend on it being non-null.
     */
    private Wearer wearer;

    /**
     * Flips on each toggle: true means the next right-button click opens a delete session, false
     * means the click commits one. openEditLocation forces it back to true.
     */
    private boolean editing = true;      //是否编辑状态
    /**
     * Set by updateViews from whether the list has entries; it decides whether the right button
     * adds a mark or toggles deletion.
     */
    private boolean empty = false;     //是否为空状态

    private List<LocationMark> locationMarks = new ArrayList<LocationMark>();
    /**
     * Alert IDs of marks removed in the current delete session; cleared when a session starts and
     * sent as one batch when it ends.
     */
    private List<Long> deleteIds = new ArrayList<Long>(); //需要删除的条目
    private List<Integer> deleteIndexes = new ArrayList<Integer>();

    /**
     * 实例化安全区域的业务逻辑层
     *
     * @param context  上下文
     * @param view 已实现设置安全接口的UI对象
     */
    public PositionToPresenter(Context context, IPositionToView view) {
        this.context = context;
        this.view = view;
        registerReceiver();
    }

    /**
     * 加载标记位置接口，发起接口请求刷新标记点数据
     */
    public void reload() {
        // Reads the wearer again on every reload, so a change of current wearer is picked up; with
        // no wearer nothing is requested and no dialog is shown.
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null) {
            view.notifyShowDialog(context.getString(R.string.common_loading));
            // The reply arrives as the locmarkquery broadcast, which dismisses this dialog.
            SocketManager.addLocMarkQueryPkg(wearer.getWearerId(), markType, false);
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.locmarkquery");
        intentFilter.addAction("com.teldalia.kt.locmarkupdate");
        intentFilter.addAction("com.teldalia.kt.locmarkdel");
        intentFilter.addAction("com.teldalia.kt.localertset");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it; earlier levels lack that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 重新请求位置标记列表
     */
    public void requestLocationMarks() {
        // Uses the wearer cached by the last reload, so it does nothing until reload has found
        // one.
        if (wearer != null) {
            SocketManager.addLocMarkQueryPkg(wearer.getWearerId(), markType, false);
        }
    }

    /**
     * 设置地址页面的状态
     * @param editing  地址页面编辑状态
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * 更新UI界面元素，根据地址详细页面的不同状态设置不同的操作按钮和界面元素
     */
    private void updateViews() {
        view.notifyRightViewVisible(View.VISIBLE);
        // With entries, the list is shown and the button reads edit; without, the hint text and an
        // add button replace the list.
        if (locationMarks != null && locationMarks.size() > 0) {  //有地址数据，显示编辑按钮
            empty = false;
            view.updatePositionUI(View.VISIBLE, View.GONE, null);
            view.updateRightViewText(context.getString(R.string.btn_edit));
            view.notifyAdapterDataChanged(locationMarks);

        } else {  //无地址数据，显示添加按钮
            empty = true;
            view.updatePositionUI(View.GONE, View.VISIBLE, context.getString(R.string.position_list_hint1));
            view.updateRightViewText(context.getString(R.string.btn_add));
        }
    }

    /**
     * 标记一个位置需要删除
     *
     * @param locationMarks  表明一个LocationMark列表数据
     * @param position   表示删除点相对于列表的下标索引
     */
    public void markForDelete(List<LocationMark> locationMarks, int position) {
        // Reads the ID before removing the item. Stored positions refer to the list after earlier
        // removals, e.g. removing position 1 twice deletes what were originally items 1 and 2.
        deleteIds.add(locationMarks.get(position).alertID);
        deleteIndexes.add(position);
        // The caller's list is changed in place; when it is the presenter's own list, this
        // shortened list is what the delete reply later saves locally.
        locationMarks.remove(position);  //列表同步移除标记对象
        view.notifyAdapterDataChanged(locationMarks);
    }

    /**
     * 获取需要设置安全区域的手表对象
     * @return  手表信息对象
     */
    public Wearer getWearer() {
        return wearer;
    }

    /**
     * "+"或编辑按钮事件，单击后进入地址编辑页面
     */
    public void onRightClick() {
        if (empty) {
            view.notifyStartActivity();
        } else {
            toggleEditMode();
        }
    }

    private void toggleEditMode() {
        // Starting a session shows save and drops earlier selections; ending one shows edit and
        // sends the collected IDs.
        if (editing) {
            view.updateRightViewText(context.getString(R.string.btn_save));
            deleteIds.clear();
            deleteIndexes.clear();  //标记要删除的序号
        } else {
            view.updateRightViewText(context.getString(R.string.btn_edit));
            deleteSelected();
        }
        // Passes the value before it flips, so the adapter shows delete controls only while a
        // session is open.
        view.notifyAdapterDeleteShow(editing);
        editing = !editing;
    }

    private void deleteSelected() {
        // An empty session sends nothing and shows no dialog.
        if (deleteIds != null && deleteIds.size() > 0) {
            view.notifyShowDialog(context.getString(R.string.common_loading));
            SocketManager.addLocMarkDelPkg(LoveSdk.getLoveSdk().getWearerRecordId(wearer.imei), deleteIds);
        }
    }

    /**
     * 打开移动地址位置页面
     * @param position  表示地址id，即该地址在设置的地址列表中的序号
     */
    public void openEditLocation(int position) {
        // Resets the toggle so the next right-button click on the list starts a new delete
        // session.
        editing = true;
        view.notify2PositionToEditActivity(locationMarks.get(position).name, position);
    }

    public void saveLocation(List<LocationMark> marks, boolean isAdd, int position) {
        // Builds a "kt*wzgz*kq*<imei>*" command string and queues it before the mark update.
        String data = "kt*" + "wzgz" + "*" + "kq" + "*" + getWearer().imei + "*";
        SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_KQ, getWearer().imei, data);
        updatePositionSwitch(marks, isAdd, position);
    }

    /**
     * 上传修改地址位置更新后的记录
     * @param marks  LocationMark位置数据列表
     * @param isAdd  是否为新增
     * @param position   表示编辑地址页面在列表中的序号
     */
    public void updatePositionSwitch(List<LocationMark> marks, boolean isAdd, int position) {
        view.notifyShowDialog(context.getString(R.string.common_loading));
        // Sends every field of the mark at position; the result comes back as the locmarkupdate
        // broadcast.
        SocketManager.addLocMarkUpdatePkg(marks.get(position).alertID, marks.get(position).wearerId, marks.get(position).markType,
                marks.get(position).markIcon, marks.get(position).name, marks.get(position).lat,
                marks.get(position).lon, marks.get(position).address, isAdd);

        // Only new marks trigger the work-mode settings.
        if (isAdd) {
            applyFrequentPositionSettings();
        }
    }

    /**
     * 启用手表频繁定位
     */
    private void applyFrequentPositionSettings() {
        if(wearer == null){
            return;
        }
        // Runs only when the wearer's frequent positioning is open and week repeat is supported;
        // otherwise nothing is sent or stored.
        if (FunUtils.isOpenFrequentlyPosition(wearer.imei) && FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
            // Defaults used when the wearer has no stored value for a key.
            String locMode = "0";
            String locTimeInterval = String.valueOf(300);
            String sleepStartTime = "";
            String sleepEndTime = "";
            boolean sleepPeriodEn = true;
            String sleepPeriodDefault = "00010600";

            // Stored parameters override the defaults; if a key appears more than once, the last
            // one wins.
            List<WearerPara> paras = LoveSdk.getLoveSdk().trackerData.getWearerSets(wearer.imei);
            if (paras != null && paras.size() > 0) {
                for (WearerPara para : paras) {
                    if (para.key.equals("sleepPeriod")) {
                        sleepPeriodDefault = para.value;
                    }
                    if (para.key.equals("locMode")) {
                        locMode = para.value;
                    }
                    if (para.key.equals("locInterval")) {
                        // The stored interval is multiplied by 60, e.g. "5" becomes "300", the
                        // same form as the default.
                        locTimeInterval = String.valueOf(Integer.parseInt(para.value) * 60);
                    }
                }
            }

            int sleepPeriod = LoveSdk.getLoveSdk().trackerData.getWearerParaEnable(wearer.imei, "sleepPeriod");
            if (sleepPeriod == 1) {  //休眠模式
                sleepPeriodEn = true;
            } else {
                sleepPeriodEn = false;
            }
            // An 8-character period splits in half, e.g. the default "00010600" gives start "0001"
            // and end "0600"; any other length leaves both times empty.
            if (sleepPeriodDefault.length() == 8) {
                sleepStartTime = sleepPeriodDefault.substring(0, 4);
                sleepEndTime = sleepPeriodDefault.substring(4, 8);
            }

            QuietTime quietTime = new QuietTime(0, 1, "0000", "2359", "1111111");
            String data = "kt*" + "wzgz" + "*" + "kq" + "*" + wearer.imei + "*";
            SocketManager.addCMDSendPkg(LongSocketCmd.CMD_WZGZ_KQ, wearer.imei, data);
            if (FunUtils.isTrackerSupportWeekRepeat(wearer.imei)) {
                SocketManager.addSetWorkModeHVPkg(wearer.imei, locMode, locTimeInterval,
                        sleepStartTime, sleepEndTime, sleepPeriodEn, true, quietTime);
            } else {
                SocketManager.addSetWorkModePkg(wearer.imei, locMode, locTimeInterval,
                        sleepStartTime, sleepEndTime, sleepPeriodEn);
            }
            // Records the location switch as on locally once the packages are queued, without
            // waiting for a reply.
            LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(wearer.imei, "locSwh", "1",-1);
        }
    }

    /*广播接收器*/
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            /*查询位置标记列表广播*/
            if (action.equals("com.teldalia.kt.locmarkquery")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                // Status "0" is success; on failure the current list and views stay as they were.
                if ("0".equals(status)) {
                    locationMarks = new ArrayList<LocationMark>();
                    locationMarks.clear();
                    if (wearer != null) {
                        // The list is read back from the SDK's local tracker data rather than from
                        // the intent.
                        locationMarks = LoveSdk.getLoveSdk().trackerData.getLocationMarks(wearer.getWearerId(), markType);
                        updateViews();
                    }
                }
               /*删除位置标记广播*/
            } else if (action.equals("com.teldalia.kt.locmarkdel")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                // Saves the in-memory list, from which markForDelete already removed the items,
                // whatever the status; the reload that follows then fetches the server's list.
                if (wearer != null) {  //删除本地的数据标记
                    LoveSdk.getLoveSdk().trackerData.setLocationMarks(wearer.getWearerId(), locationMarks);
                }
                if ("0".equals(status)) {
                    view.notifyToast(context.getString(R.string.operation_succ));
                } else {
                    view.notifyToast(context.getString(R.string.operation_faild));
                }
                reload();
               /*位置标记更新广播*/
            } else if (action.equals("com.teldalia.kt.locmarkupdate")) {
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                // On success the list is queried again so the new or changed mark appears.
                if ("0".equals(status)) {
                    if (!editing) {
                        view.updateRightViewText(context.getString(R.string.btn_save));
                    } else {
                        view.updateRightViewText(context.getString(R.string.btn_save));
                    }
                    //请求安全区域
                    if(wearer != null){
                        SocketManager.addLocMarkQueryPkg(wearer.getWearerId(), markType, false);
                    }
                }
            }
            // Runs for every registered action, including localertset, which has no branch of its
            // own, so any msg extra is shown as a toast.
            String msg = intent.getStringExtra("msg");
            if (msg != null && !msg.isEmpty()) {  //根据其他业务需求进行处理
                view.notifyToast(msg);
            }
        }
    };

    /**
     * 关闭广播接收器，销毁业务逻辑层
     */
    public void onDestroy() {
        // Unregisters the receiver first, because it still uses view and context; once they are
        // nulled, no presenter method that uses them may be called again.
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
        editing = true;
        empty = false;
    }
}
