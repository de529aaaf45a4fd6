/*
 * Builds and drives the "more" settings menu for the currently selected wearer. initFuncList
 * assembles a grouped list of GetMoreData rows, filtered by what the tracker supports.
 * GetMoreAdapter renders each row and derives its status text or switch icon from cached
 * WearerPara entries. onItemClick opens the matching settings screen by comparing the row's label
 * text. Toggle rows send socket packets through SocketManager and show a progress dialog; the
 * reply arrives later as a broadcast, which receiver turns into cache updates, toasts and a list
 * refresh. The pending mode fields carry the requested value from the tap to that broadcast.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.R;
import com.teldalia.kt.action.BleUpdateCheckAction;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.network.NetTask;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.res.activity.WebActivity;
import com.teldalia.kt.res.utils.DataCleanManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own title-button click listener, list item listener and dialog listener. onCreate
 * must run initFuncList before findView and initData, because both depend on mWearer and itemList
 * being set.
 */
@SuppressLint("UseSparseArrays")
public class GetMoreActivity2 extends CustomTitleBarActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, NetTask.IHttpHandler, MyDialog.OnMyDialogListener{
	/**
	 * Reused for every navigation, so it only ever holds the most recently built Intent.
	 */
	private Intent mIntent;
    private MyDialog mSettingDialog;
	
	private ListView mMoreList;
	private GetMoreAdapter mGetMoreAdapter;
	/**
	 * The same list instance is passed to GetMoreAdapter in findView, so clearing and refilling it
	 * in initFuncList changes the adapter's rows directly; a notifyDataSetChanged is still needed
	 * to redraw.
	 */
	private List<GetMoreData> itemList=new ArrayList<GetMoreData>();
	
	/**
	 * Request code for the family members screen; only a RESULT_OK return under this code makes
	 * onActivityResult rebuild the menu.
	 */
	public static final int REQUEST_FAMILY_MEMBER = 0x3e8;
	/**
	 * Compared against the result code, not the request code, in onActivityResult.
	 */
	public static final int PHOTO_LOC_RESULT = 0xC8;
	
	/**
	 * Snapshot of LoveSdk's currentWearer, refreshed on every initFuncList call; while it is null
	 * the menu stays empty and initData loads nothing.
	 */
	private Wearer mWearer;
	/**
	 * Parameter key/value cache for the wearer; initData replaces it, and the adapter reads its
	 * own reference to it.
	 */
	private List<WearerPara> mWearerSets = new ArrayList<WearerPara>();
	/**
	 * Holds "0" or "1" from the last SMS-location tap, so that a successful locsmsset broadcast
	 * can store that value as smslocSwh.
	 */
	private String sms_location = "";
	
	/**
	 * Auto-answer mode requested by the last setAutoAnswerMode call (0 or 2); the autoanswerset
	 * success branch writes it back as the autoAnswer value.
	 */
	private int mAutoAnswerMode = 0;
	
