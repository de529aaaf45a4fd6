/*
 * Shows the members bound to the current wearer, other than those with isAdmin 1, and a header
 * with the wearer's relation image, device image, names and mobile. loadMembers fills the list
 * from LoveSdk.wearerListMap. updateHeader draws the header and asks the socket layer for a fresh
 * bound list, whose wearerboundget broadcast calls loadMembers again. Admin change and unbind
 * results flip edit mode, toast the server message and, on success, go back or refetch the list.
 * updateHeader uses the wearer that loadMembers stored, so loadMembers must run first.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.ISettingFamilyMembersView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingFamilyMembersPresenter {

    private Context context;
    private ISettingFamilyMembersView view;
    private Wearer wearer;
    /**
     * Whether the adapter shows its edit controls; the right view reads btn_complete on entering
     * and btn_edit after toggleEditMode.
     */
    private boolean editMode = false;

    public SettingFamilyMembersPresenter(Context context, ISettingFamilyMembersView view) {
        this.context = context;
        this.view = view;

        registerReceiver();
    }

    /**
     * When the cached list is null or empty the adapter is not notified and the right view text is
     * hidden; with no current wearer nothing changes at all.
     */
    public void loadMembers() {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (wearer != null) {
            List<Wearer> list = LoveSdk.getLoveSdk().wearerListMap.get(wearer.imei);
            List<Wearer> datas = new ArrayList<>();
            if (list != null && list.size() > 0) {
                for (Wearer w : list) {
                    if (w.isAdmin != 1)
                        datas.add(w);
                }
                view.notifyAdapterDataChanged(datas);
            }
            if (datas.size() > 0) {
                view.notifyRightViewTextVisible(View.VISIBLE);
            } else {
                view.notifyRightViewTextVisible(View.GONE);
            }
        }
    }

    /**
     * Does nothing until loadMembers has set wearer. The relation image follows the first matching
     * device check, and the model image the first matching model check, falling back to generation
     * above 3 and then to the generation 3 image.
     */
    public void updateHeader() {
        if (wearer != null) {
            if (FunUtils.isTrackerSupportCTTS(wearer.imei)) {
                if (LoveSdk.getLoveSdk().getWearerByImei(wearer.imei) != null) {
                    if (Utils.isODM) {
                        // An uploaded avatar wins, shown as imageServer followed by avatarFn.
                        if (!TextUtils.isEmpty(wearer.avatarFn)) {
                            view.updateRelationImg(wearer.imageServer + wearer.avatarFn);
                        } else if (wearer.relationshipPic != RelationData.imageId1.length - 1) {
                            view.updateRelationImg(RelationData.imageId1[wearer.relationshipPic]);
                        } else {
                            view.updateRelationImg(R.drawable.icon_new_fn0);
                        }
                    } else {
                        if (!TextUtils.isEmpty(wearer.avatarFn)) {
                            view.updateRelationImg(wearer.imageServer + wearer.avatarFn);
                        } else if (wearer.relationshipPic != RelationData.cttsImageId.length - 1) {
                            view.updateRelationImg(RelationData.cttsImageId[wearer.relationshipPic]);
                        } else {
                            view.updateRelationImg(R.drawable.icon_new_fn0);
                        }
                    }
                }
            } else if (FunUtils.isSupport3rdRelation(wearer.imei)) {
                // This branch and the two after it index the arrays with relationshipPic directly,
                // so it must be within the chosen array's bounds.
                if (Utils.isODM) {
                    view.updateRelationImg(RelationData.imageId1[wearer.relationshipPic]);
                } else {
                    view.updateRelationImg(RelationData.newFNImageId[wearer.relationshipPic]);
                }
            } else if (FunUtils.getGeneration(wearer.imei) > 3) {
                if (Utils.isODM) {
                    view.updateRelationImg(RelationData.imageId1[wearer.relationshipPic]);
                } else {
                    view.updateRelationImg(RelationData.newImageId[wearer.relationshipPic]);
                }
            } else {
                if (Utils.isODM) {
                    view.updateRelationImg(RelationData.imageId1[wearer.relationshipPic]);
                } else {
                    view.updateRelationImg(RelationData.imageId[wearer.relationshipPic]);
                }
            }
            if (FunUtils.isB200(wearer.imei)) {
                view.updateFmTrackerImg(R.drawable.ic_b200_p);
            } else if (FunUtils.isV118(wearer.imei)) {
                view.updateFmTrackerImg(R.drawable.ic_v118_p);
            } else if (FunUtils.isX2(wearer.imei)) {
                view.updateFmTrackerImg(R.drawable.ic_x2_p);
            } else if (FunUtils.isT1601(wearer.imei)) {
                view.updateFmTrackerImg(R.drawable.ic_t1601_p);
            } else if (FunUtils.isT1506(wearer.imei)) {
                view.updateFmTrackerImg(R.drawable.ic_t1506_p);
            } else if (FunUtils.isT1503C(wearer.imei)) {
                view.updateFmTrackerImg(R.drawable.ic_t1503c_p);
            } else if (FunUtils.getGeneration(wearer.imei) > 3) {
                view.updateFmTrackerImg(R.drawable.ic_wear4_p);
            } else {
                view.updateFmTrackerImg(R.drawable.ic_wear3_p);
            }
            view.updateRelatonName(wearer.relationshipName);
            view.updateUserMobile(wearer.userMobile);
            view.updateTrackerName(wearer.getWearerName());
            // Always asks for a fresh member list; the dialog is shown only when nothing is
            // cached, so a cached list stays in view while it reloads.
            SocketManager.addWearerBoundGetPkg(wearer.imei);
            List<Wearer> list = LoveSdk.getLoveSdk().wearerListMap.get(wearer.imei);
            if (list == null || list.size() < 1) {
                view.notifyShowDialog(context.getString(R.string.setting));
            }
        }
    }

    /**
     * Every action reads wearer, set by loadMembers. Any exception thrown while handling is caught
     * here and the rest of that handling is skipped.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals("com.teldalia.kt.wearerboundget")) {
                    view.notifyDismissDialog();
                    String status = intent.getStringExtra("status");
                    if ("0".equals(status)) {
                        loadMembers();
                    } else {
                        String msg = intent.getStringExtra("msg");
                        if (msg != null && !msg.isEmpty()) {
                            view.notifyToast(msg);
                        }
                    }
                } else if (action.equals("com.teldalia.kt.weareradminchange")) {
                    view.notifyDismissDialog();
                    // Flipped whatever the status, so edit mode changes on failure as well as on
                    // success.
                    toggleEditMode();
                    String status = intent.getStringExtra("status");
                    if ("0".equals(status)) {
                        // On success the held wearer's isAdmin becomes 0; for X2 devices a rjjh
                        // command carrying the uuid and 0 is also queued before going back.
                        wearer.isAdmin = 0;
                        if (FunUtils.isX2(wearer.imei)) {
                            LoveAroundDataBase.getInstance(context).markType9Played(LoveSdk.getLoveSdk().getLoginName(), wearer.imei);
                            SocketManager.addCMDSendPkg("rjjh", wearer.imei, "kt*rjjh*" + wearer.imei + "*" + LoveSdk.getLoveSdk().getUuid() + "*0*");
                        }
                        view.notifyToBack();
                    }
                    String msg = intent.getStringExtra("msg");
                    if (msg != null && !msg.isEmpty()) {
                        // The server message is shown on success and on failure.
                        view.notifyToast(msg);
                    }
                } else if (action.equals("com.teldalia.kt.wearerunbind")) {
                    String status = intent.getStringExtra("status");
                    if ("0".equals(status)) {
                        // After a successful unbind the dialog stays open until the wearerboundget
                        // reply closes it and reloads the list.
                        SocketManager.addWearerBoundGetPkg(wearer.imei);
                    } else {
                        view.notifyDismissDialog();
                    }
                    toggleEditMode();
                    String msg = intent.getStringExtra("msg");
                    if (msg != null && !msg.isEmpty()) {
                        view.notifyToast(msg);
                    }
                }
            } catch (Exception e) {
                e.getCause();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.wearerboundget");
        filter.addAction("com.teldalia.kt.weareradminchange");
        filter.addAction("com.teldalia.kt.wearerunbind");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Always sets the label to btn_edit before flipping, so it serves to leave edit mode, as the
     * broadcasts use it after a result.
     */
    public void toggleEditMode() {
        view.updateRightViewText(context.getString(R.string.btn_edit));
        editMode = !editMode;
        view.notifyAdapterEditMode(editMode);
    }

    /**
     * Entering edit mode sets the label to btn_complete; leaving goes through toggleEditMode.
     */
    public void onRightViewClick() {
        if (!editMode) {
            view.updateRightViewText(context.getString(R.string.btn_complete));
            editMode = !editMode;
            view.notifyAdapterEditMode(editMode);
        } else {
            toggleEditMode();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public Wearer getWearer() {
        return wearer;
    }

    /**
     * Must be the last call; context and view are null afterwards.
     */
    public void release() {
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }

}
