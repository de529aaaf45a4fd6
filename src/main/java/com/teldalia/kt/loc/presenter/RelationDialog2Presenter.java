/*
 * Runs a dialog for picking a relation icon from a grid of nine, with a name for each cell.
 * restoreArguments builds the names from an array resource, puts a passed custom name at the
 * passed index and marks that index as selected. selectRelation moves the selection unless a cell
 * below 6 is already taken in LoveSdk's relationship string; cells above 5 open a naming dialog.
 * savedPhotoIndex is static, so every instance shares the index from the last restoreArguments.
 * confirmSelection returns the index and name through an Intent.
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
import com.teldalia.kt.loc.inf.IRelationDialog2View;

import java.util.HashMap;
import java.util.Map;

public class RelationDialog2Presenter {
	
	private Context context;
	
	private IRelationDialog2View view;
	
	/**
	 * Selected cell; it is 8 unless the bundle supplies one.
	 */
	private int photoIndex = 8;
	
	private String selectedName;
	
	private String customName;
	
	/**
	 * Stays set after this presenter is gone and is replaced by the next restoreArguments.
	 */
	private static int savedPhotoIndex;
	
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> nameMap = new HashMap<Integer, String>();
	
	private SparseIntArray colorStates;
	
	private String[] relationNames;
	
	public RelationDialog2Presenter(Context context,IRelationDialog2View view){
		this.context = context;
		this.view = view;
	}
	
	public void restoreArguments(Bundle bundle){
		if (bundle != null) {
			if (bundle.containsKey("photoIndex")) {
				photoIndex = bundle.getInt("photoIndex");
			}
			if (bundle.containsKey("name")) {
				customName = bundle.getString("name");
			}
		}
		relationNames = context.getResources().getStringArray(
				R.array.relations_array2);

		for (int i = 0; i < relationNames.length; i++) {
			nameMap.put(i, relationNames[i]);
		}

		if (customName != null && customName != "") {
			nameMap.put(photoIndex, customName);
		}

		colorStates = new SparseIntArray();
		// Always builds exactly nine colour entries, whatever the length of the names array.
		for (int i = 0; i < 9; i++) {
			if (photoIndex == i) {
				colorStates.append(i, R.color.color_relation_select);
			} else {
				colorStates.append(i, R.color.color_gray_line);
			}
		}

		savedPhotoIndex = photoIndex;
	}
	
	public void selectRelation(int position,int length){
		//所选图片已设置亲情号
		if(position < 6 && LoveSdk.getLoveSdk().relationData != null 
				&& isRelationSet(LoveSdk.getLoveSdk().relationData.relationship, position)){
			view.notifyToast(context.getString(R.string.ac_relation_dialog_hint3));
			
		} else {
			// SparseIntArray.append replaces an existing key, so this repaints the first length
			// cells.
			for (int i = 0; i < length; i++) {
				if (position == i) {
					colorStates.append(i, R.color.color_relation_select);
				} else {
					colorStates.append(i, R.color.color_gray_line);
				}
			}
			this.photoIndex = position;
			// Takes the resource name even if the cell shows a custom one, until saveCustomName
			// changes it.
			selectedName = relationNames[this.photoIndex];
			view.notifyAdapterDataChanged();
			// 自定义时激活dialog
			if (position > 5) {
				showMyDialog(position);
			}
		}
	}
	
	public SparseIntArray getColorStates() {
		return colorStates;
	}
	
	public Map<Integer, String> getNameMap() {
		return nameMap;
	}
	
	private void showMyDialog(int flag) {
		view.notifyShowMyDialog(flag);
	}
	
	/**
	 * 判断指定的 图标类型是否已经设置了亲情号
	 * @param index 图片的位置
	 */
	public boolean isRelationSet(String relationship,int index){
		// The cell already picked when the dialog opened is never reported as taken, so it can be
		// chosen again.
		if(relationship != null && !TextUtils.isEmpty(relationship) && savedPhotoIndex != index && (relationship.charAt(index) + "").equals("1")){
			return true;
		}
		return false;
	}

	public void confirmSelection() {
		Intent intent = new Intent();
		intent.putExtra("photoIndex", photoIndex);
		// With no name picked, the resource name for photoIndex is used and also stored in
		// selectedName.
		if (selectedName != null && selectedName != "") {
			intent.putExtra("name", selectedName);
		} else {
			selectedName = relationNames[photoIndex];
			intent.putExtra("name", selectedName);
		}
		view.notifyToBack(intent);
	}
	
	public void saveCustomName(String nameStr,int index){
		selectedName = nameStr;
		if (selectedName.length() > 0 && selectedName != ""
				&& selectedName != null) {
			view.dismissEditNameDialog();
			// Rebuilds from the resource names, then the saved custom name, then the new name, so
			// the new name wins when the indexes match.
			nameMap.clear();
			for (int i = 0; i < relationNames.length; i++) {
				nameMap.put(i, relationNames[i]);
			}
			if (customName != null && customName != "") {
				nameMap.put(savedPhotoIndex, customName);
			}
			if (selectedName != null && selectedName != "") {
				nameMap.put(index, selectedName);
			}
			view.notifyAdapterDataChanged();
		} else {
			view.notifyToast(context.getString(R.string.ac_relation_dialog_hint2));
		}
	}
	
	public void resetNames(){
		// Drops any name typed in this dialog and returns to the names present when it opened.
		view.dismissEditNameDialog();
		nameMap.clear();
		for (int i = 0; i < relationNames.length; i++) {
			nameMap.put(i, relationNames[i]);
		}
		if (customName != null && customName != "") {
			nameMap.put(savedPhotoIndex, customName);
		}
		view.notifyAdapterDataChanged();
	}
	
	public void release(){
		context = null;
		view = null;
	}
	
	
	
	
}
