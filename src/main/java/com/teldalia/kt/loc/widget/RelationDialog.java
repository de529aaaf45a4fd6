/*
 * Lets the user pick a relation name from one grid and a photo from a second grid of nine, then
 * reports both indices through IDialogDismiss on OK. Each grid has its own array of background
 * colours keyed by cell index, seeded from RelationData's nameId and photoId. A click rewrites
 * that array, stores the index and refreshes only that grid's adapter, so the two selections are
 * independent. Cancel and OK both dismiss first and then call the optional listener.
 */
package com.teldalia.kt.loc.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.utils.Utils;

public class RelationDialog extends Dialog implements View.OnClickListener {
	
	private static String TAG = "RelationDialog";

	Context context;
	GridView nameGrid;
	GridView contentGrid;
	/**
	 * Holds a background colour resource per name cell; only the key equal to nameId holds the
	 * select colour.
	 */
	SparseIntArray nameStates;
	/**
	 * Uses the same scheme for the nine photo cells, with white for unselected cells.
	 */
	SparseIntArray photoStates;
	RelationData relationData;
	String[] relationNames;
	int photoId;
	int nameId;
	/**
	 * Starts as the name for nameId and then follows the text of the last clicked name cell.
	 */
	String selectedName = "";

	ImageView[] imageViews;

	public RelationDialog(Context context, RelationData relationData) {
		super(context, R.style.CustomProgressDialog);
		setCancelable(true);
		setContentView(R.layout.dialog_objectrelation);
		Utils.setParams(getWindow().getAttributes(), context, 0.8, 0.9);
		this.context = context;
		this.relationData = relationData;
		relationNames = relationData.getRelationArray();
		nameId = relationData.getNameId();
		selectedName = relationData.getNameByNameId();
		photoId = relationData.getPhotoId();
		
		Log.i(TAG, "photoIndex>>>>" + photoId);
		
		nameStates = new SparseIntArray();
		// There is one entry per relation name, so nameAdapter's count equals
		// relationNames.length. If nameId is outside that range, no cell starts highlighted.
		for (int index = 0; index < relationNames.length; index++) {
			if(index != nameId){
				nameStates.append(index, R.color.white);
			}else{
				nameStates.append(index, R.color.color_relation_select);
			}
		}
		
		photoStates = new SparseIntArray();
		// Fixed at nine like the photo grid; photoId 2, for example, highlights key 2 and leaves
		// keys 0–1 and 3–8 white.
		for (int index = 0; index < 9; index++) {
			if (photoId == index) {
				photoStates.append(index, R.color.color_relation_select);
			} else {
				photoStates.append(index, R.color.white);
			}
		}
		
		nameGrid = (GridView) findViewById(R.id.dialog_objectrelation_name);
		nameGrid.setSelector(new ColorDrawable(R.color.white));
		nameGrid.setAdapter(nameAdapter);
		nameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {

				// append on an existing key replaces its value. Indices below the grid's visible
				// child count are reset, so clicking position 1 marks key 1 selected and the
				// others white.
				for (int i = 0; i < nameGrid.getChildCount(); i++) {
					if (position == i) {
						nameStates.append(i, R.color.color_relation_select);
					} else {
						nameStates.append(i, R.color.white);
					}
				}
				
				// Reads the name from the clicked cell's TextView, which getView filled from
				// relationNames at the same index.
				TextView tv__ = (TextView) view.findViewById(R.id.relation_item_name);
				selectedName = "" + tv__.getText();
				
				nameId = position;
				nameAdapter.notifyDataSetChanged();
			}
		});

		contentGrid = (GridView) findViewById(R.id.dialog_objectrelation_content);
		contentGrid.setSelector(new ColorDrawable(0));
		contentGrid.setAdapter(contentAdapter);
		contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Follows the same pattern as the name grid, but for photoStates and photoId.
				for (int i = 0; i < contentGrid.getChildCount(); i++) {
					if (position == i) {
						photoStates.append(i, R.color.color_relation_select);
					} else {
						photoStates.append(i, R.color.white);
					}
				}
				photoId = position;
				
				Log.i(TAG, "photoIndex>>"+photoId); 
				
				contentAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.dialog_objectrelation_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_objectrelation_ok).setOnClickListener(this);

	}

	BaseAdapter nameAdapter = new BaseAdapter() {

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new view is inflated on every call, so each refresh rebuilds the cells from
			// nameStates.
			View view = LayoutInflater.from(context).inflate(R.layout.relation_name_item, null);
			TextView tv__ = (TextView) view.findViewById(R.id.relation_item_name);
			tv__.setText(relationNames[arg0]);
			tv__.setBackgroundResource(nameStates.get(arg0));
			return view;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public Object getItem(int pos) {
			return relationNames[pos];
		}

		@Override
		public int getCount() {
			return relationNames.length;
		}
	};

	BaseAdapter contentAdapter = new BaseAdapter() {

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Each photo cell takes its background from photoStates and its icon from the
			// RelationData array chosen by Utils.isODM, indexed by cell position.
			View view = LayoutInflater.from(context).inflate(R.layout.relation_item, null);
			RelativeLayout rl__ = (RelativeLayout) view.findViewById(R.id.relation_item_rl);
			ImageView iv__ = (ImageView) view.findViewById(R.id.relation_item_icon);
			rl__.setBackgroundResource(photoStates.get(arg0));
			
			if (Utils.isODM) {
				iv__.setBackgroundResource(RelationData.imageId1[arg0]);
			} else {
				iv__.setBackgroundResource(RelationData.imageId[arg0]);
			}
			
			return view;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public Object getItem(int pos) {
			return photoStates.get(pos);
		}

		@Override
		public int getCount() {
			// Always nine, matching the loop in the constructor.
			return photoStates.size();
		}
	};
	
	public interface IDialogDismiss{
		abstract void cancelClick();
		abstract void okClick(int photoId, int nameId);
	}
	
	IDialogDismiss dismissListener = null;
	
	public void setDismissListener(IDialogDismiss dismissListener){
		this.dismissListener = dismissListener;
	}

	@Override
	public void onClick(View view) {
		int viewid__ = view.getId();
		if (viewid__ == R.id.dialog_objectrelation_cancel) {
			dismiss();
			if(this != null && dismissListener != null){
				dismissListener.cancelClick();
			}
		} else if (viewid__ == R.id.dialog_objectrelation_ok) {
			// Only the two indices are reported; each is the last clicked cell, or the value read
			// from relationData if that grid was not clicked.
			dismiss();
			if(dismissListener != null){
				dismissListener.okClick(photoId, nameId);
			}
		}
	}
}
