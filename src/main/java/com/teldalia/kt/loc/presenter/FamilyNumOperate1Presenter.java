/*
 * Validates one family-number entry and returns its name, mobile, position and picId in an Intent.
 * restoreState must run first: it loads these values and the whole list from a Bundle, keeps the
 * originals for isChanged, and builds the icon colors. Icons 0–5 stand for fixed relation labels,
 * and a label already used by another entry cannot be selected. Icons from 6 up keep the typed
 * name. Duplicate checks skip the entry at position, so an entry never clashes with itself.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.inf.IFamilyNumOperateView;
import com.teldalia.kt.utils.RegExp;

import java.util.ArrayList;
import java.util.List;

public class FamilyNumOperate1Presenter implements BasePresenter {

    private Context context;
    private IFamilyNumOperateView view;


    private int position;
    /**
     * Used when the Bundle has no "picId"; 8 is the last of the nine slots restoreState colors.
     */
    private int picId = 8;
    private SparseIntArray colorMap;

    private String[] relations;

    /**
     * Snapshot taken at the end of restoreState; isChanged compares the current values with these.
     */
    private String originalName;
    private String originalMobile;
    private int originalPicId;

    public FamilyNumOperate1Presenter(Context context, IFamilyNumOperateView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void load() {

    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("position")) {
                position = savedInstanceState.getInt("position");
            }
            if (savedInstanceState.containsKey("picId")) {
                picId = savedInstanceState.getInt("picId");
            }
            if (savedInstanceState.containsKey("name")) {
                name = savedInstanceState.getString("name");
            }
            if (savedInstanceState.containsKey("mobile")) {
                mobile = savedInstanceState.getString("mobile");
            }

            if (savedInstanceState.containsKey("newFamilyList")) {
                familyList = savedInstanceState.getParcelableArrayList("newFamilyList");
            }

        }

        originalPicId = picId;
        originalName = name;
        originalMobile = mobile;

        relations = context.getResources().getStringArray(R.array.relations_array2);

        // For icons 0–5 the name field shows the relation label. Otherwise it shows the typed
        // name, with the trimmed length capped at nameL, e.g. a 7-character name gives 4.
        if (name != null) {

            if(picId<6){
                view.notifyEditFamilyName3Property(relations[picId]);
            }else{
                view.notifyEditFamilyName4Property(name,name.trim().length() > nameL ? nameL : name.trim().length());
            }
        }
        if (mobile != null) {
            view.notifyEditFamilyNum2Property(mobile,mobile.trim().length());
        }

        // Nine slots: the selected one gets the highlight resource and the rest 0; getColor also
        // returns 0 for keys never set.
        colorMap = new SparseIntArray();
        for (int i = 0; i < 9; i++) {
            if (picId == i) {
                colorMap.append(i, R.color.color_relation_select);
            } else {
                colorMap.append(i, 0);
            }
        }
    }

    public int getColor(int position) {
        return colorMap.get(position);
    }

    public void selectPic(int position, int itemCount) {

        // A click on a preset relation already used by another entry is ignored: neither the
        // colors nor picId change.
        if(position<6){
            boolean isTaken = isNameTaken(relations[position]);
            if(isTaken){
                return;
            }
        }

        // Recolors itemCount slots, so the caller's count decides how many keys exist; for a slot
        // from 6 up, name must already be non-null.
        for (int i = 0; i < itemCount; i++) {

            if (position == i) {
                colorMap.append(i, R.color.color_relation_select);
            } else {
                colorMap.append(i, 0);
            }
        }
        picId = position;

        if(picId<6){
            view.notifyEditFamilyName3Property(relations[picId]);
        }else{
            view.notifyEditFamilyName4Property(name,name.trim().length() > nameL ? nameL : name.trim().length());
        }

        view.updateImgAdapter();
    }

    /**
     * Shared cap on the name length passed to the view.
     */
    private static int nameL = 4;
    private String name;
    private String mobile;
    /**
     * Replaced wholesale by the "newFamilyList" from the Bundle; the duplicate checks scan it.
     */
    public List<NewFamilyNumData> familyList = new ArrayList<>();

    public void validateAndSubmit(String name, String mobile) {

        this.name = name;
        this.mobile = mobile;
        // The first failing check toasts and stops: empty name, RegExp rejection, empty or
        // under-2-character mobile, then a name or mobile used by another entry.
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

        boolean isTaken = false;
        for (int i = 0; i < familyList.size(); i++) {
            // Exact, case-sensitive match of the name as passed, against every entry except the
            // one at position.
            if (familyList.get(i).name.equals(name) && position != i) {
                isTaken = true;
                break;
            }
        }
        return isTaken;
    }

    public boolean isPicTaken(int position) {
        boolean isTaken = false;
        // position must be a valid index into relations; the label is matched the same way as in
        // isNameTaken.
        String name = relations[position];
        for (int i = 0; i < familyList.size(); i++) {
            if (familyList.get(i).name.equals(name) && this.position != i) {
                isTaken = true;
                break;
            }
        }
        return isTaken;
    }

    private boolean isMobileTaken(String mobile) {

        boolean isTaken = false;
        for (int i = 0; i < familyList.size(); i++) {
            if (familyList.get(i).mobile.equals(mobile) && position != i) {
                isTaken = true;
                break;
            }
        }
        return isTaken;
    }

    public boolean isChanged(String name, String mobile) {
        // Also stores the passed values, so later calls see them; a change of name, mobile or
        // picId counts.
        this.name = name;
        this.mobile = mobile;
        return !originalName.equals(this.name) || !originalMobile.equals(this.mobile) || originalPicId != picId;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        context = null;
        view = null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void refresh() {

    }
}
