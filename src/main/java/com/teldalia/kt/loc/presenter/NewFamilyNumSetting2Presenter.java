/*
 * Shows and edits a wearer's family-number list. requestFamilyNumbers records the current wearer
 * and sends a query through SocketManager. A receiver registered in the constructor then handles
 * query results, server pushes and replies to a save. Query and push both load the wearer's list
 * from the LoveSdk map into familyNumbers and copy its entries into a snapshot that isModified
 * compares against. applyEditedNumber feeds in edits, saveFamilyNumbers checks and sends the whole
 * list, and release unregisters the receiver. requestFamilyNumbers has to run before any broadcast
 * arrives, because the receiver reads the wearer's imei.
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
import com.teldalia.kt.loc.inf.INewFamilyNumSetting2View;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewFamilyNumSetting2Presenter {
    private Context context;
    private INewFamilyNumSetting2View view;
    private Wearer wearer;

    private int originalCount = 0;

    /**
     * This field is static, so every instance shares it and each constructor reloads it.
     * getRelationName indexes it by picId.
     */
    private static String[] relationArray;

    public ArrayList<NewFamilyNumData> familyNumbers = new ArrayList<>();
    private ArrayList<NewFamilyNumData> cachedNumbers = new ArrayList<>();
    /**
     * The snapshot holds the same objects as familyNumbers. applyEditedNumber inserts a new object
     * rather than changing an existing one, so the old values stay here for isModified to compare.
     */
    private List<NewFamilyNumData> originalNumbers = new ArrayList<>();

    public NewFamilyNumSetting2Presenter(Context paramContext, INewFamilyNumSetting2View paramNewFamilyNumSetting2View) {
        this.context = paramContext;
        this.view = paramNewFamilyNumSetting2View;
        relationArray = this.context.getResources().getStringArray(R.array.relations_array2);
        registerReceiver();
    }

    /**
     * Any exception thrown while one of the three actions is handled is caught at the end, and
     * that broadcast is then dropped.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            try {
                if (action.equals("com.teldalia.kt.newfamilynumberquery")) {
                    // The list held from the last round is emptied before the field is pointed at
                    // the map's current list for this imei.
                    if (cachedNumbers != null) {
                        cachedNumbers.clear();
                    } else {
                        cachedNumbers = new ArrayList<>();
                    }
                    cachedNumbers = (ArrayList<NewFamilyNumData>) LoveSdk.getLoveSdk().newFamilyNumberMap.get(wearer.imei);
                    // With no entry in the map, the list starts empty, and the snapshot and
                    // originalCount are reset to match it.
                    if (cachedNumbers == null) {
                        cachedNumbers = new ArrayList<>();
                    }
                    originalCount = cachedNumbers.size();
                    originalNumbers.clear();
                    for (NewFamilyNumData data : cachedNumbers) {
                        originalNumbers.add(data);
                    }
                    familyNumbers = cachedNumbers;
                    // A query answers requestFamilyNumbers, so the progress dialog that method
                    // opened is closed and a new adapter is built.
                    view.notifyDismissDialog();
                    view.notifyCreateAdapter(cachedNumbers);
                } else if (action.equals("com.teldalia.kt.newfamilynumberpush")) {
                    intent.getStringExtra("msg");

                    if (cachedNumbers != null) {
                        cachedNumbers.clear();
                    } else {
                        cachedNumbers = new ArrayList<>();
                    }
                    cachedNumbers = (ArrayList<NewFamilyNumData>) LoveSdk.getLoveSdk().newFamilyNumberMap.get(wearer.imei);
                    if (cachedNumbers == null) {
                        cachedNumbers = new ArrayList<>();
                    }
                    originalCount = cachedNumbers.size();
                    originalNumbers.clear();
                    for (NewFamilyNumData data : cachedNumbers) {
                        originalNumbers.add(data);
                    }
                    familyNumbers = cachedNumbers;
                    // A push is not a reply to a request, so no dialog is closed and the existing
                    // adapter is only refreshed.
                    view.updateAdapterInfo(cachedNumbers);
                } else if (action.equals("com.teldalia.kt.newfamilynumberset")) {
                    view.notifyDismissDialog();

                    String status = intent.getStringExtra("status");
                    String msg = intent.getStringExtra("msg");
                    // Status "0" means success: the view goes back and shows the server message,
                    // or the default success text when the message is empty. For any other status,
                    // the wearer-named offline warning is shown when Utils.isNotOnLine accepts it.
                    // Otherwise the server message is shown only if it is non-empty.
                    if ("0".equals(status)) {
                        view.notifyToBack();
                        if (TextUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.setting_success);
                        }
                        view.notifyToast(msg);
                    } else {
                        if (Utils.isNotOnLine(status)) {
                            String warning = String.format(context.getString(R.string.not_online),
                                    wearer.getWearerName());
                            view.notifyToast(warning);
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                view.notifyToast(msg);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getCause();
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

    /**
     * When there is no current wearer, nothing is sent and no dialog opens.
     */
    public void requestFamilyNumbers() {
        this.wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if (this.wearer != null) {
            SocketManager.addNewFamilyNumbersQueryPkg(this.wearer.imei);
            this.view.notifyShowDialog(this.context.getString(R.string.setting));
        }
    }

    /**
     * Searches the snapshot for an exact name match, not the current edits. An empty snapshot
     * gives false.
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
     * Every entry with a picId above 5 needs a name. The first one without a name stops the save
     * and shows the hint with its 1-based position, so index 2 with picId 7 and an empty name
     * reports 3. The list is sent only when all entries pass and a wearer is set.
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

        if (wearer != null) {
            SocketManager.addNewFamilyNumbersSetPkg(wearer.imei, familyNumbers);
            this.view.notifyShowDialog(this.context.getString(R.string.setting));
        }
    }

    /**
     * A size different from originalCount counts as a change. With equal sizes, each current name
     * must be in the snapshot, and each snapshot entry with that name must match its mobile and
     * picId. Entries are matched by name, not position, so a reorder alone gives false. Example:
     * snapshot [A, 111, pic 1] against current [A, 222, pic 1] gives true because the mobile
     * differs.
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
                    if (familyNumbers.get(i).name.equals(data.name)) {
                        if (familyNumbers.get(i).mobile.equals(data.mobile) == false
                                || familyNumbers.get(i).picId != data.picId) {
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
     * A position inside the list replaces that entry, and a position equal to the size appends.
     * With three entries, position 1 still leaves three, position 3 makes four, and position 5
     * changes nothing and skips the view update. Missing int extras read as 0.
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
     * Allows at most 60 entries. Below that, the view gets the current size as the new entry's
     * position and the highest index of the image table that Utils.isODM selects.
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

    public String getRelationName(int i) {
        return relationArray[(this.familyNumbers.get(i)).picId];
    }

    public int getPicId(int i) {
        return (this.familyNumbers.get(i)).picId;
    }

    /**
     * Call this last. Context and view become null, and a second call would try to unregister a
     * receiver that is no longer registered, which Android rejects.
     */
    public void release() {
        this.context.unregisterReceiver(this.receiver);
        this.context = null;
        this.view = null;
    }
}
