/*
 * Edits one family-number entry: a name, a phone number and a picture picked from a grid.
 * FamilyNumOperatePresenter holds the entry's state and drives the screen through the
 * IFamilyNumOperateView callbacks, which fill, lock or unlock the fields and refresh the grid.
 * Confirming passes the trimmed name and number to the presenter's confirmAndSave, and
 * notifyToBack hands RESULT_OK and the presenter's intent back to the caller. Leaving by the title
 * arrow or the back key first asks hasChanged, and if it reports a change, a MyDialog confirmation
 * opens, whose doOk discards the edits and whose doCancel stays.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.Constant;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.inf.IFamilyNumOperateView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.presenter.FamilyNumOperatePresenter;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

public class FamilyNumOperateActivity extends CustomTitleBarActivity implements View.OnClickListener, IFamilyNumOperateView,
		com.teldalia.kt.res.MyDialog.OnMyDialogListener {

	/**
	 * Confirmation dialog for leaving with edits; it is created only when hasChanged reports a
	 * change, so it may be null in doOk and doCancel.
	 */
	private MyDialog mEditHintDialog;
	private imgAdapter imgAdapter;

	private EditText mEditFamilyName;
	private EditText mEditFamilyNum;

	private GridView mGridview;

	private FamilyNumOperatePresenter familyNumOperatePresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_num_operate);
		// The presenter gets the application context, not the activity, plus this activity as its
		// view callback target.
		familyNumOperatePresenter = new FamilyNumOperatePresenter(getApplicationContext(), this);
		findView();
		// Runs after findView, so the edit fields and grid adapter already exist if the presenter
		// pushes restored values into them through the notify callbacks.
		familyNumOperatePresenter.restoreState(getIntent().getExtras());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is stopped before the reference is dropped; any callback that reaches the
		// activity after this point would find no presenter.
		familyNumOperatePresenter.stop();
		familyNumOperatePresenter = null;
	}

	private void findView() {
		setTitle(getString(R.string.set_familynum_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);

		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(getString(R.string.btn_ok));
		rightViewText.setOnClickListener(this);

		mEditFamilyName = (EditText) findViewById(R.id.ed_new_fn_edit_name);
		// Map type comes from shared preferences under "key_maptype", scoped by
		// SocketManager.loginMethod, and defaults to 0.
		int mapType = Utils.getIntSharedPreferences(this, "key_maptype", 0, SocketManager.loginMethod);
		// The English length limit applies when the foreign-version flag is set or the stored map
		// type is 1; any other map type, such as the default 0, gets the Chinese limit.
		if (Utils.IS_FOREIGN_VERSION || mapType == 1)
			mEditFamilyName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constant.INPUT_FILTER_LENGTH_EN) });
		else
			mEditFamilyName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constant.INPUT_FILTER_LENGTH_ZH) });

		mEditFamilyNum = (EditText) findViewById(R.id.ed_new_fn_edit_num);
		mGridview = (GridView) findViewById(R.id.new_fn_edit_gridview);
		mGridview.setSelector(new ColorDrawable(getResources().getColor(com.teldalia.kt.R.color.color_gray_line)));
		imgAdapter = new imgAdapter(this);
		mGridview.setAdapter(imgAdapter);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The presenter receives the tapped position and the number of cells currently
				// attached to the grid, not the adapter's full count.
				familyNumOperatePresenter.selectPicture(position, mGridview.getChildCount());
			}
		});

		mEditFamilyName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only non-blank trimmed text is checked; text that fails RegExp.StringEditRegExp
				// just raises a toast and is neither blocked nor reverted.
				if (s.toString().trim() != null && s.toString().trim() != "" && s.toString().trim().length() > 0) {
					if (!RegExp.StringEditRegExp(s.toString().trim())) {
						Toast.makeText(FamilyNumOperateActivity.this, getString(com.teldalia.kt.R.string.position_editname_hint),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
			// Both fields are trimmed before the presenter sees them, so leading and trailing
			// spaces never reach confirmAndSave.
			familyNumOperatePresenter.confirmAndSave(mEditFamilyName.getText().toString().trim(), mEditFamilyNum.getText().toString().trim());
		} else if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		}
	}

	private void toBack() {
		// The same trimmed values that confirmAndSave would save are compared, so an edit that
		// only adds spaces does not count as a change.
		if (familyNumOperatePresenter.hasChanged(mEditFamilyName.getText().toString().trim(), mEditFamilyNum.getText().toString().trim())) {
			mEditHintDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title),
					getString(R.string.set_familynum_hint4));
			mEditHintDialog.setMyDialogListener(this);
			mEditHintDialog.show();
		} else {
			finish();
		}
	}

	/* back key down */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to toBack instead of the default handler so that unsaved edits raise the
		// confirmation dialog; every other key goes to the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void doOk() {
		// The dialog is dismissed before finish so its window does not stay attached to a
		// finishing activity.
		if (mEditHintDialog != null && mEditHintDialog.isShowing()) {
			mEditHintDialog.dismiss();
		}
		finish();
	}

	@Override
	public void doCancel() {
		if (mEditHintDialog != null && mEditHintDialog.isShowing()) {
			mEditHintDialog.dismiss();
		}
	}

	/**
	 * Caches one grid cell's views in the cell's tag so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		RelativeLayout itemRL;
		ImageView itemIcon1;
		ImageView itemIcon2;
		TextView itemName;
	}

	/**
	 * Grid adapter for the relation pictures; imageId1 must have at least as many entries as
	 * imageId2, because the count comes from imageId2 but icons are read from imageId1.
	 */
	public class imgAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public imgAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return RelationData.imageId2.length;
		}

		@Override
		public Object getItem(int position) {
			// Items carry no data; the click listener works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				// The inflater is rebuilt from the stored context each time a new cell is created.
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(com.teldalia.kt.R.layout.relation_dialog_item, null);
				mHolder.itemRL = (RelativeLayout) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_rl);
				mHolder.itemIcon1 = (ImageView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_icon);
				mHolder.itemIcon2 = (ImageView) convertView.findViewById(R.id.relation_dialog_item_icon2);
				// The marker icon and the name label start hidden; getView decides the marker per
				// position.
				mHolder.itemIcon2.setVisibility(View.GONE);
				mHolder.itemName = (TextView) convertView.findViewById(com.teldalia.kt.R.id.relation_dialog_item_name);
				mHolder.itemName.setVisibility(View.GONE);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// Colour resources come from the presenter per position, so the current selection is
			// redrawn after each notifyDataSetChanged.
			mHolder.itemRL.setBackgroundResource(familyNumOperatePresenter.getColor(position));
			mHolder.itemIcon1.setBackgroundResource(RelationData.imageId1[position]);
			// Only positions 0 to 5 can show the taken marker; position 7, for example, always
			// hides it. The else branch matters because a recycled cell may still have the marker
			// visible.
			if (position < 6 && familyNumOperatePresenter.isRelationNameTaken(position)) {
				mHolder.itemIcon2.setVisibility(View.VISIBLE);
			} else {
				mHolder.itemIcon2.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void updateImgAdapter() {
		// Redraws the visible cells so colours and taken markers reflect the presenter's current
		// state.
		imgAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyEditFamilyName3Property(String text) {
		mEditFamilyName.setText(text);
		mEditFamilyName.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_gray_text));
		// The name is shown in grey and disabled, so the user cannot edit it.
		mEditFamilyName.setEnabled(false);
	}

	@Override
	public void notifyEditFamilyName4Property(String text, int length) {
		mEditFamilyName.setText(text);
		// Places the cursor at the given offset; a length above the text's length makes
		// setSelection throw.
		mEditFamilyName.setSelection(length);
		mEditFamilyName.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_blackgray_text));
		mEditFamilyName.setEnabled(true);
	}

	@Override
	public void notifyEditFamilyNum2Property(String text, int length) {
		// Fills the number and moves the cursor to the given offset, which must not exceed the
		// text length.
		mEditFamilyNum.setText(text);
		mEditFamilyNum.setSelection(length);
	}

	@Override
	public void notifyToBack(Intent intent) {
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * These dialog, resource-toast and finish callbacks do nothing here, so presenter requests
	 * through them have no visible effect.
	 */
	@Override
	public void notifyShowDialog(String text) {
	}

	@Override
	public void notifyShowDialog(int resid) {
	}

	@Override
	public void notifyDismissDialog() {
	}

	@Override
	public void notifyToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyToast(int resid) {
	}

	@Override
	public void notifyFinish() {
	}
}
