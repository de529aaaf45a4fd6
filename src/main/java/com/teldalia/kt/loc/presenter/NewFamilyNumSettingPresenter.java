/*
 * Keeps a wearer's family-number list in step with the server. requestFamilyNumbers takes the
 * current wearer from LoveSdk and sends a query package. The receiver registered in the
 * constructor loads the list that LoveSdk stores for that imei into familyNumbers on each query
 * result or push, and records a snapshot for change detection. Edits from the detail screen go
 * through applyEditedNumber. saveFamilyNumbers validates names and sends the full list, and a set
 * broadcast reports the outcome. The receiver uses the wearer field, so requestFamilyNumbers must
 * come first, and release must come last.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.INewFamilyNumSettingView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewFamilyNumSettingPresenter {
    private Context context;
    private INewFamilyNumSettingView view;
    private Wearer wearer;

    /**
     * This is the list size at the last query or push, and any size difference from it makes
     * isModified return true.
     */
    private int originalCount = 0;

    /**
     * Shared by all instances and reloaded by each constructor. getRelationName uses picId as the
     * index.
     */
    private static String[] relationArray;

    /**
     * Reassigned to the list held in the LoveSdk map on each query or push, so edits go into that
     * shared entry. When the map has no entry it is reassigned to a new empty list instead.
     */
    public ArrayList<NewFamilyNumData> familyNumbers = new ArrayList<>();
    private List<NewFamilyNumData> unusedNumbers = new ArrayList<>();
    private ArrayList<NewFamilyNumData> receivedNumbers = new ArrayList<>();
    /**
     * These snapshot entries are the same objects as in familyNumbers. Edits replace objects
     * rather than change them, so these keep the loaded values.
     */
    private List<NewFamilyNumData> originalNumbers = new ArrayList<>();
    private List<NewFamilyNumData> spareNumbers = new ArrayList<>();

    public NewFamilyNumSettingPresenter(Context context, INewFamilyNumSettingView view) {
        this.context = context;
        this.view = view;
        relationArray = context.getResources().getStringArray(R.array.relations_array2);
        registerReceiver();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Unlike the handler in the other family-number presenter, this one has no try block,
            // so an exception here propagates out of onReceive.
            if (action.equals("com.teldalia.kt.newfamilynumberquery")) {
                // A query reply first closes the progress dialog opened by requestFamilyNumbers
                // and then refreshes the existing adapter.
                view.notifyDismissDialog();

                if (receivedNumbers != null) {
                    receivedNumbers.clear();
                } else {
                    receivedNumbers = new ArrayList<>();
                }
                receivedNumbers = (ArrayList<NewFamilyNumData>) LoveSdk.getLoveSdk().newFamilyNumberMap.get(wearer.imei);
                // With no map entry an empty list is used, so the snapshot and familyNumbers are
                // both emptied.
                if (receivedNumbers == null) {
                    receivedNumbers = new ArrayList<>();
                }
                originalCount = receivedNumbers.size();
                originalNumbers.clear();
                for (NewFamilyNumData data : receivedNumbers) {
                    originalNumbers.add(data);
                }
                familyNumbers = receivedNumbers;
                view.updateAdapterInfo(receivedNumbers);
            } else if (action.equals("com.teldalia.kt.newfamilynumberpush")) {
                intent.getStringExtra("msg");
                // The previously held list is emptied before the field takes the map's current
                // list. A push then reloads the list exactly as a query does, but leaves any
                // dialog open.
                if (receivedNumbers != null) {
                    receivedNumbers.clear();
                } else {
                    receivedNumbers = new ArrayList<>();
                }
                receivedNumbers = (ArrayList<NewFamilyNumData>) LoveSdk.getLoveSdk().newFamilyNumberMap.get(wearer.imei);
                if (receivedNumbers == null) {
                    receivedNumbers = new ArrayList<>();
                }
                originalCount = receivedNumbers.size();
                originalNumbers.clear();
                for (NewFamilyNumData data : receivedNumbers) {
                    originalNumbers.add(data);
                }
                familyNumbers = receivedNumbers;
                view.updateAdapterInfo(receivedNumbers);
            } else if (action.equals("com.teldalia.kt.newfamilynumberset")) {
                // A set reply always closes the dialog opened by saveFamilyNumbers before checking
                // the status.
                view.notifyDismissDialog();
                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                // On "0", the view goes back and shows the server message, falling back to the
                // default success text. Otherwise it shows the offline warning with the wearer's
                // name when Utils.isNotOnLine matches, or else the non-empty server message. An
                // empty message on failure shows nothing.
                if ("0".equals(status)) {
                    view.notifyToBack();
                    if (TextUtils.isEmpty(msg)) {
                        msg = context.getString(R.string.setting_success);
                    }
                    view.notifyToast(msg);
                } else {
                    if (Utils.isNotOnLine(status)) {
                        String warning = String.format(context.getString(R.string.not_online), wearer.getWearerName());
                        view.notifyToast(warning);
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            view.notifyToast(msg);
                        }
                    }
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teldalia.kt.newfamilynumberquery");
        intentFilter.addAction("com.teldalia.kt.newfamilynumberpush");
        intentFilter.addAction("com.teldalia.kt.newfamilynumberset");
        this.context.registerReceiver(this.receiver, intentFilter);
    }

    public void requestFamilyNumbers() {
        // This reads the currentWearer field directly. With no wearer, no query is sent and no
        // dialog is shown.
        this.wearer = LoveSdk.getLoveSdk().currentWearer;
        if (this.wearer != null) {
            SocketManager.addNewFamilyNumbersQueryPkg(this.wearer.imei);
            this.view.notifyShowDialog(this.context.getString(R.string.setting));
        }
    }

    /**
     * The limit is 60 entries. Below it, the picker opens with the current size as the new
     * position and the last valid index of the image table chosen by Utils.isODM. At the limit, a
     * hint toast is shown instead.
     */
    public void showPicPicker() {
        if (this.familyNumbers.size() < 60) {
            if (Utils.isODM) {
                this.view.notifyIntent(familyNumbers.size(), RelationData.imageId1.length - 1);
            } else {
                this.view.notifyIntent(familyNumbers.size(), RelationData.newFNImageId.length - 1);
            }
        } else {
            this.view.notifyToast(this.context.getString(R.string.set_familynum_hint));
        }
    }

    /**
     * Position below the size replaces an entry, and position equal to the size appends. For
     * example, with two entries, position 0 keeps two, position 2 makes three, and position 4 is
     * ignored without a view update. Missing extras read as 0 or null.
     */
    public void applyEditedNumber(Intent intent) {
        int picId = intent.getExtras().getInt("picId");
        int pos = intent.getExtras().getInt("position");
        String name = intent.getExtras().getString("name");
        String mobile = intent.getExtras().getString("mobile");

        if (pos < familyNumbers.size()) {
            familyNumbers.remove(pos);
        }

        if (pos <= familyNumbers.size()) {
            NewFamilyNumData data = new NewFamilyNumData(pos, mobile, picId, name);
            familyNumbers.add(pos, data);
            this.view.updateAdapterInfo(familyNumbers);
        }
    }

    /**
     * Sizes are compared first. With equal sizes, each current entry's name must appear in the
     * snapshot, and every snapshot entry with that name must share its mobile and picId. Matching
     * is by name, so moving entries around without other edits returns false.
     */
    public boolean isModified() {
        boolean changed = false;

        if (this.familyNumbers.size() > this.originalCount) {
            changed = true;
        } else if (this.familyNumbers.size() < this.originalCount) {
            changed = true;
        } else {
            for (int i = 0; i < this.familyNumbers.size(); i++) {
                if (!hasName(this.familyNumbers.get(i).name)) {
                    changed = true;
                    break;
                }
                Iterator<NewFamilyNumData> iterator = this.originalNumbers.iterator();
                while (iterator.hasNext()) {
                    NewFamilyNumData data = iterator.next();
                    if (this.familyNumbers.get(i).name.equals(data.name)) {
                        if (this.familyNumbers.get(i).mobile.equals(data.mobile) == false
                                || this.familyNumbers.get(i).picId != data.picId) {
                            changed = true;
                            break;
                        }
                    }
                }

                if (changed == true) {
                    break;
                }
            }
        }

        return changed;
    }

    /**
     * A linear scan of the loaded snapshot with exact, case-sensitive equality. It returns false
     * when the snapshot is empty.
     */
    public boolean hasName(String paramString) {
        boolean isExist = false;
        Iterator<NewFamilyNumData> iterator = this.originalNumbers.iterator();
        while (true) {
            if (iterator.hasNext()) {
                NewFamilyNumData localNewFamilyNumData = iterator.next();
                if (localNewFamilyNumData.name.equals(paramString)) {
                    isExist = true;
                    break;
                }
            } else {
                break;
            }
        }
        return isExist;
    }

    /**
     * An entry with picId above 5 and an empty name blocks the save. The hint names its 1-based
     * position, so the fourth entry reports 4.
     */
    public void saveFamilyNumbers() {
        for (int i = 0; i < this.familyNumbers.size(); i++) {
            if (this.familyNumbers.get(i).picId > 5 &&
                    TextUtils.isEmpty(this.familyNumbers.get(i).name)) {
                this.view.notifyToast(
                        String.format(
                                this.context.getString(R.string.set_familynum_hint5),
                                i + 1));
                return;
            }
        }

        // Any exception from building or sending the package is caught, and the progress dialog is
        // then shown whether the send succeeded or not.
        try {
            SocketManager.addNewFamilyNumbersSetPkg(wearer.imei, familyNumbers);
        } catch (Exception e) {
        }
        this.view.notifyShowDialog(this.context.getString(R.string.setting));
    }

    /**
     * Throws if picId is not a valid index into relations_array2.
     */
    public String getRelationName(int i) {
        return relationArray[(this.familyNumbers.get(i)).picId];
    }

    public int getPicId(int i) {
        return (this.familyNumbers.get(i)).picId;
    }

    /**
     * Unregisters the receiver and clears context and view. No other method may be called
     * afterwards.
     */
    public void release() {
        this.context.unregisterReceiver(this.receiver);
        this.context = null;
        this.view = null;
    }
}
