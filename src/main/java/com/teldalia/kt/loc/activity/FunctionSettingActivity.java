/*
 * Shows a list of watch function settings, opens a settings screen for the tapped row, and shows
 * each row's current value taken from the wearer's parameters. onCreate gets the row list from
 * FunctionSettingPresenter, and findView binds that list to FunctionSetAdapter. The presenter then
 * calls back through the IFunctionSettingView methods to push parameter lists, show or hide a
 * progress dialog, show toasts and request a redraw. Both onItemClick and getView identify a row
 * by comparing its shown label with string resources, so the labels the presenter builds must
 * match those strings exactly.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.IFunctionSettingView;
import com.teldalia.kt.loc.presenter.FunctionSettingPresenter;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the click listener for the title bar and list and the view that
 * FunctionSettingPresenter reports to.
 */
public class FunctionSettingActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IFunctionSettingView {


	private ListView function_set_list;
	private List<GetMoreData> itemList;
	private FunctionSetAdapter functionSetAdapter;
	/**
	 * Reused for every navigation, so it only holds the intent for the screen opened most
	 * recently.
	 */
	private Intent mIntent;
	private FunctionSettingPresenter functionSettingPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_setting);
		// The presenter receives the application context, this class's name and this activity as
		// its view.
		functionSettingPresenter = new FunctionSettingPresenter(getApplicationContext(), this.getClass().getName(), this);
		// This must run before findView, because the adapter keeps a reference to this list when
		// it is created.
		itemList = functionSettingPresenter.buildGetMoreItems();
		findView();
	}

	private void findView() {
		// centerView and mLeftImageView are not declared in this class, so they come from
		// CustomTitleBarActivity.
		centerView.setText(com.teldalia.kt.R.string.function_setting);
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);

		function_set_list = (ListView) findViewById(R.id.function_set_list);
		function_set_list.setOnItemClickListener(this);
		functionSetAdapter = new FunctionSetAdapter(this, itemList);
		function_set_list.setAdapter(functionSetAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The target screen is chosen from the row's shown text, not from position, so reordering
		// the rows in the presenter does not change where a row leads.
		TextView itemText = (TextView) view.findViewById(R.id.getmore3_item_name);
		String item = itemText.getText().toString().trim();
		if (item.equals(getString(com.teldalia.kt.R.string.setting_sleeptime))) {
			mIntent = new Intent(FunctionSettingActivity.this, SettingSleepTimeActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_quiettime)) || item.equals(getString(com.teldalia.kt.R.string.setting_silencetime))) {
			mIntent = new Intent(FunctionSettingActivity.this, SettingQuietTimeActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_connectmode))) {
			mIntent = new Intent(FunctionSettingActivity.this, SettingConnectModeActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_callreminder))) {
			mIntent = new Intent(FunctionSettingActivity.this, SettingCallReminderActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_wificonnection))) {
			mIntent = new Intent(FunctionSettingActivity.this, SettingWifiConnectionActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_watchtime))) {
			mIntent = new Intent(FunctionSettingActivity.this, SettingWatchTimeActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_watchflip))) {
			// watch flip is toggled by the item's arrow switch
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_watchset))) {
			mIntent = new Intent(FunctionSettingActivity.this, SettingRestFactoryActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.R.string.getmore_timingstart))) {
			// The wearer's imei decides the target: trackers that FunUtils reports as supporting
			// auto power go to the sleep time screen, and all others go to the auto power screen.
			if (FunUtils.isTrackerSupportAutoPower(functionSettingPresenter.getWearer().imei)) {
				mIntent = new Intent(FunctionSettingActivity.this, SettingSleepTimeActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(FunctionSettingActivity.this, SettingWatchAutoPowerActivity.class);
				startActivity(mIntent);
			}
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_watchbluetooth))) {
			// The Bluetooth update check runs only when the phone reports the BLE system feature;
			// otherwise a long toast is shown and nothing else happens.
			if (Utils.isHasBleSystemFeature(this.getApplicationContext())) {
				functionSettingPresenter.checkBleUpdate(this, new BleUpdateHandler(this, functionSettingPresenter.getWearer()));
			} else {
				Toast.makeText(FunctionSettingActivity.this, getString(com.teldalia.kt.R.string.updata_message_not_run_blu), Toast.LENGTH_LONG).show();
			}
		} else if (item.equals(getString(com.teldalia.kt.R.string.walk_disable))) {
			mIntent = new Intent(FunctionSettingActivity.this, WalkDisableActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_theme))) {
			mIntent = new Intent(FunctionSettingActivity.this, SettingThemeActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_antiaddiction))) {
			mIntent = new Intent(FunctionSettingActivity.this, TimeManagementActivity.class);
			startActivity(mIntent);
		} else if (item.equals(getString(com.teldalia.kt.R.string.setting_mode))) {
			mIntent = new Intent(FunctionSettingActivity.this, SettingTrackerAppActivity.class);
			startActivity(mIntent);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title's left button has this activity set as its click listener.
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		}
	}

	private void toBack() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog opened through notifyShowDialog before the presenter is
		// released and cleared.
		dismissProgressDlg();
		functionSettingPresenter.release();
		functionSettingPresenter = null;
	}

	/**
	 * Holds the four views of one inflated row so findViewById runs only once per row view, not on
	 * every bind.
	 */
	static class ViewHolder {
		TextView getmore3_item_name;
		TextView getmore3_item_name2;
		ImageView getmore3_item_icon;
		ImageView getmore3_item_arrow;
	}

	/**
	 * Row names, icons and arrows come from the GetMoreData items, and the second text line comes
	 * from wearerParas, matched by the parameter key.
	 */
	class FunctionSetAdapter extends BaseAdapter {

		private List<GetMoreData> items = new ArrayList<GetMoreData>();
		private LayoutInflater inflater;
		private Context mContext;
		/**
		 * Starts empty, so the value loops in getView find nothing and second lines stay blank
		 * until setData is called.
		 */
		private List<WearerPara> wearerParas = new ArrayList<WearerPara>();
		public FunctionSetAdapter(Context context, List<GetMoreData> items) {
			super();
			this.mContext = context;
			// Stores the caller's list itself, so itemList and the adapter share one list object.
			this.items = items;
		}

		public void setItemData(List<GetMoreData> itemList) {
			this.items = itemList;
			this.notifyDataSetChanged();
		}

		public void setData(List<WearerPara> wearerParas) {
			this.wearerParas = wearerParas;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// A fresh inflater is obtained each time a new row view is created; recycled views
				// skip this branch.
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.layout_getmore3, null);
				holder.getmore3_item_name = (TextView) convertView.findViewById(R.id.getmore3_item_name);
				holder.getmore3_item_name2 = (TextView) convertView.findViewById(R.id.getmore3_item_name2);
				holder.getmore3_item_icon = (ImageView) convertView.findViewById(R.id.getmore3_item_icon);
				holder.getmore3_item_arrow = (ImageView) convertView.findViewById(R.id.getmore3_item_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.getmore3_item_name.setText(items.get(position).nameId);
			// Cleared on every bind so a recycled view doesn't keep the previous row's value; the
			// branches below refill it for rows that have one.
			holder.getmore3_item_name2.setText("");
			holder.getmore3_item_icon.setImageResource(items.get(position).iconId);
			holder.getmore3_item_arrow.setImageResource(items.get(position).arrowId);
			// A new listener is attached on every bind; only a tap on the watch flip row's arrow
			// sends the auto answer setting, and taps on other arrows do nothing.
			holder.getmore3_item_arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String item = holder.getmore3_item_name.getText().toString().trim();
					if (item.equals(getString(com.teldalia.kt.R.string.setting_watchflip))) {
						functionSettingPresenter.sendAutoAnswerSet();
					}
				}
			});

			// The label was set from nameId just above, so this comparison picks the row type
			// being bound.
			if (holder.getmore3_item_name.getText().toString().trim().equals(getString(com.teldalia.kt.R.string.setting_watchflip))) {
				// autoAnswer is read from LoveSdk tracker data for the current wearer: 2 shows the
				// on switch, 0 shows the off switch, and any other value keeps the arrowId image
				// set above.
				int autoAnswerValue = LoveSdk.getLoveSdk().trackerData.getWearerParaValue(functionSettingPresenter.getWearer().imei, "autoAnswer");
				if (autoAnswerValue == 2) {
					holder.getmore3_item_arrow.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
				} else if (autoAnswerValue == 0) {
					holder.getmore3_item_arrow.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
				}
			} else if (holder.getmore3_item_name.getText().toString().trim().equals(getString(com.teldalia.kt.R.string.setting_sleeptime))) {
				// Every parameter is checked, so if sleepPeriod appears more than once, the last
				// match sets the text.
				for (WearerPara para : wearerParas) {
					if (para.key.equals("sleepPeriod")) {
						int enabled = para.enabled;
						// Only 1 and 0 are handled; any other enabled value leaves the second line
						// empty.
						if (enabled == 1) {
							try {
								String sleepText = para.value;
								// The sleepPeriod value is read as four two-digit pairs, e.g.
								// "22000700" becomes "22:00~07:00"; a value shorter than eight
								// characters throws and the row's second line stays empty.
								String start1 = sleepText.substring(0, 2);
								String start2 = sleepText.substring(2, 4);
								String start = start1 + ":" + start2;
								String end1 = sleepText.substring(4, 6);
								String end2 = sleepText.substring(6, 8);
								String end = end1 + ":" + end2;
								holder.getmore3_item_name2.setText(start + "~" + end);
							} catch (Exception e) {
							}
						} else if (enabled == 0) {
							holder.getmore3_item_name2.setText(getString(R.string.love_area_off));
						}
					}
				}
			} else if (holder.getmore3_item_name.getText().toString().trim().equals(getString(com.teldalia.kt.R.string.setting_connectmode))) {
				for (WearerPara para : wearerParas) {
					if (para.key.equals("connectMode")) {
						// The value is parsed as a decimal integer, e.g. "1" becomes 1, and the
						// presenter turns that number into the text shown.
						int value = Integer.valueOf(para.value);
						holder.getmore3_item_name2.setText(functionSettingPresenter.getConnectModeText(value));
					}
				}
			} else if (holder.getmore3_item_name.getText().toString().trim().equals(getString(com.teldalia.kt.R.string.setting_callreminder))) {
				for (WearerPara para : wearerParas) {
					if (para.key.equals("ringMode")) {
						// Same pattern as connectMode: the ringMode number is mapped to text by
						// the presenter.
						int value = Integer.valueOf(para.value);
						holder.getmore3_item_name2.setText(functionSettingPresenter.getRingModeText(value));
					}
				}
			}
			return convertView;
		}
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the wearer settings when the user comes back from a sub-screen, so values
		// changed there appear in the list.
		functionSettingPresenter.loadWearerSets();
	}

	@Override
	public void notifyAdapterSetData(List<WearerPara> deviceDetailList) {
		// The presenter pushes the loaded parameter list here; setData replaces the adapter's list
		// and redraws the rows.
		functionSetAdapter.setData(deviceDetailList);
	}

	@Override
	public void notifyShowDialog(String loadWifiSettings) {
		showProgressDlg(loadWifiSettings);
	}

	@Override
	public void notifyDismissDialog() {
		dismissProgressDlg();
	}

	@Override
	public void notifyToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyDataSetChanged() {
		// Redraws the rows without new data, so values that getView reads directly, such as
		// autoAnswer from LoveSdk, are shown again.
		functionSetAdapter.notifyDataSetChanged();
	}
}
