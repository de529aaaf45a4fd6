/*
 * Edits the family phone numbers of the current tracker in a ListView of EditText rows and submits
 * them through a presenter. SettingFamilyNumPresenter loads the numbers and pushes them into
 * FamilyNumAdapter as a Map from row index to number. Each row's TextWatcher writes typed text
 * back into that same map, and the save button hands the map to submitFamilyNumbers. Wearers whose
 * generation is above 3 get a footer that appends a blank row, up to 60 entries. While alive, the
 * activity is registered in AppUtils.activityS.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ISettingFamilyNumView;
import com.teldalia.kt.loc.presenter.SettingFamilyNumPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.utils.FunUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SettingFamilyNumActivity extends CustomTitleBarActivity implements View.OnClickListener, ISettingFamilyNumView {
	private ListView mFamilyNumList;
	private FamilyNumAdapter mFamilyNumAdapter;

	private SettingFamilyNumPresenter settingFamilyNumPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_familymembers);
		// The presenter is created before findView because findView asks it for the wearer to
		// decide on the footer.
		settingFamilyNumPresenter = new SettingFamilyNumPresenter(getApplicationContext(), this);
		findView();
		// Numbers are loaded after findView has created the adapter, so notifyAdapterDataChanged
		// has somewhere to pass them.
		settingFamilyNumPresenter.loadFamilyNumbers();
		// Registered in the shared AppUtils.activityS collection and removed again in onDestroy.
		AppUtils.activityS.add(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FN");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FN");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released after super.onDestroy and then cleared.
		settingFamilyNumPresenter.release();
		settingFamilyNumPresenter = null;
		AppUtils.activityS.remove(this);
	}

	private void findView() {

		setTitle(getString(R.string.set_familynum_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);

		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
		rightViewText.setOnClickListener(this);

		mFamilyNumList = (ListView) findViewById(R.id.set_familynum_list);

		mFamilyNumAdapter = new FamilyNumAdapter(this);

		// The add-row footer is attached only when the wearer is known and its generation is above
		// 3. It is added before setAdapter so the ListView includes it.
		if (settingFamilyNumPresenter.getWearer() != null && FunUtils.getGeneration(settingFamilyNumPresenter.getWearer().imei) > 3) {
			View layout = LayoutInflater.from(this).inflate(R.layout.quiettime_list_footer, null);
			layout.setOnClickListener(new AddFamilyNumOnClickListener());
			mFamilyNumList.addFooterView(layout);
		}

		mFamilyNumList.setAdapter(mFamilyNumAdapter);
	}

	@Override
	public void notifyShowDialog(String text) {
		showProgressDlg(text);
	}

	@Override
	public void notifyDismissDialog() {
		dismissProgressDlg();
	}

	@Override
	public void notifyToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyToBack() {
		toBack();
	}

	@Override
	public void notifyAdapterDataChanged(Map<Integer, String> data) {
		if (mFamilyNumAdapter != null) {
			mFamilyNumAdapter.setData(data);
		}
	}

	/**
	 * Copies keys 0 to size-1 of the adapter's map into a new map, appends an empty entry at key
	 * size, and hands the new map to the adapter. For example, 8 entries become 9, with key 8
	 * blank. At 60 entries it shows a hint toast instead.
	 */
	class AddFamilyNumOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Map<Integer, String> temp = new HashMap<Integer, String>();
			temp.clear();
			for (int i = 0; i < mFamilyNumAdapter.mMaplist.size(); i++) {
				temp.put(i, mFamilyNumAdapter.mMaplist.get(i));
			}
			if (temp.size() < 60) {
				temp.put(temp.size(), "");
				mFamilyNumAdapter.setData(temp);
			} else {
				Toast.makeText(SettingFamilyNumActivity.this, getString(com.teldalia.kt.R.string.set_familynum_hint), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean checkFNisExist(Map<Integer, String> tempMap, String editStr) {
		boolean isExist = false;
		if (tempMap != null && tempMap.size() > 0) {
			for (int j = 0; j < tempMap.size(); j++) {
				if (editStr.equals(tempMap.get(j))) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	static class ViewHolder {
		TextView mFnIndexTv;
		ImageView itemIcon;
		TextView tvItemName;
		EditText edItemName;
		ImageView itemHint;
	}

	class FamilyNumAdapter extends BaseAdapter {
		/**
		 * Maps row index to phone number. The row watchers and the save click use this same
		 * object, so typed edits land here directly.
		 */
		public Map<Integer, String> mMaplist = new HashMap<Integer, String>();
		private Context mContext;
		private LayoutInflater inflater;
		/**
		 * Row index most recently written by a TextWatcher.
		 */
		public int index = 0;

		public FamilyNumAdapter(Context context) {
			mContext = context;
		}

		public void setData(Map<Integer, String> map) {
			mMaplist = map;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// At least 8 rows are shown, and above 8 entries the count is the largest key plus
			// one. For example, 5 entries give 8 rows with rows 5 to 7 blank, and keys 0 to 9 give
			// 10 rows.
			return mMaplist.size() > 8 ? getFNNo() : 8;
		}

		private int getFNNo() {
			int max = 0;
			Iterator<Map.Entry<Integer, String>> entries = mMaplist.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<Integer, String> entry = entries.next();
				max = max < entry.getKey() ? entry.getKey() : max;
			}
			return max + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.familynum_list_item, null);
				holder.mFnIndexTv = (TextView) convertView.findViewById(R.id.familynum_item_index);
				holder.itemIcon = (ImageView) convertView.findViewById(R.id.familynum_item_icon);
				holder.tvItemName = (TextView) convertView.findViewById(R.id.familynum_item_tv_name);
				holder.edItemName = (EditText) convertView.findViewById(R.id.familynum_item_et_name);
				holder.itemHint = (ImageView) convertView.findViewById(R.id.familynum_item_hint);
				// The EditText tag is set to the current position on every bind. Watchers
				// therefore read the row they now belong to, not the one they were created for.
				holder.edItemName.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.edItemName.setTag(position);
			}
			// The first three rows get yellow text and the yellow icon; the rest get dark gray
			// text and the blue icon.
			if (position < 3) {
				holder.mFnIndexTv.setTextColor(mContext.getResources().getColor(
						R.color.color_yellow_text));
				holder.edItemName.setTextColor(mContext.getResources().getColor(
						R.color.color_yellow_text));
				holder.itemIcon.setImageResource(R.drawable.icon_qinqing_huang);
			} else {
				holder.mFnIndexTv.setTextColor(mContext.getResources().getColor(
						com.teldalia.kt.R.color.color_blackgray_text));
				holder.edItemName.setTextColor(mContext.getResources().getColor(
						com.teldalia.kt.R.color.color_blackgray_text));
				holder.itemIcon.setImageResource(R.drawable.icon_qinqing_lan);
			}
			// Labels are one-based: position 0 shows 1.
			holder.mFnIndexTv.setText(position + 1 + "");
			// Rows with no map entry get empty text, which clears whatever a recycled view was
			// showing.
			if (position <= mMaplist.size()) {
				if (mMaplist.containsKey(position))
					holder.edItemName.setText(mMaplist.get(position));
				else
					holder.edItemName.setText("");
			} else {
				holder.edItemName.setText("");
			}

			// Position 7, the eighth row, shows the hint image only for a known wearer whose
			// generation is below 4; every other row hides it.
			if (position == 7
					&& settingFamilyNumPresenter.getWearer() != null
					&& FunUtils.getGeneration(settingFamilyNumPresenter.getWearer().imei) < 4) {
				holder.itemHint.setVisibility(View.VISIBLE);
			} else {
				holder.itemHint.setVisibility(View.GONE);
			}

			holder.edItemName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					// On each change the watcher reads the row index from the EditText tag,
					// records it in index, and stores the text in mMaplist under that key.
					if (holder.edItemName.getTag() == null) return;
					index = (Integer) holder.edItemName.getTag();
					if (s != null && !s.equals("")) {
						mMaplist.put(index, s.toString());
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
			// The adapter's live map, including any typing not yet saved, is what gets submitted.
			settingFamilyNumPresenter.submitFamilyNumbers(mFamilyNumAdapter.mMaplist);
		} else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		}
	}

	private void toBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and returns false instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
