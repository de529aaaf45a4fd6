/*
 * Backs a screen that edits one entry of a family-number list passed in a Bundle, tracking its
 * name, mobile and picture slot. Slots below 6 are fixed relations whose name comes from a string
 * array; higher slots take a custom name. loadState must run first: it records the original values
 * that hasChanges compares, loads relationNames and builds the slot colour table used by getColor
 * and selectPicId. save checks the input against the other entries and, if every check passes,
 * hands back an Intent with the result.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.inf.INewFamilyNumEditing2View;
import com.teldalia.kt.utils.RegExp;

import java.util.ArrayList;
import java.util.List;

public class NewFamilyNumEditing2Presenter {
    private Context context;
    private INewFamilyNumEditing2View view;

    private String name;
    private String mobile;

    /**
     * Slot 8, a custom-name slot, is used when the Bundle gives no picId.
     */
    private int picId = 8;
    /**
     * Index of the entry being edited; the duplicate checks skip this index so an entry never
     * clashes with itself.
     */
    private int position;
    /**
     * Cap on the length sent with a custom name: a trimmed length over 4 is sent as 4, so
     * "Grandma" gives 4 and "Ann" gives 3.
     */
    private static int nameL = 4;

    public List<NewFamilyNumData> newFamilyList = new ArrayList<>();
    private String[] relationNames;

    private String originalName;
    private String originalMobile;
    private int originalPicId;

    /**
     * Maps each slot index to a colour resource id; getColor returns 0 for a slot that was never
     * filled.
     */
    private SparseIntArray colors;

    public NewFamilyNumEditing2Presenter(Context mContext, INewFamilyNumEditing2View mView) {
        this.context = mContext;
        this.view = mView;
    }

    @SuppressWarnings("unchecked")
    public void loadState(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
            if (bundle.containsKey("picId")) {
                picId = bundle.getInt("picId");
            }
            if (bundle.containsKey("name")) {
                name = bundle.getString("name");
            }
            if (bundle.containsKey("mobile")) {
                mobile = bundle.getString("mobile");
            }
            if (bundle.containsKey("newFamilyList")) {
                // Replaces the default empty list; the duplicate checks call equals on each
                // entry's name and mobile.
                newFamilyList = bundle.getParcelableArrayList("newFamilyList");
            }
        }

        // The snapshot is taken after the Bundle is read, so hasChanges compares against the
        // loaded values or the defaults.
        originalPicId = picId;
        originalName = name;
        originalMobile = mobile;

        relationNames = context.getResources().getStringArray(R.array.relations_array2);

        if (name != null) {
            // A fixed slot shows its relation name from the array instead of the stored name.
            if (picId < 6)
                view.notifyEditFamilyName3Property(relationNames[picId]);
            else
                view.notifyEditFamilyName4Property(name, (name.trim().length() > nameL ? nameL : name.trim().length()));
        }

        if (mobile != null)
            view.notifyEditFamilyNum2Property(mobile, mobile.trim().length());

        colors = new SparseIntArray();
        // Nine slots are coloured, the selected one highlighted and the others gray.
        // SparseIntArray.append acts as put for keys not above the largest, so later calls
        // overwrite these.
        for (int i = 0; i < 9; i++) {
            if (picId == i) {
                colors.append(i, R.color.color_relation_select);
            } else {
                colors.append(i, R.color.color_gray_line);
            }

        }

    }

    /**
     * A fixed relation that another entry already uses is refused and nothing changes. A custom id
     * reads name, a null name counting as empty.
     */
    public void selectPicId(int picId, int len) {
        if (picId < 6 && isRelationNameTaken(picId))
            return;

        // Only slots 0 to len-1 are recoloured, and slots at or past len keep their old colour.
        // For example, picId 2 with len 9 highlights slot 2 and grays the other eight.
        for (int i = 0; i < len; i++) {
            if (picId == i) {
                colors.append(i, R.color.color_relation_select);
            } else {
                colors.append(i, R.color.color_gray_line);
            }
        }
        // The slot is stored only after the duplicate check above has passed.
        this.picId = picId;
        String current = name == null ? "" : name;
        if (picId < 6)
            view.notifyEditFamilyName3Property(relationNames[picId]);
        else
            view.notifyEditFamilyName4Property(current, (current.trim().length() > nameL ? nameL : current.trim().length()));

        view.updateImgAdapter();
    }

    public void save(String name, String mobile) {
        this.name = name;
        this.mobile = mobile;
        // The checks run in order and only the first failure is toasted, so mobile "5" passes the
        // empty check and then fails the length check.
        if (this.name == "" || this.name.length() <= 0) {
            view.notifyToast(context.getString(R.string.set_familynum_new_name_hint));
        } else if (!RegExp.StringEditRegExp(this.name.trim())) {
            view.notifyToast(context.getString(R.string.position_editname_hint));
        } else if (this.mobile == "" || this.mobile.length() <= 0) {
            view.notifyToast(context.getString(R.string.set_familynum_new_num_hint));
        } else if (this.mobile.length() < 2) {
            view.notifyToast(context.getString(R.string.set_familynum_new_num_hint));
        } else if (isNameTaken(this.name)) {
            view.notifyToast(context.getString(R.string.set_familynum_new_name_hint2));
        } else if (isMobileTaken(this.mobile)) {
            view.notifyToast(context.getString(R.string.set_familynum_new_num_hint2));
        } else {
            // The result carries the edited name and mobile together with position and picId.
            Intent intent = new Intent();
            intent.putExtra("name", this.name);
            intent.putExtra("mobile", this.mobile);
            intent.putExtra("position", position);
            intent.putExtra("picId", picId);
            view.notifyToBack(intent);
        }
    }

    private boolean isMobileTaken(String mobile) {
        boolean b = false;

        for (int i = 0; i < newFamilyList.size(); i++) {
            // With entries 0: "111" and 1: "222", position 1 and mobile "222" are not taken
            // because index 1 is skipped; with position 0 they are taken.
            if (newFamilyList.get(i).mobile.equals(mobile) && position != i) {
                b = true;
                break;
            }
        }
        return b;
    }

    public boolean isRelationNameTaken(int picId) {
        boolean b = false;
        // Compares this slot's relation name with the other entries' names, so a custom entry
        // named like the relation also blocks it.
        String name = relationNames[picId];
        for (int i = 0; i < newFamilyList.size(); i++) {
            if (newFamilyList.get(i).name.equals(name) && position != i) {
                b = true;
                break;
            }
        }
        return b;
    }

    public boolean isNameTaken(String name) {
        boolean b = false;
        for (int i = 0; i < newFamilyList.size(); i++) {
            if (newFamilyList.get(i).name.equals(name) && position != i) {
                b = true;
                break;
            }
        }
        return b;
    }

    public int getColor(int position) {
        // Requires loadState to have built colors.
        return colors.get(position);
    }

    /**
     * Also stores the given values. A missing original name or mobile counts as empty.
     */
    public boolean hasChanges(String name, String mobile) {
        // A change of picId alone also counts: the same name and mobile with slot 3 in place of 8
        // returns true.
        this.name = name;
        this.mobile = mobile;
        return !(originalName == null ? "" : originalName).equals(this.name)
                || !(originalMobile == null ? "" : originalMobile).equals(this.mobile) || (originalPicId != picId);
    }

    public void release() {
        // After release, any method that reaches the context or the view dereferences null, so
        // none may be called.
        context = null;
        view = null;
    }
}
