/*
 * Drives the screen that edits one family-number entry: its relation avatar, name and mobile.
 * restoreState reads the entry's index, avatar id, name, mobile and the list of all entries from a
 * Bundle, and keeps the values the screen opened with. It fills the view's name and mobile fields
 * and builds a map from avatar index to color that marks the chosen avatar. selectPicture switches
 * avatars: indices below 6 carry a fixed relation name, and one that another entry already uses is
 * refused, while higher indices let the user type a name. confirmAndSave validates and returns the
 * result through the view, and hasChanged compares the input with the opening values. restoreState
 * must run first, because it loads relationNames and colorStates, which selectPicture, getColor
 * and isRelationNameTaken read.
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

public class FamilyNumOperatePresenter implements BasePresenter {

    private Context context;
    private IFamilyNumOperateView view;


    /**
     * Index of the edited entry in familyList; each duplicate check skips this index so an entry
     * never clashes with itself.
     */
    private int position;
    /**
     * Avatar index: 0 to 5 take their name from relationNames, 6 and up use a typed name; 8 is
     * kept when the Bundle has no picId.
     */
    private int picId = 8;
    private String inputName;
    private String inputMobile;

    /**
     * Captured once at the end of restoreState and only read by hasChanged.
     */
    private String originalName;
    private String originalMobile;
    private int originalPicId;

    /**
     * Avatar index to color resource id; the selected index holds color_relation_select and the
     * others color_gray_line.
     */
    private SparseIntArray colorStates;
    private String[] relationNames;

    public List<NewFamilyNumData> familyList = new ArrayList<>();

    /**
     * Cap on the trimmed name length that is passed to the view together with the name.
     */
    private static int nameL = 4;

    public FamilyNumOperatePresenter(Context context, IFamilyNumOperateView view) {
        this.context = context;
        this.view = view;
    }

    public void restoreState(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("position")){
                this.position = savedInstanceState.getInt("position");
            }
            if(savedInstanceState.containsKey("picId")) {
                this.picId = savedInstanceState.getInt("picId");
            }
            if(savedInstanceState.containsKey("name")){
                this.inputName = savedInstanceState.getString("name");
            }
            if(savedInstanceState.containsKey("mobile")) {
                this.inputMobile = savedInstanceState.getString("mobile");
            }
            if(savedInstanceState.containsKey("newFamilyList")) {
                this.familyList = savedInstanceState.getParcelableArrayList("newFamilyList");
            }
        }

        // Taken after the restore, so with no Bundle the originals are null names and picId 8.
        this.originalPicId = picId;
        this.originalName = inputName;
        this.originalMobile = inputMobile;

        relationNames = context.getResources().getStringArray(R.array.relations_array2);

        if(inputName != null) {
            // Example: picId 2 shows relationNames[2]; picId 7 with name "  Grandma  " trims to 7
            // characters, capped to 4.
            if(picId < 6) {
                view.notifyEditFamilyName3Property(relationNames[picId]);
            }else {
                view.notifyEditFamilyName4Property(inputName, inputName.trim().length() > nameL ? nameL : inputName.trim().length());
            }
        }

        if(inputMobile != null) {
            view.notifyEditFamilyNum2Property(inputMobile, inputMobile.trim().length());
        }

        colorStates = new SparseIntArray();
        // Nine slots are filled here, while selectPicture rewrites as many slots as the caller's
        // size.
        for(int i=0; i<9; i++) {
            if(picId == i) {
                colorStates.append(i, R.color.color_relation_select);
            }else {
                colorStates.append(i, R.color.color_gray_line);
            }
        }
    }

    public void selectPicture(int position, int size){
        // A relation avatar whose name another entry holds is ignored outright: no color, picId or
        // view change and no adapter refresh.
        if(position < 6) {
            if(isRelationNameTaken(position)) {
                return;
            }
        }
        // append on a key already present acts like put, so the colors are rewritten in place.
        for(int i=0; i<size; i++) {
            if(position == i) {
                colorStates.append(i, R.color.color_relation_select);
            }else {
                colorStates.append(i, R.color.color_gray_line);
            }
        }
        picId = position;
        if(picId < 6) {
            view.notifyEditFamilyName3Property(relationNames[picId]);
        }else {
            // inputName stays null until a name is restored or confirmed; the field is then
            // unlocked empty, as for a new number opened with an empty name.
            String name = inputName == null ? "" : inputName;
            view.notifyEditFamilyName4Property(name, name.trim().length() > nameL ? nameL : name.trim().length());
        }
        view.updateImgAdapter();
    }

    /**
     * Checks run in order: empty name, name pattern on the trimmed name, empty mobile, mobile
     * shorter than 2 characters, duplicate name, duplicate mobile. The first failure shows one
     * toast; only when all pass does the view get an Intent with name, mobile, position and picId.
     */
    public void confirmAndSave(String inputName, String inputMobile){
        this.inputName = inputName;
        this.inputMobile = inputMobile;
        if (this.inputName == "" || this.inputName.length() <= 0) {
            view.notifyToast(context.getString(R.string.set_familynum_new_name_hint));
        } else if (!RegExp.StringEditRegExp(this.inputName.trim())) {
            view.notifyToast(context.getString(R.string.position_editname_hint));
        } else if (this.inputMobile == "" ||  this.inputMobile.length() <= 0) {
            view.notifyToast(context.getString(R.string.set_familynum_new_num_hint));
        } else if(this.inputMobile.length() < 2){
            view.notifyToast(context.getString(R.string.set_familynum_new_num_hint));
        } else if (isNameTaken(this.inputName)) {
            view.notifyToast(context.getString(R.string.set_familynum_new_name_hint2));
        } else if (isMobileTaken(this.inputMobile)) {
            view.notifyToast(context.getString(R.string.set_familynum_new_num_hint2));
        } else {
            Intent intent = new Intent();
            intent.putExtra("name", this.inputName);
            intent.putExtra("mobile", this.inputMobile);
            intent.putExtra("position", position);
            intent.putExtra("picId", picId);
            view.notifyToBack(intent);
        }
    }

    /**
     * Exact string match on the untrimmed mobile against every entry except the edited one.
     */
    private boolean isMobileTaken(String mobile){
        boolean isTaken = false;
        for(int i=0; i<familyList.size(); i++) {
            String orginalMobile = familyList.get(i).mobile;
            if(orginalMobile.equals(mobile) && position!=i) {
                isTaken = true;
                break;
            }
        }
        return isTaken;
    }

    /**
     * 是否已由头像选择赋过值
     */
    public boolean isRelationNameTaken(int position){
        boolean isTaken = false;
        // position must be a valid relationNames index, which selectPicture guarantees by calling
        // this only for values below 6.
        String  orginalName = relationNames[position];
        for(int i=0; i<familyList.size(); i++) {
            String name = familyList.get(i).name;
            if(name.equals(orginalName) && this.position!=i) {
                isTaken = true;
                break;
            }
        }
        return isTaken;
    }

    /**
     * 名字是否相同
     */
    public boolean isNameTaken(String name) {
        boolean isTaken = false;
        for(int i=0; i<familyList.size(); i++) {
            String orginalName = familyList.get(i).name;
            // Exact, untrimmed comparison, so "Mom" and "Mom " count as different names.
            if(orginalName.equals(name) && this.position!=i) {
                isTaken = true;
                break;
            }
        }
        return isTaken;
    }

    public int getColor(int position){
        // An index never written returns 0 rather than a color id.
        return colorStates.get(position);
    }

    @Override
    public void load() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void stop() {
        // Both references are dropped, and most methods here use them, so the presenter is not
        // usable after stop.
        context = null;
        view = null;
    }

    /**
     * Stores the new input as a side effect; an original name or mobile that was never restored
     * counts as empty.
     */
    public boolean hasChanged(String inputName, String inputMobile){
        this.inputName = inputName;
        this.inputMobile = inputMobile;

        // Example: an original null and an input "" compare equal, so an untouched new entry
        // reports no change.
        if(!(originalName == null ? "" : originalName).equals(this.inputName)) {
            return true;
        }
        if(!(originalMobile == null ? "" : originalMobile).equals(this.inputMobile)) {
            return true;
        }
        // picId only moves through selectPicture, so this catches an avatar change even when the
        // text is unchanged.
        if(originalPicId != picId) {
            return true;
        }
        return false;
    }
}
