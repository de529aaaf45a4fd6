/*
 * Shows the location-alert log as a list of text entries. onCreate creates
 * NewLocAlertLogPresenter, attaches LogTypeAdapter to the ListView and calls refreshLog; the
 * presenter then delivers the entries through updateAdapterInfo. Each entry is split at "&+" into
 * a time part and a message. A date header appears on the first row and wherever the presenter's
 * isPrefixDifferent reports a change from the previous row. The dialog, toast and back callbacks
 * do nothing on this screen.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.INewLocAlertLogView;
import com.teldalia.kt.loc.presenter.NewLocAlertLogPresenter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewLocAlertLogActivity extends CustomTitleBarActivity implements
		View.OnClickListener, INewLocAlertLogView {
	private ListView mLogList;
	/**
	 * Created in findView before refreshLog runs, so updateAdapterInfo always has an adapter to
	 * fill.
	 */
	private LogTypeAdapter mLogTypeAdapter;
	private NewLocAlertLogPresenter newLocAlertLogPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_localert_log);
		newLocAlertLogPresenter = new NewLocAlertLogPresenter(
				getApplicationContext(), this);
		findView();
		setOnClickListener();
		newLocAlertLogPresenter.refreshLog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter calls this presenter for every row it draws, so it is released only when the
		// screen is destroyed.
		newLocAlertLogPresenter.release();
		newLocAlertLogPresenter = null;
	}
	private void findView() {
		setTitle(getResources().getString(R.string.new_localert_title_set_log));
		mLeftImageView.setVisibility(View.VISIBLE);
		
		mLogList = (ListView) findViewById(R.id.new_localert_log_list);
		mLogTypeAdapter = new LogTypeAdapter(this);
		mLogList.setAdapter(mLogTypeAdapter);
	}

	@Override
	public void notifyShowDialog(String string) {

	}

	@Override
	public void notifyDismissDialog() {

	}

	@Override
	public void notifyToast(String string) {

	}

	@Override
	public void notifyToBack() {
	}

	@Override
	public void updateAdapterInfo(List<String> poiItems) {
		mLogTypeAdapter.setData(poiItems);
	}

	private void setOnClickListener() {
		mLeftImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		}
	}

	private void toBack() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			// The activity is finished and false is returned, so the key event is not reported as
			// consumed.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class LogTypeAdapter extends BaseAdapter {
		/**
		 * Starts empty, so getCount is 0 before the first setData. setData stores the caller's
		 * list itself, and a null list also gives a count of 0.
		 */
		private List<String> poiItems = new ArrayList<String>();
		private LayoutInflater mLayoutInflater;
		private Context context;

		public LogTypeAdapter(Context context) {
			this.context = context;
		}

		public void setData(List<String> poiItems) {
			this.poiItems = poiItems;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return poiItems != null ? poiItems.size() : 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				// A new row is inflated without a parent, using the context passed to the
				// constructor.
				mLayoutInflater = LayoutInflater.from(this.context);
				convertView = mLayoutInflater.inflate(
						R.layout.layout_new_localert_log_item, null);
				holder.itemRl1 = (RelativeLayout) convertView
						.findViewById(R.id.new_localert_log_rl1);
				// The date header starts hidden, and the branches below decide its visibility for
				// each position.
				holder.itemRl1.setVisibility(View.GONE);
				holder.itemRl2 = (RelativeLayout) convertView
						.findViewById(R.id.new_localert_log_rl2);
				holder.itemRl2.setVisibility(View.VISIBLE);
				holder.itemTv = (TextView) convertView
						.findViewById(R.id.new_localert_log_logtime);
				holder.itemTv2 = (TextView) convertView
						.findViewById(R.id.new_localert_log_name);
				holder.itemTv3 = (TextView) convertView
						.findViewById(R.id.new_localert_log_logmsg);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// each entry is "<time>&+<message>"

			if (position == 0) {
				// Row 0 always shows a header. For entries "A&+x", "A&+y" and "B&+z", row 1 hides
				// its header if isPrefixDifferent("A","A") is false, and row 2 shows a header for
				// B if isPrefixDifferent("A","B") is true.
				holder.itemRl1.setVisibility(View.VISIBLE);
				holder.itemTv
						.setText(newLocAlertLogPresenter
								.formatLogDate(StringUtils
										.substringBefore(
												poiItems.get(position), "&+")
										.toString().trim()));
			} else {
				if (newLocAlertLogPresenter.isPrefixDifferent(
						StringUtils
								.substringBefore(poiItems.get(position - 1),
										"&+").toString().trim(),
						StringUtils.substringBefore(poiItems.get(position),
								"&+").toString().trim())) {
					holder.itemRl1.setVisibility(View.VISIBLE);
					holder.itemTv
							.setText(newLocAlertLogPresenter
									.formatLogDate(StringUtils
											.substringBefore(
													poiItems.get(position),
													"&+").toString().trim()));
				} else {
					// Set explicitly because a recycled row may still show the header from an
					// earlier position.
					holder.itemRl1.setVisibility(View.GONE);
				}
			}

			// Every row shows the same name, taken from the presenter's wearer.
			holder.itemTv2.setText(newLocAlertLogPresenter.getWearer().name);
			// Takes the text after the first "&+". If an entry has no separator, substringAfter
			// gives an empty message and substringBefore gives the whole entry as the time.
			holder.itemTv3.setText(StringUtils.substringAfter(
					poiItems.get(position), "&+").toString().trim());
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			// getView reads poiItems directly, and these two methods return fixed values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * Stored as the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		RelativeLayout itemRl1, itemRl2;
		TextView itemTv, itemTv2, itemTv3;
	}

}
