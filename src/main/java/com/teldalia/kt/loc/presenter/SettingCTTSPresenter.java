/*
 * Presenter for a wearer's contact list, which mixes family numbers with entries of source 3 (the
 * friends, handled through separate update and delete packets). loadSelectedWearer picks the
 * current wearer and sends a query. The receiver then rebuilds familyNumbers from
 * LoveSdk.newFamilyNumberMap, and validFamilyNumbers from the entries that are not source 3.
 * saveFamilyNumbers sends a list set packet when the count of non-friend entries changes, plus any
 * friend deletions queued through addPendingDeleteFriend. Results and pushes come back as
 * broadcasts. A success on friend edits or deletes, and every push for the selected wearer,
 * trigger a fresh query, so the held lists follow the device.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewFamilyNumData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ISettingCTTSView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingCTTSPresenter {
	private ISettingCTTSView view;
	private Context appContext;
	/**
	 * Shared by all instances. Each constructor reloads it from resources.
	 */
	private static String[] relationArray;
	// 家人号码数据
	private List<NewFamilyNumData> familyNumbers = new ArrayList<NewFamilyNumData>();
	//除好友外，可添加的联系人列表
	private List<NewFamilyNumData> validFamilyNumbers = new ArrayList<NewFamilyNumData>();
	// 亲情号码个数
	private int familyNumberCount = 0;
	//待删除的蓝牙好友
	private List<String> pendingDeleteFriends = new ArrayList<String>();
	
	/**
	 * Set only by loadSelectedWearer. Most methods read its imei, so that call has to come first.
	 */
	private Wearer selectedWearer;

	/**
	 * Imei passed in by the caller. Set replies are checked against it through
	 * ActivityTaskUtil.isTopActivity.
	 */
	private String imei;

	BroadcastReceiver cttsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.teldalia.kt.newfamilynumberquery")) {
				view.notifyDismissDialog();

				// Starts from an empty list, so if the map has nothing for the wearer the view is
				// not notified and the list stays empty.
				if (familyNumbers != null) {
					familyNumbers.clear();
				} else {
					familyNumbers = new ArrayList<NewFamilyNumData>();
				}

				if (selectedWearer != null && !TextUtils.isEmpty(selectedWearer.imei)) {
					List<NewFamilyNumData> familynumList = LoveSdk.getLoveSdk().newFamilyNumberMap.get(selectedWearer.imei);
					if (familynumList != null) {
						familyNumbers = new ArrayList<NewFamilyNumData>();

						for (NewFamilyNumData data : familynumList) {
							// Entries missing a name or a mobile are dropped. For example, three
							// stored entries of which one has an empty mobile leave familyNumbers
							// with two and familyNumberCount at 2.
							if (!TextUtils.isEmpty(data.name) && !TextUtils.isEmpty(data.mobile)) {
								familyNumbers.add(data);
							}
						}
						if (familyNumbers != null) {
							familyNumberCount = familyNumbers.size();

							validFamilyNumbers.clear();
							for (NewFamilyNumData data : familyNumbers) {
								// Friend entries (source 3) are left out, so the size of
								// validFamilyNumbers is the baseline that saveFamilyNumbers
								// compares against.
								if (data.source != 3) {
									validFamilyNumbers.add(data);
								}
							}
						}
					}
					if (familyNumbers != null && familyNumbers.size() > 0) {
						view.notifyAdapterDataChanged(familyNumbers);
					}
				}
			} else if (action.equals("com.teldalia.kt.newfamilynumberpush")) {
				if (selectedWearer != null) {
					SocketManager.addCTTSQueryPkg(selectedWearer.imei);
				}
			} else if (action.equals("com.teldalia.kt.newfamilynumberset")) {
				// A set reply is dropped entirely unless isTopActivity is true for this imei, and
				// in that case the progress dialog is not dismissed here.
				if (!ActivityTaskUtil.isTopActivity(context, imei)) {
					return;
				}
				view.notifyDismissDialog();

				String str_status = intent.getStringExtra("status");

				if ("0".equals(str_status)) {// success
					if (ActivityTaskUtil.isTopActivity(context, imei)) {
						view.notifyToBack();
						String msg_show = context.getString(R.string.setting_success);
						view.notifyToast(msg_show);
					}
				} else if (Utils.isNotOnLine(str_status)) { // not online
					if (ActivityTaskUtil.isTopActivity(context, imei)) {
						String name = "";
						if (selectedWearer != null) {
							name = selectedWearer.getWearerName();
						}
						String msg_show = String.format(context.getString(R.string.not_online), name);
						view.notifyToast(msg_show);
						// 设置失败回滚数据
						view.notifyAdapterDataChanged(familyNumbers);
					}
				} else { // other failed reason
					if (ActivityTaskUtil.isTopActivity(context, imei)) {
						String str_msg = intent.getStringExtra("msg");
						view.notifyToast(str_msg);
						// 设置失败回滚数据
						view.notifyAdapterDataChanged(familyNumbers);
					}
				}
			} else if (action.equals("com.teldalia.kt.trackerblufriendsupdate")) {
				view.notifyDismissDialog();
				
				String str_status = intent.getStringExtra("status");
				String str_msg = intent.getStringExtra("msg");

				if ("0".equals(str_status)) {// success
					// After a successful friend update the list is queried again, so the new entry
					// reaches the view through the query reply.
					SocketManager.addCTTSQueryPkg(selectedWearer.imei);
					String msg_show = context.getString(R.string.setting_success);
					view.notifyToast(msg_show);
				} else {
					if (!TextUtils.isEmpty(str_msg))
						view.notifyToast(str_msg);
				}
			} else if (action.equals("com.teldalia.kt.trackerblufriendsdel")) {
				// Pending deletes are cleared as soon as any delete reply arrives, whatever its
				// status, so the next save does not send them again.
				pendingDeleteFriends.clear();
				String str_status = intent.getStringExtra("status");
				String str_msg = intent.getStringExtra("msg");
				view.notifyDismissDialog();

				if ("0".equals(str_status)) {// success
					SocketManager.addCTTSQueryPkg(selectedWearer.imei);
					String msg_show = context.getString(R.string.setting_success);
					view.notifyToast(msg_show);
				} else {
					if (!TextUtils.isEmpty(str_msg))
						view.notifyToast(str_msg);
					// 设置失败回滚数据
					view.notifyAdapterDataChanged(familyNumbers);
				}
			} else if (action.equals("com.teldalia.kt.trackerblufriendspush")) {
				String wearerImei = intent.getStringExtra("imei");
				if (selectedWearer != null && selectedWearer.imei != null
						&& wearerImei.equals(selectedWearer.imei)) {
					SocketManager.addCTTSQueryPkg(selectedWearer.imei);
				}
			}
		};
	};

	public SettingCTTSPresenter(Context context, String imei, ISettingCTTSView view) {
		this.appContext = context;
		this.imei = imei;
		this.view = view;
		SettingCTTSPresenter.relationArray = context.getResources().getStringArray(R.array.relations_array2);

		registerActionReceiver();
	}

	/**
	 * The progress dialog opened here is dismissed by the receiver when the query reply arrives.
	 * With no current wearer nothing is sent.
	 */
	public void loadSelectedWearer() {
		selectedWearer = LoveSdk.getLoveSdk().getCurrentWearer();
		
		if (selectedWearer != null) {
			SocketManager.addCTTSQueryPkg(selectedWearer.imei);

			view.notifyShowDialog(appContext.getString(R.string.setting));
		}
	}

	private void registerActionReceiver() {
		// 亲情号码设置查询返回
		IntentFilter mNewFamilyNumQueryFilter = new IntentFilter();
		mNewFamilyNumQueryFilter.addAction("com.teldalia.kt.newfamilynumberquery");
		mNewFamilyNumQueryFilter.addAction("com.teldalia.kt.newfamilynumberpush");
		mNewFamilyNumQueryFilter.addAction("com.teldalia.kt.newfamilynumberset");
		mNewFamilyNumQueryFilter.addAction("com.teldalia.kt.trackerblufriendsupdate");
		mNewFamilyNumQueryFilter.addAction("com.teldalia.kt.trackerblufriendsdel");
		mNewFamilyNumQueryFilter.addAction("com.teldalia.kt.trackerblufriendspush");
		appContext.registerReceiver(cttsReceiver, mNewFamilyNumQueryFilter);
	}

	/**
	 * Rebuilds the list from the map with non-friend entries first and friend entries after, each
	 * group in its original order. For example, [A(src 1), F(src 3), B(src 0)] becomes [A, B, F],
	 * and the filtered, reordered list is written back into the map. When the map has no list, the
	 * list already held is shown again.
	 */
	public void loadFamilyNumbers() {
		if (selectedWearer != null) {
			List<NewFamilyNumData> familynumList = LoveSdk.getLoveSdk().newFamilyNumberMap.get(selectedWearer.imei);
			if (familynumList != null) {
				familyNumbers = new ArrayList<NewFamilyNumData>();
				List<NewFamilyNumData> familyNumbersa = new ArrayList<NewFamilyNumData>();
				List<NewFamilyNumData> familyNumbersb = new ArrayList<NewFamilyNumData>();
				for (NewFamilyNumData data : familynumList) {
					if (!TextUtils.isEmpty(data.name) && !TextUtils.isEmpty(data.mobile)) {
						if (data.source != 3) {
							familyNumbersa.add(data);
						} else {
							familyNumbersb.add(data);
						}
					}
				}

				familyNumbers.addAll(familyNumbersa);
				familyNumbers.addAll(familyNumbersb);

				LoveSdk.getLoveSdk().newFamilyNumberMap.put(selectedWearer.imei, familyNumbers);
			}

			if (familyNumbers != null && familyNumbers.size() > 0) {
				familyNumberCount = familyNumbers.size();

				view.notifyAdapterDataChanged(familyNumbers);

				validFamilyNumbers.clear();
				for (NewFamilyNumData data : familyNumbers) {
					if (data.source != 3) {
						validFamilyNumbers.add(data);
					}
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match against the held list, with friend entries included.
	 */
	public boolean containsFamilyName(String name) {
		for (NewFamilyNumData data : familyNumbers) {
			if (data.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	public int getFamilyNumberCount() {
		return familyNumberCount;
	}

	/**
	 * save family numbers
	 * 
	 * @param newFamilyNumbers
	 */
	public void saveFamilyNumbers(List<NewFamilyNumData> newFamilyNumbers) {
		// Stops at the first entry with an empty name. The hint shows its 1-based position, so
		// index 2 shows "3".
		for (int i = 0; i < newFamilyNumbers.size(); i++) {
			if (TextUtils.isEmpty(newFamilyNumbers.get(i).name)) {
				view.notifyToast(String.format(appContext.getResources().getString(R.string.set_familynum_hint5), "" + (i + 1)));
				return;
			}
		}
		List<NewFamilyNumData> newValidFamilyNumbers = new ArrayList<NewFamilyNumData>();
		for (NewFamilyNumData num : newFamilyNumbers) {
			if (num.source != 3) {
				newValidFamilyNumbers.add(num);
			}
		}
		boolean k = false;
		// A set packet goes out only when the count of non-source-3 entries differs from the last
		// queried count. With equal counts nothing is sent for this part.
		if (validFamilyNumbers.size() != newValidFamilyNumbers.size()) {
			SocketManager.addCTTSSetPkg(selectedWearer.imei, newValidFamilyNumbers);
			k = true;
		}

		// pending deletes are always sent, even when the list was already sent
		if (sendPendingDeletes() || k) {
			// The dialog opens if either packet was sent. Otherwise the no-change toast is shown.
			view.notifyShowDialog(appContext.getString(R.string.setting));
		} else {
			view.notifyToast(appContext.getString(R.string.set_familynum_ctts_no_change));
		}
	}

	public void onFamilyItemClicked(int which) {
		// Ignores -1 and any index past the end of the held list.
		if (familyNumbers == null || familyNumbers.size() <= which || which == -1) {
			return;
		}

		// Friend entries open the edit dialog in the view. Other entries go to the add-contacts
		// screen with their index.
		if (familyNumbers.get(which).source == 3) {
			showFriendEditDialog(familyNumbers.get(which));
		} else {
			view.notifyGo2AddContactsActivity(which);
		}
	}

	/**
	 * 待删除ctts列表
	 */
	public void addPendingDeleteFriend(String friendName) {
		// Names collected here are sent on the next saveFamilyNumbers and cleared when the delete
		// reply arrives.
		pendingDeleteFriends.add(friendName);
	}

	private void showFriendEditDialog(NewFamilyNumData newFamilyNumData) {
		view.notifyShowFriendEditDlg(newFamilyNumData);
	}

	/**
	 * 删除ctts
	 */
	private boolean sendPendingDeletes() {
		if (pendingDeleteFriends != null && pendingDeleteFriends.size() > 0) {
			// All pending names go out in a single packet. Returning true makes saveFamilyNumbers
			// show the progress dialog.
			SocketManager.addDelTrackerBluFriendsPkg(selectedWearer.imei, pendingDeleteFriends);
			return true;
		}
		return false;
	}

	/**
	 * 增加/编辑ctts
	 */
	public void sendUpdateTrackerBluFriend(String tk, String mobile, int type, String imageUrl, String name) {
		// Sent immediately. The reply arrives as the friends-update broadcast, which re-queries
		// the list on success.
		SocketManager.addUpdateTrackerBluFriendsPkg(tk, selectedWearer.imei, mobile, type, imageUrl, name);
	}

	public void releaseResources() {
		// Must be called once after construction to unregister the receiver. The presenter cannot
		// be used afterwards.
		appContext.unregisterReceiver(cttsReceiver);
		appContext = null;
		view = null;
	}
}
