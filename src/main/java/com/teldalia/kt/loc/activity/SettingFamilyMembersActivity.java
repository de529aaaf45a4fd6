/*
 * Shows the family members bound to a tracker as a list below a header for the current member and
 * the tracker, and lets the user unbind a member or hand the admin role to one. A
 * SettingFamilyMembersPresenter created in onCreate loads the data and drives the screen through
 * the ISettingFamilyMembersView callbacks. Those callbacks push the member list and edit mode into
 * FamilyMemberAdapter and fill the header views. The presenter owns edit mode, so the title bar's
 * right text forwards to it, and the back key first leaves edit mode. Unbind and admin-change
 * requests go out through SocketManager after a confirm dialog, and the progress dialog stays open
 * until notifyDismissDialog is called.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ISettingFamilyMembersView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.presenter.SettingFamilyMembersPresenter;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.utils.FunUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SettingFamilyMembersActivity extends CustomTitleBarActivity
		implements AdapterView.OnItemClickListener, ISettingFamilyMembersView {

	private ListView mFMListView;
	private FamilyMemberAdapter mAdapter;
	private ImageView mRelationImg, mFmTrackerImg;
	private TextView mTrackerName, mRelatonName, mUserMobile;
	/**
	 * Lives from onCreate to onDestroy, where it is released and then cleared.
	 */
	private SettingFamilyMembersPresenter settingFamilyMembersPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familymembers);
		settingFamilyMembersPresenter = new SettingFamilyMembersPresenter(getApplicationContext(), this);
		// Members are loaded before findView builds the adapter, and notifyAdapterDataChanged
		// ignores data while mAdapter is still null. updateHeader runs last because it writes into
		// the header views that findView looks up.
		settingFamilyMembersPresenter.loadMembers();
		findView();
		settingFamilyMembersPresenter.updateHeader();
	}

	/**
	 * Binds one row per Wearer in mOthers. isEdit decides whether each row shows its delete and
	 * admin-transfer controls.
	 */
	public class FamilyMemberAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		/**
		 * Starts empty so getCount is 0 before setData runs. setData replaces this reference with
		 * the caller's list.
		 */
		public List<Wearer> mOthers = new ArrayList<Wearer>();
		private boolean isEdit = false;

		public FamilyMemberAdapter(Context context) {
			mContext = context;
		}

		public void setData(List<Wearer> others) {
			mOthers = others;
			notifyDataSetChanged();
		}

		/**
		 * Redraws every visible row so its controls follow the new mode.
		 */
		public void setEditMode(boolean isEdit) {
			this.isEdit = isEdit;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mOthers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list instead of indexing into it.
			return mOthers.size() < 1 ? null : mOthers.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;

			// A new row inflates the layout and caches its views in a ViewHolder stored as the
			// tag. A recycled row reuses that cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.familymember_list_item, null);
				holder.mTransferManagerLL = (LinearLayout) convertView.findViewById(R.id.family_item_manager_ll);
				holder.TvItemNum = (TextView) convertView.findViewById(R.id.new_familynum_item_tv_num);
				holder.itemIcon = (ImageView) convertView.findViewById(R.id.new_familynum_item_icon);
				holder.itemIconNum = (TextView) convertView.findViewById(R.id.new_familynum_item_icon_num);
				holder.TvItemName = (TextView) convertView.findViewById(R.id.new_familynum_item_name);
				holder.itemDelete = (RelativeLayout) convertView.findViewById(R.id.new_familynum_item_delete);
				holder.mFmManagerTv = (TextView) convertView.findViewById(R.id.fm_manager_tv);
				holder.mTransManagerTv = (TextView) convertView.findViewById(R.id.family_item_manager_check_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Wearer wear = mOthers.get(position);
			// Visibility is set in both branches because a recycled row may still carry the other
			// mode's state.
			if (isEdit) {
				holder.itemDelete.setVisibility(View.VISIBLE);
				holder.mTransferManagerLL.setVisibility(View.VISIBLE);
			} else {
				holder.itemDelete.setVisibility(View.GONE);
				holder.mTransferManagerLL.setVisibility(View.GONE);
			}

			// Listeners are replaced on each bind, so a reused row acts on the wearer it now shows
			// and not on the one it was first inflated for.
			holder.mTransferManagerLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAssignmentDlg(wear.imei, wear.wearerId);
				}
			});

			holder.itemDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUnBindDlg(wear.imei, wear.wearerId, wear.member.id);
				}
			});

			// 获取对应关系类型的小头像图标
			if (FunUtils.isTrackerSupportCTTS(wear.imei)) {
				// For these trackers the icon is set only when LoveSdk knows the wearer by IMEI.
				// An avatar file name is loaded by Glide from imageServer + avatarFn, with the
				// default icon as placeholder and error image. A relationshipPic equal to the last
				// index of imageId1 gives the default icon, and any other value picks that entry.
				if (LoveSdk.getLoveSdk().getWearerByImei(wear.imei) != null) {
					if (!TextUtils.isEmpty(wear.avatarFn)) {
						Glide.with(SettingFamilyMembersActivity.this).load(wear.imageServer + wear.avatarFn).placeholder(com.teldalia.kt.R.drawable.icon_new_fn0).error(com.teldalia.kt.R.drawable.icon_new_fn0).into(holder.itemIcon);
					} else if (wear.relationshipPic != com.teldalia.kt.loc.data.RelationData.imageId1.length - 1) {
						holder.itemIcon.setImageResource(com.teldalia.kt.loc.data.RelationData.imageId1[wear.relationshipPic]);
					} else {
						holder.itemIcon.setImageResource(com.teldalia.kt.R.drawable.icon_new_fn0);
					}
				}
			} else if (FunUtils.isSupport3rdRelation(wear.imei)) {
				// The remaining cases take imageId1[relationshipPic] directly, so relationshipPic
				// must be a valid index into that array.
				holder.itemIcon.setImageResource(com.teldalia.kt.loc.data.RelationData.imageId1[wear.relationshipPic]);
			} else if (FunUtils.getGeneration(settingFamilyMembersPresenter.getWearer().imei) > 3) {
				holder.itemIcon.setImageResource(com.teldalia.kt.loc.data.RelationData.imageId1[wear.relationshipPic]);
			} else {
				holder.itemIcon.setImageResource(com.teldalia.kt.loc.data.RelationData.imageId1[wear.relationshipPic]);
			}

			holder.TvItemNum.setText(wear.userMobile);
			holder.TvItemName.setText(wear.relationshipName);
			// Badge numbers start at 2: position 0 shows 2 and position 3 shows 5.
			holder.itemIconNum.setText(String.valueOf(position + 2));
			if (position < 2) {
				holder.itemIconNum.setBackgroundResource(R.drawable.icon_newfn_num_bg1);
			} else {
				holder.itemIconNum.setBackgroundResource(R.drawable.icon_newfn_num_bg1);
			}
			return convertView;
		}
	}

	/**
	 * Wires the inherited title-bar views, creates the adapter and looks up the header views. It
	 * must run after setContentView and before any view callback that touches these fields.
	 */
	private void findView() {

		setTitle(getString(com.teldalia.kt.R.string.setting_fm_title));

		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		rightViewText.setOnClickListener(this);
		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(com.teldalia.kt.R.string.btn_edit);

		// 成员列表
		mFMListView = (ListView) this.findViewById(R.id.familymems_lv);

		mAdapter = new FamilyMemberAdapter(this);
		mFMListView.setAdapter(mAdapter);
		mFMListView.setOnItemClickListener(this);
		// 当前成员头像
		mRelationImg = (ImageView) this.findViewById(R.id.fm_manager_head_iv);
		mFmTrackerImg = (ImageView) this.findViewById(R.id.fm_tracker_img);
		// 当前成员昵称
		mRelatonName = (TextView) this.findViewById(R.id.fm_manager_name_tv);
		mTrackerName = (TextView) this.findViewById(R.id.fm_tracker_tv);
		// 当前成员号码
		mUserMobile = (TextView) this.findViewById(R.id.fm_manager_mobile_tv);
	}

	/**
	 * Confirming sends an unbind request for this member through SocketManager and opens a
	 * progress dialog, while cancel does nothing. Nothing here closes the progress dialog; that
	 * waits for notifyDismissDialog.
	 */
	public void showUnBindDlg(final String imei, final String wearId, final String memId) {
		new ConfirmDialog(this).createDialog(
				getString(R.string.setting_fm_unbind_hint),
				getString(R.string.setting_fm_unbind),
				getString(R.string.btn_ok),
				getString(com.teldalia.kt.R.string.btn_cancel),
				new ConfirmDialog.OnBttonClick() {
					@Override
					public void clickcan() {
					}

					@Override
					public void clickOK() {
						SocketManager.addWearerUnbindPkd(imei, wearId, memId);
						showProgressDlg(getString(com.teldalia.kt.R.string.setting));
					}
				}).show();
	}

	/**
	 * Same flow as showUnBindDlg, except that the request sent is the one built by
	 * SocketManager.addWearerAdminChangePkg for the given wearer.
	 */
	public void showAssignmentDlg(final String imei, final String wearId) {
		new ConfirmDialog(this).createDialog(
				getString(R.string.setting_fm_assignment_hint),
				getString(R.string.setting_fm_assignment),
				getString(R.string.btn_ok),
				getString(com.teldalia.kt.R.string.btn_cancel),
				new ConfirmDialog.OnBttonClick() {
					@Override
					public void clickcan() {
					}

					@Override
					public void clickOK() {
						SocketManager.addWearerAdminChangePkg(imei, wearId);
						showProgressDlg(getString(com.teldalia.kt.R.string.setting));
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		// The presenter owns edit mode, so the right-text click is forwarded to it rather than
		// handled here.
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
			settingFamilyMembersPresenter.onRightViewClick();
		} else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. In edit mode, back only leaves edit mode and is consumed;
		// otherwise the default handling runs.
		if (keyCode == 4 && settingFamilyMembersPresenter.isEditMode()) {
			settingFamilyMembersPresenter.toggleEditMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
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
		// Reports RESULT_OK to the starting activity, then closes.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void notifyAdapterDataChanged(List<Wearer> data) {
		if (mAdapter != null) {
			mAdapter.setData(data);
		}
	}

	@Override
	public void notifyRightViewTextVisible(int visible) {
		rightViewText.setVisibility(visible);
	}

	@Override
	public void updateRightViewText(String text) {
		rightViewText.setText(text);
	}

	@Override
	public void updateRelationImg(String imageId) {
		// Takes a string as the Glide image source, unlike the int overload, which sets a drawable
		// resource.
		Glide.with(this).load(imageId).into(mRelationImg);
	}

	@Override
	public void updateRelationImg(int imageId) {
		mRelationImg.setImageResource(imageId);
	}

	@Override
	public void updateFmTrackerImg(int imageId) {
		mFmTrackerImg.setImageResource(imageId);
	}

	@Override
	public void updateRelatonName(String name) {
		mRelatonName.setText(name);
	}

	@Override
	public void updateUserMobile(String mobile) {
		mUserMobile.setText(mobile);
	}

	@Override
	public void updateTrackerName(String name) {
		mTrackerName.setText(name);
	}

	@Override
	public void notifyAdapterEditMode(boolean isEdit) {
		if (mAdapter != null) {
			mAdapter.setEditMode(isEdit);
		}
	}

	/**
	 * Holds a row's looked-up views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		LinearLayout mTransferManagerLL;
		RelativeLayout itemDelete;
		ImageView itemIcon;
		TextView TvItemNum;
		TextView itemIconNum;
		TextView TvItemName;
		TextView mFmManagerTv;
		ImageView mTransManagerIv;
		TextView mTransManagerTv;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume here are paired with page end and pause in onPause under the same
		// "FM" name for Umeng analytics.
		MobclickAgent.onPageStart("FM");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FM");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The presenter is released before super.onDestroy and then cleared, so the activity keeps
		// no reference to it.
		settingFamilyMembersPresenter.release();
		settingFamilyMembersPresenter = null;
		super.onDestroy();
	}

}
