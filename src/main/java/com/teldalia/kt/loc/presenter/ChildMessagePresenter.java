/*
 * Shows the details of one wearer, chosen by index from the SDK's shared wearer list, on an
 * IChildMessageView, and handles deleting that wearer. The constructor loads the relation-name
 * string arrays and registers a broadcast receiver, so release must be called afterwards to
 * unregister it. refresh takes the wearer list from LoveSdk, settles the index, reads power and
 * signal from leastTrackerDataMap and fills every field through showWearerInfo. A push broadcast
 * redraws the screen through refreshStatus. deleteWearer only sends the request; the wearerdel
 * broadcast with status "0" then clears local data for the wearer, removes it from the list and
 * finishes or navigates.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IChildMessageView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.LocAleartUtil;
import com.teldalia.kt.utils.LocationAlertUtil;
import com.teldalia.kt.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChildMessagePresenter {
	private IChildMessageView view;
	private Context context;

	private List<Wearer> wearers;
	/**
	 * Position in wearers of the wearer being shown; set by setWearerIndex or, in SDK mode, by
	 * refresh from the current wearer's IMEI.
	 */
	private int wearerIndex;
	private String childSex;

	private Drawable signalDrawable;
	private Drawable powerDrawable;
	/**
	 * Last battery percentage and signal level read for the wearer; when the map has no entry they
	 * keep their previous values, and power starts at 0.
	 */
	private int power = 0, signalLevel;


	/**
	 * When true, a completed deletion finishes the view; otherwise finishOrNavigate asks the view
	 * for intent code 3.
	 */
	private boolean finishOnDelete = false;

	public void setWearerIndex(int wearerIndex) {
		this.wearerIndex = wearerIndex;
	}

	/**
	 * Which resource array each name table holds depends on Utils.isODM; showWearerInfo indexes
	 * them by Wearer.relationship.
	 */
	private String[] relationNames2;
	private String[] relationNames;
	private String[] publicRelationNames;

	public ChildMessagePresenter(Context context, IChildMessageView view) {
		this.context = context;
		this.view = view;

		// ODM builds swap the two relation arrays and also load the public array; in other builds
		// publicRelationNames stays null.
		if (Utils.isODM) {
			relationNames2 = context.getResources().getStringArray(R.array.relations_array);
			relationNames = context.getResources().getStringArray(R.array.relations_array2);
			publicRelationNames = context.getResources().getStringArray(R.array.relations_public);
		}else{
			relationNames = context.getResources().getStringArray(R.array.relations_array);
			relationNames2 = context.getResources().getStringArray(R.array.relations_array2);
		}

		// Registering here pairs with release; a presenter that is never released leaves its
		// receiver registered on the context.
		registerReceivers();
	}

	public void setFinishOnDelete(boolean finishOnDelete) {
		this.finishOnDelete = finishOnDelete;
	}

	public void refresh() {
		if (LoveSdk.getLoveSdk().trackerData != null) {
			// This assigns the SDK's list reference, so the removal done in the delete handler
			// changes the SDK's list too.
			wearers = LoveSdk.getLoveSdk().trackerData.mWearers;
		}

		// In SDK mode the index follows the SDK's current wearer by IMEI, e.g. list [A, B] with
		// current wearer B gives index 1; an IMEI not in the list (-1) keeps the previous index.
		if (Utils.IS_SDK) {
			if (null != LoveSdk.getLoveSdk().getCurrentWearer()) {
				wearerIndex = indexOfWearer(LoveSdk.getLoveSdk().getCurrentWearer().imei) != -1 ? indexOfWearer(LoveSdk.getLoveSdk().getCurrentWearer().imei) : wearerIndex;
			}
		}

		// A null list or an index at or past the end means there is nothing to show, so the view
		// is told to finish.
		if (wearers != null && wearers.size() > wearerIndex)
		{
			if (wearers != null && wearers.size() > 0) {
				if (LoveSdk.getLoveSdk().leastTrackerDataMap != null && LoveSdk.getLoveSdk().leastTrackerDataMap.size() > 0) {
					if (LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearers.get(wearerIndex).imei) != null) {
						power = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearers.get(wearerIndex).imei).power;
						signalLevel = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearers.get(wearerIndex).imei).getSignal();
					}
				}
				// Trackers of generation above 3 get the alternate signal text mode (true).
				if (FunUtils.getGeneration(wearers.get(wearerIndex).imei) > 3) {
					view.updateTextSignal(true);
				} else {
					view.updateTextSignal(false);
				}
				// Exceptions from showWearerInfo are dropped, so fields already filled before the
				// failure stay on screen.
				try {
					showWearerInfo();
				} catch (Exception e) {
				}
			}
		} else {
			view.notifyFinish();
		}
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teldalia.kt.wearerdel");
		filter.addAction("com.teldalia.kt.trackerldpush");
		filter.addAction("com.teldalia.kt.trackerldget");
		// On Android 13 (TIRAMISU) and later the receiver is registered as not exported, so only
		// broadcasts from inside the app reach it; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(wearerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(wearerReceiver, filter);
		}
	}

	BroadcastReceiver wearerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if (action.equals("com.teldalia.kt.wearerdel")) {
					// The progress dialog closes before the status is checked, so it closes on
					// both success and failure.
					view.notifyDismissDialog();
					String status = intent.getStringExtra("status");
					// Status "0" means the deletion was accepted; any other status shows the "msg"
					// extra as a toast.
					if ("0".equals(status)) {
						if (wearers != null && wearers.size() > 0) {

							// The alert logs, cached alert data, stored voice rows and BLE
							// scanning for this IMEI are all cleared before the removal, because
							// each step reads wearers.get(wearerIndex).
							LocAleartUtil.clearLogType(context, wearers.get(wearerIndex).imei);
							LoveSdk.getLoveSdk().clearLocalertData(wearers.get(wearerIndex).imei);
							LocationAlertUtil.clearLogTypeInfo(context, wearers.get(wearerIndex).imei);

							LoveAroundDataBase.getInstance(context).deleteRowsByColumn("v_imei", wearers.get(wearerIndex).imei, "lovearound_voice", null);

							if (LoveSdk.getLoveSdk().isBleEnabled(wearers.get(wearerIndex).imei)) {
								LoveSdk.getLoveSdk().setBleScan(context, wearers.get(wearerIndex).imei, false);
							}

							// After removal the SDK's current wearer becomes the first remaining
							// wearer, or null when none remain.
							wearers.remove(wearerIndex);

							if (wearers.size() > 0) {
								LoveSdk.getLoveSdk().currentWearer = wearers.get(0);
							} else {
								LoveSdk.getLoveSdk().currentWearer = null;
							}
						}

						LoveSdk.getLoveSdk().alertEnabledFlag = true;
						view.notifyToast(context.getString(R.string.deleted_childsuccess));

						// In SDK mode the view gets intent code 2 when wearers remain and 1 when
						// none do; finishOrNavigate still runs after either.
						if (Utils.IS_SDK) {
							if (null != LoveSdk.getLoveSdk().getWearers() && LoveSdk.getLoveSdk().getWearers().size() > 0) {
								view.notifyIntent(2, 0);

							} else {
								view.notifyIntent(1, 0);
							}
						}

						finishOrNavigate();

					} else {
						String msg = intent.getStringExtra("msg");
						view.notifyToast(msg);
					}
				} else if (action.equals("com.teldalia.kt.trackerldpush")) {
					// A tracker push only re-reads power and signal and redraws; the wearer list
					// and index are left as they are.
					refreshStatus();
				}
			} catch (Exception e) {
				e.getCause();
			}
		}
	};

	/**
	 * Linear search for the first exact IMEI match; returns -1 for a null or empty list or no
	 * match, and imei itself must be non-null because equals is called on it.
	 */
	private int indexOfWearer(String imei) {
		if (wearers != null && wearers.size() > 0) {
			for (int i = 0; i < wearers.size(); i++) {
				if (imei.equals(wearers.get(i).imei)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Same redraw as refresh, but without reloading the list, resolving the SDK index, setting the
	 * signal text mode or finishing the view when the index is out of range.
	 */
	private void refreshStatus() {
		if (wearers != null && wearers.size() > wearerIndex) {
			if (LoveSdk.getLoveSdk().leastTrackerDataMap != null) {
				if (LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearers.get(wearerIndex).imei) != null) {
					power = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearers.get(wearerIndex).imei).power;
					signalLevel = LoveSdk.getLoveSdk().leastTrackerDataMap.get(wearers.get(wearerIndex).imei).getSignal();
				}
			}
			try {
				showWearerInfo();
			} catch (Exception e) {
			}
		}
	}

	private void requestAvatar() {
		SocketManager.addWearerAvatarGetPkg("122456212971776");
	}

	/**
	 * 在界面上显示当前选中孩子的信息
	 */
	private void showWearerInfo() throws Exception {
		// Gender 1 gives the boy label; 0 and any other value give the girl label.
		if (wearers.get(wearerIndex).gender == 1) {
			childSex = context.getString(R.string.objectmsg_boy);
		} else if (wearers.get(wearerIndex).gender == 0) {
			childSex = context.getString(R.string.objectmsg_girl);
		} else {
			childSex = context.getString(R.string.objectmsg_girl);
		}
		view.updateTextChildSex(childSex);

		// Buckets: 0–24 gives icon_power_0, 25–49 gives icon_power_1, 50–74 gives icon_power_2,
		// 75–100 gives icon_power_3; e.g. power 60 gives icon_power_2. For a value outside 0–100
		// no branch matches and the drawable assigned on an earlier call is used.
		if (power >= 0 && power < 25) {
			powerDrawable = context.getResources().getDrawable(R.drawable.icon_power_0);
		} else if (power >= 25 && power < 50) {
			powerDrawable = context.getResources().getDrawable(R.drawable.icon_power_1);
		} else if (power >= 50 && power < 75) {
			powerDrawable = context.getResources().getDrawable(R.drawable.icon_power_2);
		} else if (power >= 75 && power <= 100) {
			powerDrawable = context.getResources().getDrawable(R.drawable.icon_power_3);
		}
		powerDrawable.setBounds(0, 0, powerDrawable.getMinimumWidth(), powerDrawable.getMinimumHeight());
		view.updateTextBattery(powerDrawable, power, context.getString(R.string.objectmsg_battery));

		// Levels 2–5 map to icons 1–4, e.g. level 4 gives icon_signal_3; any other level,
		// including 0, 1 and values above 5, gives icon_signal_0.
		switch (signalLevel) {
			case 2:
				signalDrawable = context.getResources().getDrawable(R.drawable.icon_signal_1);
				break;
			case 3:
				signalDrawable = context.getResources().getDrawable(R.drawable.icon_signal_2);
				break;
			case 4:
				signalDrawable = context.getResources().getDrawable(R.drawable.icon_signal_3);
				break;
			case 5:
				signalDrawable = context.getResources().getDrawable(R.drawable.icon_signal_4);
				break;
			default:
				signalDrawable = context.getResources().getDrawable(R.drawable.icon_signal_0);
				break;
		}
		signalDrawable.setBounds(0, 0, signalDrawable.getMinimumWidth(), signalDrawable.getMinimumHeight());
		view.updateTextSignal(signalDrawable, context.getString(R.string.objectmsg_signal));

		// The cached avatar is looked up by wearer id; a missing entry or a lookup exception
		// leaves bitmap null, and then gender 0 gets the girl default while every other gender,
		// unknown ones included, gets default_img.
		Bitmap bitmap = null;
		try {
			bitmap = LoveSdk.mHeadImgMap.get(wearers.get(wearerIndex).id);
		} catch (Exception e) {
		}

		if (null != bitmap) {
			view.updatePhotoObject(bitmap);
		} else {
			if (wearers.get(wearerIndex).gender == 0) {
				view.updatePhotoObject(R.drawable.default_img_girl);
			} else {
				view.updatePhotoObject(R.drawable.default_img);
			}
		}

		// The name is shown only when the wearer has an id; otherwise the field is blank.
		if (wearers.get(wearerIndex).id != null) {
			view.updateTextChildName(wearers.get(wearerIndex).name);
		} else {
			view.updateTextChildName("");
		}

		// A negative height or weight shows blank text; 0 shows as "0".
		if (wearers.get(wearerIndex).height >= 0) {
			view.updateTextChildHeight(String.valueOf(wearers.get(wearerIndex).height));
		} else {
			view.updateTextChildHeight("");
		}

		// dob is read as yyyyMMdd and gets dashes added, e.g. "20150309" becomes "2015-03-09"; a
		// null or empty dob shows today's date instead.
		if (wearers.get(wearerIndex).dob != null && !wearers.get(wearerIndex).dob.isEmpty()) {
			view.updateTextChildBirthday(wearers.get(wearerIndex).dob.substring(0, 4) + "-" + wearers.get(wearerIndex).dob.substring(4, 6) + "-" + wearers.get(wearerIndex).dob.substring(6, 8));
		} else {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			Date d = new Date();
			view.updateTextChildBirthday(f.format(d));
		}

		if (wearers.get(wearerIndex).weight >= 0) {
			view.updateTextChildWeight(String.valueOf(wearers.get(wearerIndex).weight));
		} else {
			view.updateTextChildWeight("");
		}

		if (wearers.get(wearerIndex).mobile != null) {
			view.updateTextChildWatchNum(wearers.get(wearerIndex).mobile);
		} else {
			view.updateTextChildWatchNum("");
		}

		if (wearers.get(wearerIndex).userMobile != null) {
			view.updateTextChildMobileNum(wearers.get(wearerIndex).userMobile);
		} else {
			view.updateTextChildMobileNum("");
		}

		String trackerId = null;
		if (wearers.get(wearerIndex).imei != null) {
			trackerId = view.updateTextChildIMEI(wearers.get(wearerIndex).imei);
		} else {
			trackerId = view.updateTextChildIMEI("");
		}

		if (wearers.get(wearerIndex) != null) {
			// The branch choice below uses the wearer's IMEI, which replaces the value returned by
			// updateTextChildIMEI.
			trackerId = wearers.get(wearerIndex).imei;
		}

		// Checks run in order: CTTS support, then third-party relations, then generation 4, then
		// every other tracker; inside each, Utils.isODM picks the image table and name array.
		if (FunUtils.isTrackerSupportCTTS(trackerId)) {
			//新版关系
			if (Utils.isODM) {
				// The last slot of the image table stands for a custom picture: with avatarFn set,
				// imageServer + avatarFn is loaded; with it empty, icon_new_fn0 is shown; any
				// other slot indexes the table, e.g. relationshipPic 2 shows imageId1[2].
				if (wearers.get(wearerIndex).relationshipPic == RelationData.imageId1.length - 1 && !TextUtils.isEmpty(wearers.get(wearerIndex).avatarFn)) {
					view.updateClidePhotoGuardian(wearers.get(wearerIndex).imageServer + wearers.get(wearerIndex).avatarFn);
				} else if (wearers.get(wearerIndex).relationshipPic != RelationData.imageId1.length - 1) {
					view.updateSourcePhotoGuardian(RelationData.imageId1[wearers.get(wearerIndex).relationshipPic]);
				} else {
					//其他情况都显示新默认头像
					view.updateSourcePhotoGuardian(R.drawable.icon_new_fn0);
				}
				// CTTS trackers show relationshipName directly, with no array lookup.
				view.updateTextGuardianName(wearers.get(wearerIndex).relationshipName);
			} else {
				//新版关系
				if (wearers.get(wearerIndex).relationshipPic == RelationData.cttsImageId.length - 1 && !TextUtils.isEmpty(wearers.get(wearerIndex).avatarFn)) {
					view.updateClidePhotoGuardian(wearers.get(wearerIndex).imageServer + wearers.get(wearerIndex).avatarFn);
				} else if (wearers.get(wearerIndex).relationshipPic != RelationData.cttsImageId.length - 1) {
					view.updateSourcePhotoGuardian(RelationData.cttsImageId[wearers.get(wearerIndex).relationshipPic]);
				} else {
					//其他情况都显示新默认头像
					view.updateSourcePhotoGuardian(R.drawable.icon_new_fn0);
				}
				view.updateTextGuardianName(wearers.get(wearerIndex).relationshipName);
			}
		} else if (FunUtils.isSupport3rdRelation(trackerId)) {//支持三方互通的关系
			// When relationship is above 5 and relationshipName is set, the stored name is shown;
			// otherwise relationNames[relationship] gives the name, e.g. relationship 3 shows
			// relationNames[3].
			if (Utils.isODM) {
				view.updateSourcePhotoGuardian(RelationData.imageId2[wearers.get(wearerIndex).relationshipPic]);
				//老版的显示
				if (wearers.get(wearerIndex).relationshipName != null && wearers.get(wearerIndex).relationshipName != "") {
					int relation = wearers.get(wearerIndex).relationship;
					if (relation > 5) {
						view.updateTextGuardianName(wearers.get(wearerIndex).relationshipName);
					} else {
						view.updateTextGuardianName(relationNames[wearers.get(wearerIndex).relationship]);
					}
				} else {
					view.updateTextGuardianName(relationNames[wearers.get(wearerIndex).relationship]);
				}
			} else {
				// Non-ODM third-party trackers use newFNImageId and take names from
				// relationNames2.
				view.updateSourcePhotoGuardian(RelationData.newFNImageId[wearers.get(wearerIndex).relationshipPic]);
				//老版的显示
				if (wearers.get(wearerIndex).relationshipName != null && wearers.get(wearerIndex).relationshipName != "") {
					int relation = wearers.get(wearerIndex).relationship;
					if (relation > 5) {
						view.updateTextGuardianName(wearers.get(wearerIndex).relationshipName);
					} else {
						view.updateTextGuardianName(relationNames2[wearers.get(wearerIndex).relationship]);
					}
				} else {
					view.updateTextGuardianName(relationNames2[wearers.get(wearerIndex).relationship]);
				}
			}
		} else if (FunUtils.getGeneration(trackerId) == 4) {//第四代手表
			if (Utils.isODM) {
				view.updateSourcePhotoGuardian(RelationData.imageId2[wearers.get(wearerIndex).relationshipPic]);
				//老版的显示
				if (wearers.get(wearerIndex).relationshipName != null && wearers.get(wearerIndex).relationshipName != "") {
					int relation = wearers.get(wearerIndex).relationship;
					if (relation > 5) {
						view.updateTextGuardianName(wearers.get(wearerIndex).relationshipName);
					} else {
						view.updateTextGuardianName(relationNames[wearers.get(wearerIndex).relationship]);
					}
				} else {
					view.updateTextGuardianName(relationNames[wearers.get(wearerIndex).relationship]);
				}
			} else {
				view.updateSourcePhotoGuardian(RelationData.newImageId[wearers.get(wearerIndex).relationshipPic]);
				//老版的显示
				if (wearers.get(wearerIndex).relationshipName != null && wearers.get(wearerIndex).relationshipName != "") {
					int relation = wearers.get(wearerIndex).relationship;
					if (relation > 5) {
						view.updateTextGuardianName(wearers.get(wearerIndex).relationshipName);
					} else {
						view.updateTextGuardianName(relationNames2[wearers.get(wearerIndex).relationship]);
					}
				} else {
					view.updateTextGuardianName(relationNames2[wearers.get(wearerIndex).relationship]);
				}
			}
		} else {
			// Trackers in none of the groups above take the name only from an array, with no
			// custom name; ODM pairs imageId2 with relationNames2, and other builds pair imageId
			// with relationNames.
			if (Utils.isODM) {
				view.updateSourcePhotoGuardian(RelationData.imageId2[wearers.get(wearerIndex).relationshipPic]);
				view.updateTextGuardianName(relationNames2[wearers.get(wearerIndex).relationship]);
			} else {
				view.updateSourcePhotoGuardian(RelationData.imageId[wearers.get(wearerIndex).relationshipPic]);
				view.updateTextGuardianName(relationNames[wearers.get(wearerIndex).relationship]);
			}
		}
	}

	public void startChat() {
		// Without a network only an error toast is shown; with one, the view receives the IMEI of
		// the wearer being shown, provided the list is not empty.
		if (SocketUtils.hasNetwork(context)) {

			if (wearers != null && wearers.size() > 0) {
				view.notifyIntent(wearers.get(wearerIndex).imei);
			}
		} else {
			view.notifyToast(context.getString(R.string.err_network));
		}
	}

	public void finishOrNavigate() {
		if (finishOnDelete) {
			view.notifyFinish();
		} else {
			view.notifyIntent(3, 0);
		}
	}

	/**
	 * Blanks, through setFamilyNumber, every family-number entry whose mobile equals the wearer's
	 * userMobile, then sends the list back for that IMEI; the packet is sent even when the list is
	 * null or empty.
	 */
	private void clearGuardianMobile(Wearer wearer) {
		if (wearer != null) {
			List<FamilyNumber> list = LoveSdk.getLoveSdk().familyNumberMap.get(wearer.imei);
			if (list != null && list.size() > 0) {
				for (FamilyNumber f : list) {
					if (f.mobile.equals(wearer.userMobile)) {
						f.setFamilyNumber(f.no, "");
					}
				}
			}
			SocketManager.addFamilyNumbersSetPkg(wearer.imei, list);
		}
	}

	/**
	 * Only sends the delete request by wearer id; the local cleanup waits for the wearerdel
	 * broadcast.
	 */
	public void deleteWearer() {
		if (wearers != null && wearers.size() > wearerIndex) {
			SocketManager.addWearerDelPkg(wearers.get(wearerIndex).getWearerId());
		}
	}

	public void openEditPage() {
		// Intent code 4 carries the current index so the edit page opens the same wearer.
		view.notifyIntent(4, wearerIndex);
	}

	/**
	 * Unregisters the receiver and then drops the references; after this, context and view are
	 * null and the presenter cannot be used again.
	 */
	public void release() {
		context.unregisterReceiver(wearerReceiver);
		context = null;
		signalDrawable = null;
		powerDrawable = null;
		view = null;
	}
}
