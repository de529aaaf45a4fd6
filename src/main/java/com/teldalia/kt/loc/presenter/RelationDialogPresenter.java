/*
 * Drives a relation-picking dialog. init reads the starting photo index and any custom name from a
 * bundle, then builds a position-to-label map from relations_array2 and a position-to-colour map
 * that marks the selected cell. selectRelation rejects a position below 6 whose slot the SDK's
 * relationship string marks as taken. Otherwise it recolours the cells, and for positions above 5
 * it asks the view to open a name editor. saveCustomName and cancelEditName rebuild the label map,
 * and back packs the chosen index and name into an Intent for the view. init must run first,
 * because every other method reads the arrays it fills.
 */
package com.teldalia.kt.loc.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IRelationDialogView;

import java.util.HashMap;
import java.util.Map;

public class RelationDialogPresenter {
    private IRelationDialogView view;
    private Context context;

    /**
     * Starts at 8, the last of the nine cells init colours, unless the bundle supplies
     * "photoIndex".
     */
    private int photoIndex = 8;

    private String[] relationArray;
    private String customName;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> relationLabels = new HashMap<>();

    private SparseIntArray selectColors;

    private String selectedName;

    /**
     * The index the dialog opened with: isRelationTaken always lets it through, and label rebuilds
     * put the opening custom name back at it. Being static, it holds the value from the most
     * recent init across all instances.
     */
    private static int savedPhotoIndex;


    public RelationDialogPresenter(Context context, IRelationDialogView view){
        this.context = context;
        this.view = view;
    }

    public void init(Bundle bundle){

        if (bundle != null) {
            if (bundle.containsKey("photoIndex")) {
                photoIndex = bundle.getInt("photoIndex");
            }

            if (bundle.containsKey("name")) {
                customName = bundle.getString("name");
            }
        }

        relationArray = context.getResources().getStringArray(R.array.relations_array2);
        for (int i = 0; i < relationArray.length; i++) {
            relationLabels.put(i, relationArray[i]);
        }

        // The opening custom name replaces the stock label at the starting index, so the dialog
        // shows the current name instead.
        if (customName != null && customName != "") {
            relationLabels.put(photoIndex, customName);
        }

        selectColors = new SparseIntArray();
        // Only the cell equal to photoIndex gets the select colour; with photoIndex 2, key 2 is
        // selected and keys 0, 1 and 3 to 8 are gray.
        for (int i = 0; i < 9; i++) {
            if (photoIndex == i) {
                selectColors.append(i, R.color.color_relation_select);
            } else {
                selectColors.append(i, R.color.color_gray_line);
            }
        }

        savedPhotoIndex = photoIndex;
    }

    public void selectRelation(int position, int count) {
        String familyNums = "";
        // Only positions 0 to 5 are checked against the SDK relationship string; positions 6 and
        // up skip the check and open the name dialog at the end.
        if(position < 6){
            if(LoveSdk.getLoveSdk().relationData!=null){
                familyNums = LoveSdk.getLoveSdk().relationData.relationship;
            }
            if (isRelationTaken(familyNums, position)) {
                view.notifyToast(context.getString(R.string.ac_relation_dialog_hint3));
                return;
            }
        }

        // append on an existing key replaces its colour, so the same map is rewritten in place for
        // count cells.
        for (int i = 0; i < count; i++) {
            if (position == i) {
                selectColors.append(i, R.color.color_relation_select);
            } else {
                selectColors.append(i, R.color.color_gray_line);
            }
        }

        photoIndex = position;
        // This is the stock label, not a custom one; saveCustomName overwrites it when the user
        // types a name.
        selectedName = relationArray[photoIndex];

        view.notifyAdapterDataChanged();

        if(position>5){
            showMyDialog(position);
        }
    }

    private void showMyDialog(int position){

        view.notifyShowMyDialog(position);
    }

    public SparseIntArray getSelectColors(){
        return selectColors;
    }

    public Map<Integer, String> getRelationLabels(){
        return relationLabels;
    }

    /**
     * A '1' at index in data marks that relation as taken; with data "010000", index 1 gives true
     * and index 2 gives false. Null or empty data means nothing is taken.
     */
    public boolean isRelationTaken(String data, int index){
        if (data == null || TextUtils.isEmpty(data))
            return false;

        // The relation the dialog opened with may always be reselected.
        if(savedPhotoIndex == index)
            return false;

        String word = data.charAt(index) + "";

        return word.equals("1") ? true : false;
    }

    public void back(){
        Intent result = new Intent();
        result.putExtra("photoIndex", photoIndex);

        // If nothing was picked or named this session, the stock label for the current index is
        // sent instead.
        if (selectedName != null && selectedName != "") {
            result.putExtra("name", selectedName);
        } else {
            selectedName = relationArray[photoIndex];
            result.putExtra("name", selectedName);
        }

        view.notifyToBack(result);
    }

    /**
     * A non-empty name closes the editor and rebuilds the labels from the stock array. The opening
     * custom name is reapplied at savedPhotoIndex and the new name is put at position last, so the
     * new name wins when both land on one index. An empty name leaves the editor open and shows a
     * hint.
     */
    public void saveCustomName(String name, int position){
        selectedName = name;

        if(selectedName.length() > 0&&selectedName != "" && selectedName != null){

            view.dismissEditNameDialog();

            relationLabels.clear();
            for (int i = 0; i < relationArray.length; i++) {
                Map<Integer, String> map = relationLabels;
                map.put(i, relationArray[i]);
            }

            if (customName != null && customName != "") {
                relationLabels.put(savedPhotoIndex, customName);
            }

            if (selectedName != null && selectedName != "") {
                relationLabels.put(position, selectedName);
            }

            view.notifyAdapterDataChanged();
        }else{

            view.notifyToast(context.getString(R.string.ac_relation_dialog_hint2));
        }
    }

    /**
     * Throws away the edit by restoring the stock labels plus the opening custom name;
     * selectedName and photoIndex keep what selectRelation set.
     */
    public void cancelEditName(){
        //刷新界面
        view.dismissEditNameDialog();


        relationLabels.clear();
        for (int i = 0; i < relationArray.length; i++) {
            relationLabels.put(i, relationArray[i]);
        }

        if (customName != null && customName != "") {
            relationLabels.put(savedPhotoIndex, customName);
        }

        view.notifyAdapterDataChanged();
    }

    /**
     * Clears both references, so no method that uses them may run after this.
     */
    public void destroy(){
        context = null;
        view = null;


    }

}
