/*
 * Shows the communication-filter settings for the current wearer: a call-time row that opens
 * CallTimeActivity and a white-list row whose arrow image acts as an on/off switch. The presenter
 * is wired as on the settings screen: rows are built first, the adapter is bound, then wearer
 * settings are loaded and pushed back through the ICommunicatefilterView callbacks. White-list
 * state is read from LoveSdk trackerData under the key "whiteList" for the wearer's IMEI. Tapping
 * that switch opens a confirm dialog whose text depends on the current value and the tracker's
 * abilities, and OK asks the presenter to toggle it.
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
import com.teldalia.kt.loc.inf.ICommunicatefilterView;
import com.teldalia.kt.loc.presenter.CommunicatefilterPresenter;
import com.teldalia.kt.res.ConfirmDialog;
import com.teldalia.kt.utils.FunUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommunicatefilterActivity extends CustomTitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener,ICommunicatefilterView {

	//聊天通话过滤设置页面

	private ListView communicate_set_list;

	private CommunicateFilterAdapter communicateFilterAdapter;

	private Intent mIntent;

	private List<GetMoreData> list;

	private CommunicatefilterPresenter communicatefilterPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communicatefilter);
		// Created before findView because the adapter's rows and the white-list checks in getView
		// both read from it.
		communicatefilterPresenter =  new CommunicatefilterPresenter(getApplicationContext(),getClass().getName(),this);
		list = communicatefilterPresenter.buildMoreItems();
		findView();
		// Runs after findView because the callbacks it can trigger use communicateFilterAdapter
		// without a null check.
		communicatefilterPresenter.loadWearerSets();
	}

	private void findView()
	{
		centerView.setText(com.teldalia.kt.R.string.communicate_filter);
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		communicate_set_list =(ListView)this.findViewById(R.id.Communicate_filter_list);
		communicate_set_list.setOnItemClickListener(this);
		communicateFilterAdapter = new CommunicateFilterAdapter(this, list);
		communicate_set_list.setAdapter(communicateFilterAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDlg();
		communicatefilterPresenter.unregisterReceiver();
		communicatefilterPresenter = null;
	}

	@Override
	public void onClick(View view) {
		if(view.getId()== com.teldalia.kt.R.id.ivTitleBtnLeftButton)
			toBack();
	}

	private void toBack() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		String texts = ((TextView)view.findViewById(R.id.getmore3_item_name)).getText().toString().trim();

		// Only the call-time row reacts to a row tap; the white-list row reacts only through the
		// listener on its arrow image, set in getView.
		if (texts.equals(getString(com.teldalia.kt.R.string.call_time_setting)))
		{
			mIntent = new Intent(this,
					CallTimeActivity.class);
			startActivity(mIntent);
		}

	}


	@Override
	public void notifyAdapterSetData(List<WearerPara> wearerSets)
	{
		communicateFilterAdapter.setData(wearerSets);
	}

	@Override
	public void notifyShowDialog(String text)
	{
		showProgressDlg(text);
	}

	@Override
	public void notifyDismissDialog()
	{
		dismissProgressDlg();
	}

	@Override
	public void notifyToast(String text)
	{
		Toast.makeText(this,text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyDataSetChanged() {
		communicateFilterAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifySetItemData(List<GetMoreData> items) {
		// Keeps list and the adapter's items as the same list reference.
		list = items;
		if (communicateFilterAdapter != null)
		{
			communicateFilterAdapter.setItemData(list);
		}
	}


	/**
	 * Binds each GetMoreData row to layout_getmore3 and, for the white-list row, replaces the
	 * arrow with a switch image that reflects the current whiteList value.
	 */
	class CommunicateFilterAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater inflater;
		private List<GetMoreData> items = new ArrayList<GetMoreData>();
		private List<WearerPara> wearerSets= new ArrayList<WearerPara>();
		public CommunicateFilterAdapter(Context mContext,
							  List<GetMoreData> values)
		{
			this.mContext = mContext;
			this.items = values;
		}

		public void setItemData(List<GetMoreData> items)
		{
			this.items = items;
			notifyDataSetChanged();
		}

		public void setData(List<WearerPara> wearerSets)
		{
			this.wearerSets = wearerSets;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Final so the arrow listener created below can read the holder of the row it was
			// bound to.
			final ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.layout_getmore3, null);
				holder.getmore3_item_name = (TextView) convertView
						.findViewById(R.id.getmore3_item_name);
				holder.getmore3_item_icon = (ImageView) convertView
						.findViewById(R.id.getmore3_item_icon);
				holder.getmore3_item_arrow = (ImageView) convertView
						.findViewById(R.id.getmore3_item_arrow);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.getmore3_item_name.setText(items.get(position).nameId);
			// An iconId of 0 leaves the icon view as it is. The two white-list labels also skip
			// the icon.
			if (items.get(position).iconId != 0) {
				if(!holder.getmore3_item_name.getText().toString().trim().equals(getString(com.teldalia.kt.R.string.setting_whitelist)) && !holder.getmore3_item_name.getText().toString().trim().equals(getString(com.teldalia.kt.R.string.setting_whitelist2))){
					holder.getmore3_item_icon.setImageResource(items.get(position).iconId);
				}
			}
			holder.getmore3_item_arrow.setImageResource(items.get(position).arrowId);

			// A new listener is attached on every bind, so a recycled view acts on whatever label
			// it currently shows; the click does nothing unless that label is a white-list one.
			holder.getmore3_item_arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(holder.getmore3_item_name.getText().toString().trim().equals(getString(com.teldalia.kt.R.string.setting_whitelist)) || holder.getmore3_item_name.getText().toString().trim().equals(getString(com.teldalia.kt.R.string.setting_whitelist2))){
						confirmWhiteListSet();
					}
				}
			});
			// For the white-list row the arrowId image set above is overridden by the switch
			// state. For example, a whiteList of -1 draws kaiguan_kai and a value of 0 draws
			// kaiguan_guan.
			if(holder.getmore3_item_name.getText().toString().trim().equals(getString(com.teldalia.kt.R.string.setting_whitelist)) || holder.getmore3_item_name.getText().toString().trim().equals(getString(com.teldalia.kt.R.string.setting_whitelist2))){
				// If there is no wearer or no trackerData, the row keeps its arrowId image.
				if(communicatefilterPresenter.getWearer() != null && LoveSdk.getLoveSdk().trackerData != null) {
					int whiteList = LoveSdk.getLoveSdk().trackerData.getWearerParaValue(communicatefilterPresenter.getWearer().imei, "whiteList");
					if (whiteList == 1 || whiteList == -1) {
						holder.getmore3_item_arrow.setImageResource(com.teldalia.kt.R.drawable.kaiguan_kai);
					} else {
						holder.getmore3_item_arrow.setImageResource(com.teldalia.kt.R.drawable.kaiguan_guan);
					}
				}
			}
			return convertView;
		}
	}

	private void confirmWhiteListSet(){
		// Like getView, this checks the wearer and trackerData for null before reading
		// the whiteList value.
		if (communicatefilterPresenter.getWearer() == null || LoveSdk.getLoveSdk().trackerData == null)
			return;
		// The same whiteList value that getView uses for the switch image, so the dialog text
		// matches what the user sees.
		int i = LoveSdk.getLoveSdk().trackerData.getWearerParaValue(communicatefilterPresenter.getWearer().imei, "whiteList");
		String tmpStr = "";
		// A value of 0, shown as off, gets a turn-on hint, while 1 or -1 get a turn-off hint. In
		// both cases the second variant is used when the tracker allows incoming and outgoing
		// calls. Any other value keeps the initial text.
		if (i == 0){
			if(FunUtils.isTrackerAllowInCallOutCall(communicatefilterPresenter.getWearer().imei))
				tmpStr = getString(R.string.setting_wl_on_hint2);
			else
				tmpStr = getString(R.string.setting_wl_on_hint);
		}else if (i == 1 || i == -1){
			if(FunUtils.isTrackerAllowInCallOutCall(communicatefilterPresenter.getWearer().imei)) {
				tmpStr = getString(R.string.setting_wl_off_hint2);
			}else {
				tmpStr = getString(R.string.setting_wl_off_hint);
			}
			// On CTTS-capable trackers a fixed phrase in the turn-off hint is replaced with
			// another wording before it is shown.
			if(FunUtils.isTrackerSupportCTTS(communicatefilterPresenter.getWearer().imei))
			{
				tmpStr = tmpStr.replace("亲情号码", "联系人");
			}
		}

		// OK hands the change to the presenter's toggleWhiteList; cancel only closes the dialog.
		new ConfirmDialog(this).createDialog(tmpStr,
				getString(com.teldalia.kt.R.string.dialog_title), new ConfirmDialog.OnBttonClick() {
					@Override
					public void clickOK() {
						communicatefilterPresenter.toggleWhiteList();
					}

					@Override
					public void clickcan() {
					}
				}).show();

		// Logged once each time the dialog is shown, whichever button is chosen later.
		MobclickAgent.onEvent(this, "FNS");
	}
	/**
	 * Caches the name, icon and arrow views of one row so recycled rows are rebound without
	 * lookups.
	 */
	static class ViewHolder
	{
		TextView getmore3_item_name;
		ImageView getmore3_item_icon;
		ImageView getmore3_item_arrow;
	}


}