	/**
	 * Whitelist mode requested by setWhiteListMode (1 to turn on, 0 to turn off); written into the
	 * cache when whitelistset succeeds.
	 */
	private int mWhitListMode = 0; 
	/**
	 * Checked only in doOk, where it decides whether the factory reset packet is sent.
	 */
	private boolean isSettingFactory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.teldalia.kt.loc.R.layout.activity_getmore);
		
		initFuncList();
		findView();
		initData();
		initReceiver();
		AppUtils.activityS.add(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page "ST" is opened here and closed in onPause, so each visible period is tracked once.
		MobclickAgent.onPageStart("ST");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ST");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog may still be showing from a pending socket request, so it is closed
		// before the window goes away; the receiver registered in onCreate is released next.
		dismissProgressDlg();
		unregisterReceiver(receiver);
		AppUtils.activityS.remove(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK return from the family members screen rebuilds the row list, because rows
        // such as the family member row depend on the wearer's state; the adapter is re-pointed at
        // itemList and redrawn.
        if(requestCode == REQUEST_FAMILY_MEMBER && resultCode == RESULT_OK) {
			initFuncList();
			if (mGetMoreAdapter != null) {
                mGetMoreAdapter.setItemData(itemList);
			}
        } else if(resultCode == PHOTO_LOC_RESULT) {
			// Any result carrying PHOTO_LOC_RESULT only redraws, so that the photo-location status
			// text re-reads its preference.
			mGetMoreAdapter.notifyDataSetChanged();
		}
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Every action below is handled in receiver. The registration lasts from onCreate until
	 * onDestroy, so broadcasts also arrive while a sub-screen is in front; that is why receiver
	 * checks for the top activity before showing toasts.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teldalia.kt.wearerparaquery");
		filter.addAction("com.teldalia.kt.wearerparapush");
		filter.addAction("com.teldalia.kt.wearerparaset");
		filter.addAction("com.teldalia.kt.operationsend");
		filter.addAction("com.teldalia.kt.reset");
		filter.addAction("com.teldalia.kt.locsmsset");
		filter.addAction("com.teldalia.kt.locsmspush");
		filter.addAction("com.teldalia.kt.trackerldpush");
		filter.addAction("com.teldalia.kt.autoanswerset");
		filter.addAction("com.teldalia.kt.autoanswerpush");
		filter.addAction("com.teldalia.kt.whitelistset");
		filter.addAction("com.teldalia.kt.whitelistpush");
		filter.addAction("com.teldalia.kt.wearerboundpush");
		filter.addAction("com.teldalia.kt.autopowerpush");
		
		registerReceiver(receiver, filter);
	}
	
	/**
	 * 初始化功能列表
	 */
	private void initFuncList() {
		mWearer = LoveSdk.getLoveSdk().currentWearer;

        // Each call also queues a work-mode query for the tracker, using the HV packet variant
        // when the tracker supports weekly repeat.
        if(mWearer != null && mWearer.imei != null){
        	if(FunUtils.isTrackerSupportWeekRepeat(mWearer.imei))
        		SocketManager.addGetTrackerWorkModeHVPkg(mWearer.imei);
        	else
        		SocketManager.addGetTrackerWorkModePkg(mWearer.imei);
        }
        
		// Without a wearer or IMEI, itemList is left exactly as it was rather than cleared.
		if (mWearer != null && mWearer.imei != null) {
			itemList.clear();
			// Rows that share an id form one visual group. The adapter shows a header strip on the
			// first row of a group and hides the divider on its last row.
			int groupId;
			
			// SDK builds put four extra groups, ids 0 to 3, in front. Other builds start groupId
			// at -1, so the increment below makes the first group 0; on SDK builds it makes it 4.
			if(Utils.IS_SDK){
				itemList.add(new GetMoreData(0, com.teldalia.kt.loc.R.string.objectmsg_title, com.teldalia.kt.loc.R.drawable.icon_setting_guanli, R.drawable.kaiguan_guan));
				if(Utils.isHasBleSystemFeatureNoDialog(this))
					itemList.add(new GetMoreData(1, R.string.setting_bluetooth, com.teldalia.kt.loc.R.drawable.icon_setting_lanya, R.drawable.jiantou));
				itemList.add(new GetMoreData(1, R.string.function_collision, com.teldalia.kt.loc.R.drawable.icon_setting_pengzhuang, R.drawable.jiantou));
				itemList.add(new GetMoreData(1, R.string.setting_lose, com.teldalia.kt.loc.R.drawable.icon_setting_tuoluo, R.drawable.jiantou));
				itemList.add(new GetMoreData(2, R.string.getmore_history, com.teldalia.kt.loc.R.drawable.icon_setting_lishi, R.drawable.kaiguan_guan));
				itemList.add(new GetMoreData(2, R.string.setting_area, com.teldalia.kt.loc.R.drawable.icon_setting_zhalan, R.drawable.kaiguan_guan));
				if(FunUtils.isTrackerSupportPositionTo(mWearer.imei)){
					itemList.add(new GetMoreData(2, R.string.setting_positionto, com.teldalia.kt.loc.R.drawable.icon_setting_weizhi, R.drawable.kaiguan_guan));
					itemList.add(new GetMoreData(2, R.string.locationalert_title, com.teldalia.kt.loc.R.drawable.icon_setting_loc_alert, R.drawable.kaiguan_guan));
				}
				if(FunUtils.isTrackerSupportPedometer(mWearer.imei))
					itemList.add(new GetMoreData(3, R.string.getmore_step, com.teldalia.kt.loc.R.drawable.icon_setting_jibu, R.drawable.kaiguan_guan));
				if(FunUtils.isTrackerSupportGame(mWearer.imei))
					itemList.add(new GetMoreData(3, com.teldalia.kt.loc.R.string.getmore_game, com.teldalia.kt.loc.R.drawable.icon_setting_youxi, R.drawable.kaiguan_guan));
				groupId = 3;
			} else {
				groupId = -1;
			}
			groupId ++;
			
			if(FunUtils.isTrackerAllowAllCall(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.setting_whitelist, R.drawable.icon_setting_whitelist, R.drawable.kaiguan_guan));
			if(FunUtils.isTrackerSupportCTTS(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.set_familynum_ctts, R.drawable.icon_setting_qinqing, R.drawable.jiantou));
			else
				itemList.add(new GetMoreData(groupId, R.string.setting_familynum, R.drawable.icon_setting_qinqing, R.drawable.jiantou));
			if(mWearer.isAdmin == 1)
				itemList.add(new GetMoreData(groupId, R.string.setting_fm_title, R.drawable.icon_setting_family_meber, R.drawable.jiantou));
			
			if(FunUtils.isTrackerHasBleFriends(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.getmore_blufriends, R.drawable.icon_blu_friends, R.drawable.jiantou));
			if(FunUtils.isTrackerSupportQCharge(mWearer.imei)){
				itemList.add(new GetMoreData(groupId, R.string.getmore_qcharge, R.drawable.icon_gengduo_qcharge, R.drawable.jiantou));
			}
			
			// Prefix increment starts the location group. On a non-SDK build this is group 1,
			// after calls and contacts in group 0.
			itemList.add(new GetMoreData(++groupId, R.string.setting_loctype, R.drawable.icon_setting_dongwei, R.drawable.jiantou));
			itemList.add(new GetMoreData(groupId, R.string.setting_loctime, R.drawable.icon_setting_lianxu, R.drawable.jiantou));
			
			if(FunUtils.isTrackerSupportPhotoLoc(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.photo_loc, R.drawable.photo_loc, R.drawable.jiantou));
			
			// SMS location is only offered to trackers whose generation number is above 3.
			if(FunUtils.getGeneration(mWearer.imei) > 3)
				itemList.add(new GetMoreData(groupId, R.string.setting_smslocation, R.drawable.icon_setting_sms_loc, R.drawable.kaiguan_guan));
			if(FunUtils.isTrackerSupportHomeNavigation(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.setting_gohome, R.drawable.icon_setting_gohome, R.drawable.jiantou));
			groupId ++;
			if(FunUtils.isTrackerSupportAutoPower(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.getmore_timingstart, R.drawable.icon_more_autopower, R.drawable.jiantou));
			else
				itemList.add(new GetMoreData(groupId, R.string.setting_sleeptime, R.drawable.icon_setting_shuimian, R.drawable.jiantou));
			// The same quiet-time row gets one of two labels; onItemClick accepts either label and
			// opens the same screen.
			int resId;
			if(FunUtils.isTrackerSupportSilenceMode(mWearer.imei))
				resId = R.string.setting_silencetime;
			else
				resId = R.string.setting_quiettime;
			
			itemList.add(new GetMoreData(groupId, resId, R.drawable.icon_setting_jingyin, R.drawable.jiantou));
			if(FunUtils.isTrackerSupportAutoTurnOnOff(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.getmore_timingstart, R.drawable.icon_more_autopower, R.drawable.jiantou));
			groupId ++;
			// The connect-mode row needs the wearer's setting string to contain "sms" in any
			// letter case, and the build must not be a foreign version.
			String tmp = LoveSdk.getLoveSdk().settingStringMap.get(mWearer.imei);
			if(tmp != null && tmp.toLowerCase().indexOf("sms") != -1 && !Utils.IS_FOREIGN_VERSION){  //通信方式
				itemList.add(new GetMoreData(groupId, R.string.setting_connectmode, R.drawable.icon_setting_connectmode, R.drawable.jiantou));
			}
			if(FunUtils.isTrackerSupportRingModeSet(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.setting_callreminder, R.drawable.icon_setting_callreminder, R.drawable.jiantou));
			if(FunUtils.isTrackerSupportConnectWifi(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.setting_wificonnection, R.drawable.icon_setting_wifi, R.drawable.jiantou));
			itemList.add(new GetMoreData(groupId, R.string.setting_watchtime, R.drawable.icon_setting_time_reset, R.drawable.jiantou));
			if(FunUtils.isTrackerSupportAlarm(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.set_alarm_title, R.drawable.icon_setting_alarm, R.drawable.jiantou)); //闹钟设置
			if(FunUtils.isTrackerSupportAutoAnswer(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.setting_watchflip, R.drawable.icon_setting_watch_flip, R.drawable.kaiguan_guan));//盲翻
			// Starts the maintenance group, which holds BLE update and factory reset.
			groupId ++;
			if (FunUtils.isTrackerCanBleUpdate(mWearer.imei)
					&& Utils.isHasBleSystemFeatureNoDialog(getApplicationContext())
					&& !Utils.IS_FOREIGN_VERSION) {
				itemList.add(new GetMoreData(groupId, R.string.setting_watchbluetooth, R.drawable.icon_setting_updata_ota, R.drawable.jiantou));//蓝牙升级
			}
			if(FunUtils.isTrackerSupportReset(mWearer.imei))
				itemList.add(new GetMoreData(groupId, R.string.setting_watchset, R.drawable.icon_setting_reset_factory, R.drawable.jiantou));//恢复出厂设置
			// The magic lamp takes its own group through ++groupId, and the line below increments
			// again for the help group. On a non-SDK build with maintenance as group 4, the lamp
			// is 5 and help is 6; without the lamp, help is 5.
			if(FunUtils.isTrackerSupportMagicLamp(mWearer.imei))
				itemList.add(new GetMoreData(++groupId, R.string.getmore_shendeng, R.drawable.icon_more_wish, R.drawable.jiantou));
			groupId ++;
			if(!Utils.IS_FOREIGN_VERSION)
				itemList.add(new GetMoreData(groupId, R.string.getmore_explain, R.drawable.icon_setting_shuoming, R.drawable.jiantou));//使用说明

			if (FunUtils.isSupportInsurance(mWearer.imei)) {
				itemList.add(new GetMoreData(groupId, com.teldalia.kt.loc.R.string.getmore_insurance, com.teldalia.kt.loc.R.drawable.icon_setting_baoxian, R.drawable.jiantou));//保险
			}
		}
	}
	
	/**
	 * Sets the title, shows the back button (routed to onClick), and binds the list to an adapter
	 * over the shared itemList.
	 */
	private void findView() {
		centerView.setText(com.teldalia.kt.loc.R.string.function_more);
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		mMoreList = (ListView) findViewById(com.teldalia.kt.loc.R.id.getmore_list);
		mMoreList.setOnItemClickListener(this);
		mGetMoreAdapter = new GetMoreAdapter(this, itemList);
		mMoreList.setAdapter(mGetMoreAdapter);
	}
	
	/**
	 * Reads the wearer's parameters from trackerData. The adapter is updated only when the result
	 * is non-null and non-empty, so an empty reload keeps the values already shown.
	 */
	private void initData(){
		if(mWearer != null && mWearer.imei != null){
			mWearerSets = LoveSdk.getLoveSdk().trackerData.getWearerSets(mWearer.imei);
		}
		if (mWearerSets != null && mWearerSets.size() > 0) {
			mGetMoreAdapter.setData(mWearerSets);
		}
	}
	
	/**
	 * Inner, non-static class, so getView can read mWearer, write sms_location and call the
	 * activity's toggle methods and getString.
	 */
	class GetMoreAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		/**
		 * Starts as a fresh list, but the constructor replaces it with the activity's shared
		 * itemList.
		 */
		private List<GetMoreData> itemList2=new ArrayList<GetMoreData>();
		/**
		 * Stays empty until setData is called; while it is empty, rows whose status comes from a
		 * parameter loop show blank status text.
		 */
		private List<WearerPara> mWearerSets2 = new ArrayList<WearerPara>();
		
		public GetMoreAdapter(Context context, List<GetMoreData> itemList) {
			mContext = context;
			this.itemList2 = itemList;
		}
		
		public void setItemData(List<GetMoreData> itemList) {
			itemList2 = itemList;
			notifyDataSetChanged();
		}
		
		/**
		 * Keeps a reference to the caller's list, not a copy, and redraws.
		 */
		public void setData(List<WearerPara> list) {
			mWearerSets2 = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return itemList2.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(com.teldalia.kt.loc.R.layout.getmore_item2, null);
			
				holder.itemRL = (RelativeLayout) convertView.findViewById(com.teldalia.kt.loc.R.id.getmore2_item_title);
				holder.itemRL2 = (RelativeLayout) convertView.findViewById(com.teldalia.kt.loc.R.id.getmore2_item_rl);
				holder.itemName = (TextView) convertView.findViewById(com.teldalia.kt.loc.R.id.getmore2_item_name);
				holder.itemName2 = (TextView) convertView.findViewById(com.teldalia.kt.loc.R.id.getmore2_item_name2);
				holder.itemIcon1 = (ImageView) convertView.findViewById(com.teldalia.kt.loc.R.id.getmore2_item_icon);
				holder.itemIcon2 = (ImageView) convertView.findViewById(com.teldalia.kt.loc.R.id.getmore2_item_arrow);
				holder.line=convertView.findViewById(com.teldalia.kt.loc.R.id.getmore2_item_line);
				holder.unreadIcon=(ImageView) convertView.findViewById(com.teldalia.kt.loc.R.id.getmore2_item_unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemName.setText(itemList2.get(position).nameId);
			holder.itemIcon1.setImageResource(itemList2.get(position).iconId);
			holder.itemIcon2.setImageResource(itemList2.get(position).arrowId);
			// Recycled views may still hold another row's status text and unread dot, so both are
			// cleared before the row-specific branches run.
			holder.itemName2.setText("");
			holder.unreadIcon.setVisibility(View.GONE);
			// The listener goes on the right-hand icon and acts only for the three toggle rows; an
			// icon tap on any other row does nothing.
			holder.itemIcon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.itemName.getText().toString().trim().equals(getString(R.string.setting_smslocation))) {
						// If SMS location is on, the request is "0" and the icon flips to off at
						// once. If it is off, the request is "1" and the icon waits for the
						// confirm dialog in setLocSMSon.
						if (LoveSdk.getLoveSdk().isSmsLocEnabled(mWearer.imei)) {
							sms_location = "0";// 关闭定位
							holder.itemIcon2.setImageResource(R.drawable.kaiguan_guan);
						} else {
							sms_location = "1";// 开启定位
						}
						// 设置短信定位开关
						setLocSMSon(sms_location, v);
					} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.setting_watchflip))) {
						setAutoAnswerMode();
						
					} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.setting_whitelist))) {
						confirmWhiteListSet();
						
					}
				}
			});
			
			//获取位置类型信息
			if (holder.itemName.getText().toString().trim().equals(getString(R.string.setting_loctype))) {
				// Every matching entry is applied, so the last one wins. locMode "0", "1" and "2"
				// map to accurate, normal and save; any other value leaves the text blank.
				for (WearerPara wearerPara : mWearerSets2) {
					if (wearerPara.key.equals("locMode")) {
						if (wearerPara.value.equals("0")) {
							holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.set_locationtype_accurate));
						} else if (wearerPara.value.equals("1")) {
							holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.set_locationtype_normal));
						} else if (wearerPara.value.equals("2")) {
							holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.set_locationtype_save));
						}
					}
				}
			} else if (holder.itemName.getText().toString().trim().equals(getString(R.string.setting_loctime))) {//位置间隔信息
				for (WearerPara wearerPara : mWearerSets2) {
					if (wearerPara.key.equals("locInterval")) {
						// A disabled locSwh shows off whatever the interval is. An interval of 0
						// also shows off; otherwise, for example, "10" shows 10 followed by the
						// minute suffix. parseInt throws on non-numeric values.
						if (!LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(mWearer.imei, "locSwh")){
							holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_off));
						}else if(Integer.parseInt(wearerPara.value) == 0){
							holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_off));
						}else{
							holder.itemName2.setText(wearerPara.value + getString(R.string.set_locationtime_minute));
						}
					}
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.photo_loc))) {
				// 是否开启拍照定位
				boolean isOpenPhotoLoc = Utils.getBooleanSharedPreferences(GetMoreActivity2.this, "key_photoloc_on_" + mWearer.imei, 0);
				if (isOpenPhotoLoc) {
					holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_on));
				} else {
					holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_off));
				}
			}
			else if (holder.itemName.getText().toString().trim().equals(getString(R.string.setting_sleeptime))) {//休眠信息
				for (WearerPara wearerPara : mWearerSets2) {
					if (wearerPara.key.equals("sleepPeriod")) {
						if(wearerPara.enabled == 1){
							try {
								// The value is read as HHmmHHmm; for example "22000700" becomes
								// "22:00~07:00". A value shorter than 8 characters throws inside
								// the try, which leaves the text blank.
								String timeTmp = wearerPara.value;
								String startTime = timeTmp.substring(0, 2) + ":" + timeTmp.substring(2, 4);
								String endTime = timeTmp.substring(4, 6) + ":" + timeTmp.substring(6, 8);
								holder.itemName2.setText(startTime + "~" + endTime);
							} catch (Exception e) {
							}
						}else if(wearerPara.enabled == 0){
							holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_off));
						}
					}
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.setting_connectmode))) {
				for (WearerPara wearerPara : mWearerSets2) {
					if (wearerPara.key.equals("connectMode")) {
						// Integer.valueOf throws on a non-numeric value; getConnectMode returns an
						// empty string for codes outside 0 to 2.
						int tmp = Integer.valueOf(wearerPara.value);
						holder.itemName2.setText(getConnectMode(tmp));
					}
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.setting_callreminder))) {
				for (WearerPara wearerPara : mWearerSets2) {
					if (wearerPara.key.equals("ringMode")) {
						int tmp = Integer.valueOf(wearerPara.value);
						holder.itemName2.setText(getReminderType(tmp));
					}
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.setting_watchflip))) {
				// Toggle rows get a white background. autoAnswer 2 shows on and 0 shows off; any
				// other value keeps the icon already set from arrowId.
				holder.itemRL2.setBackgroundResource(R.color.white);
				int i = LoveSdk.getLoveSdk().trackerData.getWearerParaValue(mWearer.imei, "autoAnswer");
				if (i == 2) {
					holder.itemIcon2.setImageResource(R.drawable.kaiguan_kai);
				} else if (i == 0) {
					holder.itemIcon2.setImageResource(R.drawable.kaiguan_guan);
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.setting_smslocation))){
				holder.itemRL2.setBackgroundResource(R.color.white);
				if (LoveSdk.getLoveSdk().isSmsLocEnabled(mWearer.imei)) {
					holder.itemIcon2.setImageResource(R.drawable.kaiguan_kai);
				} else {
					holder.itemIcon2.setImageResource(R.drawable.kaiguan_guan);
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.setting_whitelist))){
				holder.itemRL2.setBackgroundResource(R.color.white);
				// Only the value 1 counts as on; 0, -1 for an unset entry, and anything else show
				// off.
				int i = LoveSdk.getLoveSdk().trackerData.getWearerParaValue(mWearer.imei, "whiteList");
				if (i == 1) { //白名单
					holder.itemIcon2.setImageResource(R.drawable.kaiguan_kai);
				} else {
					holder.itemIcon2.setImageResource(R.drawable.kaiguan_guan);
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.setting_bluetooth))){//蓝牙开关
				if (LoveSdk.getLoveSdk().isBleEnabled(mWearer.imei)) {
					holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_on));
				} else {
					holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_off));
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.function_collision))){//碰撞开关
				if(LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(mWearer.imei, "cillSwh")) {
					holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_on));
				} else {
					holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_off));
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.setting_lose))){//脱落开关
				if(LoveSdk.getLoveSdk().trackerData.getWearerParaStatus(mWearer.imei, "beltSwh")) {
					holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_on));
				} else {
					holder.itemName2.setText(getString(com.teldalia.kt.loc.R.string.love_area_off));
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.getmore_shendeng))){//魔灯
				if (FunUtils.isTrackerSupportMagicLamp(mWearer.imei)) {
					// The red dot appears when the stored wish update time is later than the
					// stored read time. Both keys are per IMEI and default to 0, so nothing stored
					// means no dot.
					if(Utils.getLongSharedPreferences(GetMoreActivity2.this, "key_wishes_updatetime" + mWearer.imei, 0L,
							0) > Utils.getLongSharedPreferences(GetMoreActivity2.this,
							"key_wishes_readtime" + mWearer.imei, 0L, 0)) {
						holder.unreadIcon.setBackgroundResource(com.teldalia.kt.loc.R.drawable.round_red);
						holder.unreadIcon.setVisibility(View.VISIBLE);
					} else {
						holder.unreadIcon.setVisibility(View.GONE);
					}
				}
			} else if(holder.itemName.getText().toString().trim().equals(getString(R.string.getmore_timingstart))){//定时开关机
				
			} else {
				// Rows without special handling get blank status and an arrow, which overrides any
				// switch icon left in a recycled view.
				holder.itemName2.setText("");
				holder.itemIcon2.setImageResource(R.drawable.jiantou);
			}
			
			// 当前项第1项时，显示标题条
			if (position == 0) {
				holder.itemRL.setVisibility(View.VISIBLE);
			} else { // 否则判断当前项与前一项的groupId是否一致
				if(position < getCount() && itemList2.get(position).id != itemList2.get(position-1).id) 
					holder.itemRL.setVisibility(View.VISIBLE); // 如果不一致 说明是组头 则显示
				else
					holder.itemRL.setVisibility(View.GONE); // 如果一致 说明非组头 不显示
			}
			
			// 组尾条目隐藏分隔线
			holder.line.setVisibility(View.VISIBLE);
			if (position < getCount() - 1) {
				if (itemList2.get(position).id != itemList2.get(position + 1).id)
					holder.line.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

	/**
	 * 点击更多列表项
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		TextView itemNameRView	= (TextView) view.findViewById(com.teldalia.kt.loc.R.id.getmore2_item_name);
		String item = itemNameRView.getText().toString().trim();
		// Read here but used only by the go-home branch, to choose between the two map screens.
		int maptype = Utils.getIntSharedPreferences(this, "key_maptype", 0, SocketManager.loginMethod);

		if(item.equals(getString(R.string.setting_loctime))) {
			// 位置信息频率
			mIntent = new Intent(GetMoreActivity2.this, SettingLocationTimeActivity.class);
			startActivity(mIntent);
		}
		if(item.equals(getString(R.string.photo_loc) )) {
			mIntent = new Intent(GetMoreActivity2.this, PhotoLocActivity.class);
			// Started with request code 100. onActivityResult ignores the request code for this
			// screen and reacts only to a PHOTO_LOC_RESULT result code.
			startActivityForResult(mIntent, 100);
		} else if (item.equals(getString(R.string.setting_familynum))) {
			// 亲情号码
			if (FunUtils.isSupport3rdRelation(mWearer.imei)) {
				mIntent = new Intent(GetMoreActivity2.this, NewFamilyNumSetting2Activity.class);
				startActivity(mIntent);
			} else if (FunUtils.getGeneration(mWearer.imei) == 4) {
				mIntent = new Intent(GetMoreActivity2.this, NewFamilyNumSettingActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(GetMoreActivity2.this, SettingFamilyNumActivity.class);
				startActivity(mIntent);
			}
		} else if (item.equals(getString(R.string.set_familynum_ctts))) {
			// 联系人列表
			if(FunUtils.isTrackerSupportCTTS(mWearer.imei)){
				mIntent = new Intent(GetMoreActivity2.this, SettingCTTSActivity.class);
				startActivity(mIntent);
			}
		} else if (item.equals(getString(R.string.setting_fm_title))) {
			// 家庭成员
			mIntent = new Intent(GetMoreActivity2.this, SettingFamilyMembersActivity.class);
			// Started for a result so that the menu rows can be rebuilt on a RESULT_OK return.
			startActivityForResult(mIntent, REQUEST_FAMILY_MEMBER);
		} else if (item.equals(getString(R.string.setting_loctype))) {
			// 位置类型
			mIntent = new Intent(GetMoreActivity2.this, SettingLoctionModeActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.setting_sleeptime))) {
			// 时间设置 --休眠
			mIntent = new Intent(GetMoreActivity2.this, SettingSleepTimeActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.setting_quiettime)) || item.equals(getString(R.string.setting_silencetime))) {
			// 时间设置 --静音
			mIntent = new Intent(GetMoreActivity2.this, SettingQuietTimeActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.setting_wificonnection))) {
			mIntent = new Intent(GetMoreActivity2.this, SettingWifiConnectionActivity.class);//强制WiFi联网
			startActivity(mIntent);
		}else if (item.equals(getString(R.string.setting_watchtime))) {
			mIntent = new Intent(GetMoreActivity2.this, SettingWatchTimeActivity.class);
			startActivity(mIntent);
		}else if (item.equals(getString(R.string.setting_watchset))) {
			mIntent = new Intent(GetMoreActivity2.this, SettingRestFactoryActivity.class);
			startActivity(mIntent);
		}else if (item.equals(getString(R.string.setting_connectmode))) {
			mIntent = new Intent(GetMoreActivity2.this, SettingConnectModeActivity.class);//通信方式
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.setting_callreminder))) {
			mIntent = new Intent(GetMoreActivity2.this, SettingCallReminderActivity.class);//提醒方式
			startActivity(mIntent);
		}else if (item.equals(getString(R.string.setting_gohome))) {
			// Foreign builds, or map type 1, open CommonGMapActivity with a home-key flag; all
			// other cases open LocationAlertAmapActivity with ISGOHOME.
			if(Utils.IS_FOREIGN_VERSION || maptype == 1){
				mIntent = new Intent(GetMoreActivity2.this, CommonGMapActivity.class);
				mIntent.putExtra("title", getResources().getString(R.string.setting_gohome));
				mIntent.putExtra("isHomeKey", true);
			}else{
				mIntent = new Intent(GetMoreActivity2.this, LocationAlertAmapActivity.class);
				mIntent.putExtra("ISGOHOME", true);
			}
			startActivity(mIntent);
			MobclickAgent.onEvent(this, "GH");
		} else if (item.equals(getString(R.string.getmore_explain))) {
			mIntent = new Intent(GetMoreActivity2.this, WebActivity.class);
			mIntent.putExtra("title", getString(R.string.getmore_explain));
			String url = "http://news.watchmaker.example/use_instructions.html";
			// The instructions page is chosen by the first model check that matches, in the order
			// shown, with generation below 4 as the fallback; with no wearer, the general page is
			// used.
			if(mWearer != null){
				if(FunUtils.isT1601(mWearer.imei)){
					url = "http://news.watchmaker.example/T1601_instructions.html";
				}else if (FunUtils.isT1506(mWearer.imei)) {
					url = "http://news.watchmaker.example/1506_instructions.html";
				} else if (FunUtils.isT1503C(mWearer.imei)) {
					url = "http://news.watchmaker.example/T1503C_instructions.html";
				}else if (FunUtils.getGeneration(mWearer.imei) < 4) {
					url = "http://news.watchmaker.example/old_instructions.html";
				}
			}
			mIntent.putExtra("url", url);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.loc.R.string.getmore_insurance))) {
			if (FunUtils.isSupportInsurance(mWearer.imei)) {
				mIntent = new Intent(GetMoreActivity2.this, InsuranceActivity.class);
			} else {
				mIntent = null;
				Toast.makeText(GetMoreActivity2.this, getString(R.string.string_func_not_support), Toast.LENGTH_LONG).show();
			}
			if (mIntent != null) {
				startActivity(mIntent);
			}
		} else if(item.equals(getString(R.string.getmore_qcharge))){
			mIntent = new Intent(GetMoreActivity2.this, QueryChargeActivity.class);
			startActivity(mIntent);
		} else if(item.equals(getString(R.string.getmore_blufriends))){
			mIntent = new Intent(GetMoreActivity2.this, BluFriendsActivity.class);//蓝牙朋友
			startActivity(mIntent);
		} else if(item.equals(getString(R.string.setting_watchflip))){ // 盲翻
		} else if(item.equals(getString(R.string.setting_watchbluetooth))) { // 蓝牙升级
			// BLE update also checks the device's Bluetooth LE feature with the variant that may
			// show a dialog; only then does bleUpdateCheck run.
			if (Utils.isHasBleSystemFeature(getApplicationContext())) {
				bleUpdateCheck();
			} else {
				Toast.makeText(GetMoreActivity2.this, getString(R.string.updata_message_not_run_blu), Toast.LENGTH_LONG).show();
			}
		} else if (item.equals(getString(com.teldalia.kt.loc.R.string.objectmsg_title))) {
			mIntent = new Intent(GetMoreActivity2.this, ChildMessageActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.setting_bluetooth))) {
			// If BLE is disabled for the wearer, setBleScan is called with false before the info
			// screen opens. This branch uses getCurrentWearer rather than mWearer.
			if (!LoveSdk.getLoveSdk().isBleEnabled(LoveSdk.getLoveSdk().getCurrentWearer().imei)) {
				LoveSdk.getLoveSdk().setBleScan(this, LoveSdk.getLoveSdk().getCurrentWearer().imei, false);
			}
			if (Utils.isHasBleSystemFeatureNoDialog(GetMoreActivity2.this)) {
				mIntent = new Intent(GetMoreActivity2.this, ActivityShowBleInfo.class);
				startActivity(mIntent);
			}
		} else if (item.equals(getString(R.string.function_collision))) {
			mIntent = new Intent(GetMoreActivity2.this, SettingCrashActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.setting_lose))) {
			mIntent = new Intent(GetMoreActivity2.this, SettingFallOffSwitchActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.getmore_history))) {
			mIntent = new Intent(GetMoreActivity2.this, HistoryLocationActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.setting_area))) {
			mIntent = new Intent(GetMoreActivity2.this, SettingAreaActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.setting_positionto))) {
			mIntent = new Intent(GetMoreActivity2.this, PositionToActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.locationalert_title))) {
			mIntent = new Intent(GetMoreActivity2.this, NewLocAlertActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.getmore_step))) {
			mIntent = new Intent(GetMoreActivity2.this, SportActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.loc.R.string.getmore_game))) {
			mIntent = new Intent(GetMoreActivity2.this, GameActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.set_alarm_title))) {
			mIntent = new Intent(GetMoreActivity2.this, SettingAlarmRingActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.getmore_shendeng))) {
			mIntent = new Intent(GetMoreActivity2.this, SettingMagicLampActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(R.string.getmore_timingstart))) { // 定时开关机
			// 打开定时设置页面
			if (FunUtils.isTrackerSupportAutoPower(mWearer.imei)) {
				mIntent = new Intent(GetMoreActivity2.this, SettingSleepTimeActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(GetMoreActivity2.this, SettingWatchAutoPowerActivity.class);
				startActivity(mIntent);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.ivTitleBtnLeftButton:
			toBack();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 广播接收器
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// On a successful query the parameters are reloaded. A server message is shown only
			// while this screen is the top activity.
			if (action.equals("com.teldalia.kt.wearerparaquery")) { // 设置查询
				dismissProgressDlg();
				String status = intent.getStringExtra("status");
				if ("0".equals(status)) {
					initData();
				}
				if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){					
					String text = intent.getStringExtra("msg");
					if (!TextUtils.isEmpty(text)) {
						Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (action.equals("com.teldalia.kt.wearerparapush")) { // 设置推送
				dismissProgressDlg();
				initData();
			} else if (action.equals("com.teldalia.kt.wearerparaset")) { // 设置应答
				dismissProgressDlg();
				String status = intent.getStringExtra("status");
				String text = intent.getStringExtra("msg");
				String imei = intent.getStringExtra("imei");
				// Replies for another IMEI are ignored, after the progress dialog is already
				// closed.
				if(mWearer == null || (!imei.equals(mWearer.imei)))return;//非当前手表的消息
				if ("0".equals(status)) {
					initData();
				} else {
					// For an offline tracker, the server text is replaced with the not-online
					// message formatted with the wearer's name.
					if(Utils.isNotOnLine(status)) {
						if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName()) && mWearer != null){
							text = String.format(getString(R.string.not_online), mWearer.getWearerName());
							Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
						}
					}else{
						if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){					
							text = intent.getStringExtra("msg");
							// Skips messages containing "lysj", which BleUpdateHandler handles,
							// and messages equal to the IMEI.
							if(!TextUtils.isEmpty(text) && text.indexOf("lysj") == -1){//lysj 的应答由 BleUpdateHandler 处理
								if (!imei.equals(text.toString().trim())) {
									Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			} else if (action.equals("com.teldalia.kt.operationsend")) {//通用指令
				String status = intent.getStringExtra("status");
				if ("0".equals(status)) {
				}
				if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){					
					String text = intent.getStringExtra("msg");
					if (!TextUtils.isEmpty(text)) {
						Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (action.equals("com.teldalia.kt.reset")) {
				String status = intent.getStringExtra("status");
				if ("0".equals(status)) {
					//恢复出厂设置成功
					if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){
						Toast.makeText(GetMoreActivity2.this, getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
						// Cached wearer data is reset only when this screen is on top, because it
						// is done together with the success toast.
						LoveSdk.getLoveSdk().resetWearerData(mWearer.imei);
					}
				}
				if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){					
					String text = intent.getStringExtra("msg");
					if (!TextUtils.isEmpty(text)) {
						Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (action.equals("com.teldalia.kt.locsmsset")) {
				dismissProgressDlg();
				String status = intent.getStringExtra("status");
				String text = intent.getStringExtra("msg");
				if ("0".equals(status)) {
					if(TextUtils.isEmpty(text)){
						text = getString(R.string.setting_success);
					}
					Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
					// Stores the sms_location value requested at tap time as smslocSwh for the
					// current wearer.
					LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "smslocSwh", sms_location, -1);
				} else {
					if(Utils.isNotOnLine(status)) {
						if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){
							text = String.format(getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
							Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
						}
					}else{
						if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){
							if(!TextUtils.isEmpty(text))
								Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Redraws in every outcome, so the SMS switch icon again shows the stored state
				// from isSmsLocEnabled, which also undoes an optimistic flip after a failure.
				mGetMoreAdapter.notifyDataSetChanged();
			} else if (action.equals("com.teldalia.kt.locsmspush")) {
				initData();
			} else if (action.equals("com.teldalia.kt.trackerldpush")) {
				initData();
			}if(action.equals("com.teldalia.kt.autoanswerset")) {
				dismissProgressDlg();
				String status = intent.getStringExtra("status");
				String text = intent.getStringExtra("msg");
				if ("0".equals(status)) {
					// Writes back mAutoAnswerMode, the mode setAutoAnswerMode requested, so the
					// next getView and the next toggle read the new value.
					LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "autoAnswer", String.valueOf(mAutoAnswerMode), -1);
					if(TextUtils.isEmpty(text)){
						text = getString(R.string.setting_success);
					}
					Toast.makeText(GetMoreActivity2.this, getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
					initData();
				} else {
					if(Utils.isNotOnLine(status)) {
						if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){
							text = String.format(getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
							Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
						}
					}else{
						if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){
							if(!TextUtils.isEmpty(text))
								Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
						}
					}
				}
				mGetMoreAdapter.notifyDataSetChanged();
			} else if (action.equals("com.teldalia.kt.autoanswerpush") || action.equals("com.teldalia.kt.whitelistpush")) {
				initData();
			} if(action.equals("com.teldalia.kt.whitelistset")) {
				dismissProgressDlg();
				String status = intent.getStringExtra("status");
				String text = intent.getStringExtra("msg");
				if ("0".equals(status)) {
					// Updates an existing whiteList entry, or appends a new WearerPara when none
					// exists, so that getWearerParaValue finds it on the next render or toggle.
					if (LoveSdk.getLoveSdk().trackerData.isWearerSetExist(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList")) {
						LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList", String.valueOf(mWhitListMode), -1);
					} else {
						LoveSdk.getLoveSdk().trackerData.mWearerSets.add(new WearerPara(LoveSdk.getLoveSdk().getCurrentWearer().imei, "whiteList", String.valueOf(mWhitListMode), -1));
					}
					if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){
						if(TextUtils.isEmpty(text)){
							text = getString(R.string.setting_success);
						}
						Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
					}
					initData();
				} else {
					if(Utils.isNotOnLine(status)) {
						if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){
							text = String.format(getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
							Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
						}
					}else{
						if(ActivityTaskUtil.isTopActivity(GetMoreActivity2.this, GetMoreActivity2.this.getClass().getName())){
							if(!TextUtils.isEmpty(text))
								Toast.makeText(GetMoreActivity2.this, text, Toast.LENGTH_SHORT).show();
						}
					}
				}
				mGetMoreAdapter.notifyDataSetChanged();
			}
			else if ("com.teldalia.kt.wearerboundpush".equals(action)) {
				String status = intent.getStringExtra("status");
				// Only bind status "2" rebuilds the rows and re-points the adapter at itemList;
				// any other status is ignored.
				if (status.equals("2")) {
					initFuncList();
					if (mGetMoreAdapter != null) {
						mGetMoreAdapter.setItemData(itemList);
					}
				}
			} else if(action.equals("com.teldalia.kt.autopowerpush")){
				// The timing row's display does not depend on the cache, so a plain redraw is
				// enough here.
				mGetMoreAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Caches one row's child views; it is stored as the row view's tag in getView.
	 */
	static class ViewHolder {
		RelativeLayout itemRL;
		RelativeLayout itemRL2;
		TextView itemName;
		TextView itemName2;
		ImageView itemIcon1;
		ImageView itemIcon2;
		ImageView unreadIcon;
		View line;
	}

	/**
	 * 获取提醒方式
	 * */
	private String getReminderType(int type) {
		String text = "";

		switch (type) {
			case 0:
				text = getString(R.string.set_only_vibrate);
				break;
			case 1:
				text = getString(R.string.set_only_sound);
				break;
			case 2:
				text = getString(R.string.set_sound_vibrate);
				break;
			case 3:
				text = getString(R.string.set_only_silence);
				break;
			default:
				break;
		}

		return text;
	}

	/**
	 * 获取通信方式
	 * */
	private String getConnectMode(int type) {
		String text = "";

		switch (type) {
			case 0:
				text = getString(R.string.set_connectmode_tcp);
				break;
			case 1:
				text = getString(R.string.set_connectmode_sms);
				break;
			case 2:
				text = getString(R.string.set_connectmode_smstcp);
				break;
			default:
				break;
		}

		return text;
	}

	/**
	 * Turning on ("1") first asks for confirmation: OK flips the icon on, shows progress and sends
	 * the packet, while Cancel flips the icon off and sends nothing. Turning off sends at once.
	 * The analytics event is logged on both paths, before the dialog is answered.
	 */
	private void setLocSMSon(final String sms_location,final View v) {
		if(sms_location.equals("1")){
			final MyDialog mDialog = new MyDialog(GetMoreActivity2.this).createDialog(getString(R.string.dialog_title), getString(com.teldalia.kt.loc.R.string.setting_smsloc_hint));
			mDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
				@Override
				public void doOk() { // 确定
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					((ImageView)v).setImageResource(R.drawable.kaiguan_kai);
					showProgressDlg(getString(R.string.tips_network_waiting));
					SocketManager.addSetTrackerLocSMS(mWearer.imei, sms_location);
				}

				@Override
				public void doCancel() { // 取消
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					((ImageView)v).setImageResource(R.drawable.kaiguan_guan);
				}
			});
			mDialog.show();
		}else{
			showProgressDlg(getString(R.string.tips_network_waiting));
			SocketManager.addSetTrackerLocSMS(mWearer.imei, sms_location);
		}
		
		MobclickAgent.onEvent(this, "SMS");
	}
	
	@Override
	public void doOk() {
		if (mSettingDialog != null && mSettingDialog.isShowing()) {
			mSettingDialog.dismiss();
		}
		if(isSettingFactory){
			SocketManager.addResetPkg(mWearer.imei);
		}
		
	}

	@Override
	public void doCancel() {
		if (mSettingDialog != null && mSettingDialog.isShowing()) {
			mSettingDialog.dismiss();
		}
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		new ConfirmDialog(GetMoreActivity2.this).createDialog(getString(com.teldalia.kt.loc.R.string.clear_cache_hint), getString(R.string.dialog_title), new ConfirmDialog.OnBttonClick() {
			@Override
			public void clickcan() {
			}

			@Override
			public void clickOK() {
				LoveAroundDataBase.getInstance(getApplicationContext()).deleteAllVoice();
				DataCleanManager.cleanInternalCache(getApplicationContext());
				DataCleanManager.cleanCustomCache(Utils.AMR_PATH);
			}
		}).show();
	}
	
	/**
	 * Traced: a cached value of 0 requests mode 2 with argument 3, and 2 requests mode 0 with
	 * argument 0. Any other value sends argument 0 and keeps whatever mode the previous call
	 * stored.
	 */
	private void setAutoAnswerMode() { // 自动接听
		int i;
		int j;
		j = LoveSdk.getLoveSdk().trackerData.getWearerParaValue(mWearer.imei, "autoAnswer");
		if (j == 0) { // 关闭
			mAutoAnswerMode = 2;
			i = 3;
		} else {
			if (j == 2) {
				mAutoAnswerMode = 0; // 关闭自动接听
			}
			i = 0; 
		}
		// With no network, only a toast is shown and no packet or progress dialog follows, so no
		// autoanswerset broadcast is expected.
		if (!SocketUtils.hasNetwork(GetMoreActivity2.this)) {
			Toast.makeText(GetMoreActivity2.this, getString(R.string.err_network), Toast.LENGTH_SHORT).show();
		} else {
			showProgressDlg(getString(R.string.tips_network_waiting));
			SocketManager.addTrackerAutoAnswerSetPkg(mWearer.imei, mAutoAnswerMode, i);
			MobclickAgent.onEvent(this, "PTS");
		}
	}
	
	private void confirmWhiteListSet() {
		// A value of 0 or -1 (unset) shows the turn-on hint and 1 shows the turn-off hint; any
		// other value leaves the dialog text empty.
		int i = LoveSdk.getLoveSdk().trackerData.getWearerParaValue(mWearer.imei, "whiteList");
		String content = "";
		if (i == 0 || i == -1) {
			content = getString(com.teldalia.kt.loc.R.string.setting_wl_on_hint);
		} else if (i == 1) {
			content = getString(com.teldalia.kt.loc.R.string.setting_wl_off_hint);
			if(FunUtils.isTrackerSupportCTTS(mWearer.imei)){
				// For CTTS trackers, the family-number wording in the hint is swapped for the
				// contacts wording, matching the row label used in initFuncList.
				content = content.replace("亲情号码", "联系人");
			}
		}
		new ConfirmDialog(GetMoreActivity2.this).createDialog(content, getString(R.string.dialog_title), new ConfirmDialog.OnBttonClick() {
			@Override
			public void clickcan() {
			}
			@Override
			public void clickOK() {
				// setWhiteListMode reads the cached value again, so the mode sent matches the
				// state at confirm time.
				setWhiteListMode();
			}
		}).show();
		// Logged when the dialog is shown, whether or not the user confirms.
		MobclickAgent.onEvent(this, "FNS");
	}
	
	private void setWhiteListMode() {
		// 0 or -1 requests on (1) and 1 requests off (0); any other value keeps the previous
		// mWhitListMode.
		int i = LoveSdk.getLoveSdk().trackerData.getWearerParaValue(mWearer.imei, "whiteList");
		if (i == 0 || i == -1) {
			mWhitListMode = 1; // 打开
		} else if (i == 1) {
			mWhitListMode = 0; // 关闭
		}
		if (!SocketUtils.hasNetwork(GetMoreActivity2.this)) {
			Toast.makeText(GetMoreActivity2.this, getString(R.string.err_network), Toast.LENGTH_SHORT).show();
		} else {
			showProgressDlg(getString(R.string.tips_network_waiting));
			SocketManager.addTrackerWhiteListSetPkg(mWearer.imei, mWhitListMode);
		}
	}
	
	/**
	 * Collects the model, hardware version and local software version needed for the update check.
	 * A missing wearer or IMEI produces a no-update toast instead.
	 */
	private void bleUpdateCheck() {
		if(mWearer == null || mWearer.imei == null){
			Toast.makeText(GetMoreActivity2.this, getString(R.string.no_ble_update), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			final String imei = mWearer.imei;
			final  String model = LoveSdk.getLoveSdk().deviceModelMap.get(mWearer.imei);
			final String settingString = LoveSdk.getLoveSdk().settingStringMap.get(imei);
			final String hardVersion = LoveSdk.getLoveSdk().extraStringMap.get(imei);
			
			// Parses the software version from the last "sv" in the setting string: for
			// "..._sv12_x" the tail "sv12_x" splits to "sv12", giving 12. A null string, a missing
			// "sv" or non-digits throw, and the catch below swallows it so nothing is shown.
			int index = settingString.lastIndexOf("sv");
			String tmp = settingString.substring(index);
			int versionLocal = 0;
			String[] array = tmp.split("_");
			if(array.length > 0){
				versionLocal = Integer.valueOf(array[0].substring(2));
			}
			
			// The check is only sent when the model and hardware version are known and the parsed
			// version is positive.
			if(TextUtils.isEmpty(model) || TextUtils.isEmpty(hardVersion) || versionLocal <= 0){
				Toast.makeText(GetMoreActivity2.this, getString(R.string.no_ble_update), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The reply to the update check is handled by BleUpdateHandler, which is why the
			// wearerparaset branch skips "lysj" messages.
			new BleUpdateCheckAction(GetMoreActivity2.this, new BleUpdateHandler(this, mWearer), model, String.valueOf(versionLocal), hardVersion).sendMessage(false, getString(R.string.tips_network_waiting));
			Toast.makeText(GetMoreActivity2.this, getString(R.string.check_ble_update), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through toBack and returns false, so the default back handling is
		// not called for this key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			toBack();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void toBack(){
		finish();
	}
}
