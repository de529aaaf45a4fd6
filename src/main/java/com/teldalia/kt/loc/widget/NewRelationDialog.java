/*
 * Shows a grid of nine photo cells taken from RelationData, lets the user pick one, and reports
 * the pick through NewDialogDismiss when OK is pressed. highlightStates holds one background
 * resource per cell, seeded from the data's photoId. The item click listener rewrites
 * highlightStates, sets photoId, then notifies photoAdapter so getView repaints every cell. OK and
 * Cancel both dismiss the dialog before calling the optional listener, and only OK passes photoId.
 */
package com.teldalia.kt.loc.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

public class NewRelationDialog extends Dialog implements View.OnClickListener {


	Context context;
	GridView gridView;
	/**
	 * Maps each cell index to a background resource id; 0 means no background, so only the
	 * selected cell is coloured.
	 */
	SparseIntArray highlightStates;
	RelationData relationData;
	String[] relationNames;
	int photoId;

	ImageView[] imageViews;
	SparseIntArray stateBuffer;

	public NewRelationDialog(Context context, RelationData relationData) {
		super(context, R.style.CustomProgressDialog);
		setCancelable(true);
		setContentView(R.layout.relation_dialog);
		Utils.setParams(getWindow().getAttributes(), context, 0.7, 0.9);
		this.context = context;
		this.relationData = relationData;
		relationNames = relationData.getRelationArray();
		photoId = relationData.getPhotoId();
		highlightStates = new SparseIntArray();
		// The grid is fixed at nine cells, which also fixes photoAdapter's count, so relationNames
		// and both RelationData image arrays must hold at least nine entries. For example, photoId
		// 3 gives key 3 the red colour and keys 0–2 and 4–8 the value 0.
		for (int index = 0; index < 9; index++) {
			if (photoId == index) {
				highlightStates.append(index, R.color.abardeen_red);
			} else {
				highlightStates.append(index, 0);
			}
		}

		gridView = (GridView) findViewById(R.id.relation_dialog_gridview);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// append on an existing key replaces its value. Only indices below the grid's
				// current child count are rewritten; with all nine cells shown, clicking position
				// 4 leaves key 4 red and the rest 0.
				for (int i = 0; i < gridView.getChildCount(); i++) {
					if (position == i) {
						highlightStates.append(i, R.color.abardeen_red);
					} else {
						highlightStates.append(i, 0);
					}
				}
				photoId = position;
				photoAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.relation_dialog_ok).setOnClickListener(this);
		findViewById(R.id.relation_dialog_cancel).setOnClickListener(this);

	}

	BaseAdapter photoAdapter = new BaseAdapter() {

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A fresh item is inflated on every call instead of reusing the recycled view, so
			// repainting after a click always rebuilds each cell from highlightStates.
			View view = LayoutInflater.from(context).inflate(R.layout.relation_dialog_item, null);
			RelativeLayout rl__ = (RelativeLayout) view.findViewById(R.id.relation_dialog_item_rl);
			ImageView iv__ = (ImageView) view.findViewById(R.id.relation_dialog_item_icon);
			TextView tv__ = (TextView) view.findViewById(R.id.relation_dialog_item_name);
			rl__.setBackgroundResource(highlightStates.get(arg0));

			// Utils.isODM picks which RelationData image array supplies the icon, and the cell
			// index is used as the array index.
			if (Utils.isODM) {
				iv__.setBackgroundResource(RelationData.imageId1[arg0]);
			} else {
				iv__.setBackgroundResource(RelationData.imageId[arg0]);
			}

			tv__.setText(relationNames[arg0]);
			return view;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public Object getItem(int pos) {
			return highlightStates.get(pos);
		}

		@Override
		public int getCount() {
			// Always nine, the size fixed in the constructor.
			return highlightStates.size();
		}
	};


	public interface NewDialogDismiss {
		public void onConfirm(int photoId);
		public void onCancel();
	}

	NewDialogDismiss dismissListener = null;

	public void setDismissListener(NewDialogDismiss dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onClick(View view) {
		int viewid__ = view.getId();
		if (viewid__ == R.id.relation_dialog_cancel) {
			dismiss();
			if (this != null && dismissListener != null) {
				dismissListener.onCancel();
			}
		} else if (viewid__ == R.id.relation_dialog_ok) {
			// photoId is the last clicked cell, or the value read from relationData if nothing was
			// clicked.
			dismiss();
			if (dismissListener != null) {
				dismissListener.onConfirm(photoId);
			}
		}
	}
}
