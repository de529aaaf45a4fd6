/*
 * Drives a screen that edits one family-number entry taken from a Bundle, along with the other
 * entries it must not clash with. Slots 0 to 5 stand for fixed relations named from a string
 * array, and slots 6 and up keep a typed name. loadState comes first: it stores the original
 * values for hasChanges, reads relationNames and fills the colour table used by getColor and
 * selectPicId. save runs a chain of checks and, once they all pass, returns the edited entry to
 * the view in an Intent.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.inf.INewFamilyNumEditingView;
import com.teldalia.kt.utils.RegExp;

import java.util.ArrayList;
import java.util.List;

public class NewFamilyNumEditingPresenter {
    private Context context;
    private INewFamilyNumEditingView view;

    private String name;
    private String mobile;

    /**
     * Without a picId in the Bundle the entry starts on slot 8, a custom-name slot.
     */
    private int picId = 8;
    /**
     * Index of the edited entry within newFamilyList; every duplicate check skips it.
     */
    private int position;
    /**
     * Length cap for custom names: a trimmed name of 6 characters is reported as 4, and one of 2
     * characters as 2.
     */
    private static int nameL = 4;

    public List<NewFamilyNumData> newFamilyList = new ArrayList<>();
    private String[] relationNames;

    private String originalName;
    private String originalMobile;
    private int originalPicId;

    /**
     * Slot-to-colour-resource map; any slot not present reads as 0 through getColor.
     */
    private SparseIntArray colors;

    public NewFamilyNumEditingPresenter(Context mContext, INewFamilyNumEditingView mView) {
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
                // Overrides the empty default; the duplicate checks call equals on each entry's
                // name and mobile.
                newFamilyList = bundle.getParcelableArrayList("newFamilyList");
            }
        }

        // Originals are captured only after every Bundle key has been applied.
        originalPicId = picId;
        originalName = name;
        originalMobile = mobile;

        relationNames = context.getResources().getStringArray(R.array.relations_array2);

        if (name != null) {
            // Slots below 6 display the relation string for the slot rather than the saved name.
            if (picId < 6)
                view.notifyEditFamilyName3Property(relationNames[picId]);
            else
                view.notifyEditFamilyName4Property(name, (name.trim().length() > nameL ? nameL : name.trim().length()));
        }

        if (mobile != null)
            view.notifyEditFamilyNum2Property(mobile, mobile.trim().length());

        colors = new SparseIntArray();
        // Colours slots 0 to 8, with 0 for every slot that is not selected, the same value
        // getColor returns for a slot never filled.
        for (int i = 0; i < 9; i++) {
            if (picId == i) {
                colors.append(i, R.color.color_relation_select);
            } else {
                colors.append(i, 0);
            }
        }
    }

    /**
     * A fixed relation name already used by another entry blocks the change. The custom branch
     * treats a null name as empty.
     */
    public void selectPicId(int picId, int len) {
        if (picId < 6) {
            // Blocks the switch when another entry already carries this relation's name, and then
            // nothing changes.
            if (isNameTaken(relationNames[picId])) {
                return;
            }
        }

        // Recolours only slots 0 to len-1; with picId 7 and len 9, slot 7 gets the highlight and
        // the other eight get 0.
        for (int i = 0; i < len; i++) {
            if (picId == i) {
                colors.append(i, R.color.color_relation_select);
            } else {
                colors.append(i, 0);
            }
        }
        // picId changes only after the duplicate check has passed.
        this.picId = picId;
        if (picId < 6)
            view.notifyEditFamilyName3Property(relationNames[picId]);
        else {
            String n = name == null ? "" : name;
            view.notifyEditFamilyName4Property(n, (n.trim().length() > nameL ? nameL : n.trim().length()));
        }

        view.updateImgAdapter();
    }

    public void save(String name, String mobile) {
        this.name = name;
        this.mobile = mobile;
        // Only the first failing check is toasted. A name that passes RegExp and a two-character
        // mobile move on to the duplicate checks.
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
            Intent intent = new Intent();
            intent.putExtra("name", this.name);
            intent.putExtra("mobile", this.mobile);
            intent.putExtra("position", position);
            intent.putExtra("picId", picId);
            view.notifyToBack(intent);
        }
    }

    private boolean isNameTaken(String name) {
        boolean b = false;
        for (int i = 0; i < newFamilyList.size(); i++) {
            // Suppose entries "Dad" at 0 and "Mom" at 1: editing position 0 with name "Dad" is
            // allowed, but position 1 with "Dad" is refused.
            if (newFamilyList.get(i).name.equals(name) && position != i) {
                b = true;
                break;
            }
        }
        return b;
    }

    public boolean isRelationNameTaken(int picId) {
        boolean b = false;
        // Reads the slot's relation string and searches the other entries for it; picId must index
        // relationNames.
        String name = relationNames[picId];
        for (int i = 0; i < newFamilyList.size(); i++) {
            if (newFamilyList.get(i).name.equals(name) && position != i) {
                b = true;
                break;
            }
        }
        return b;
    }

    private boolean isMobileTaken(String mobile) {
        boolean b = false;

        for (int i = 0; i < newFamilyList.size(); i++) {
            // Mobiles must match exactly, so "222" and " 222" count as different numbers.
            if (newFamilyList.get(i).mobile.equals(mobile) && position != i) {
                b = true;
                break;
            }
        }
        return b;
    }

    public int getColor(int position) {
        // Returns the stored colour resource id; loadState must already have built colors.
        return colors.get(position);
    }

    /**
     * Stores the new values as a side effect. A null original name or mobile counts as empty.
     */
    public boolean hasChanges(String name, String mobile) {
        // Comparing picId as well means switching from slot 8 to slot 2 alone returns true even
        // when the text is unchanged.
        this.name = name;
        this.mobile = mobile;
        return !(originalName == null ? "" : originalName).equals(this.name)
                || !(originalMobile == null ? "" : originalMobile).equals(this.mobile)
                || (originalPicId != picId);
    }

    public void release() {
        // Once this has run, calls that toast, notify or read resources dereference null.
        context = null;
        view = null;
    }
}
