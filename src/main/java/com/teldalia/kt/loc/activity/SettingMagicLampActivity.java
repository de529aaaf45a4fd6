/*
 * Shows a list of wishes, each either text or audio, for the current wearer, as the view for
 * SettingMagicLampPresenter. The presenter loads data and pushes it in through
 * notifyAdapterDataChanged. A row tap asks the presenter to toggle playback on the adapter's live
 * list. The presenter then redraws rows or clears one row's play flag through
 * notifyAdapterFreshByCurpos. Result code 111 is set on create, on destroy and on back.
 */
package com.teldalia.kt.loc.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.WishesData;
import com.teldalia.kt.loc.inf.ISettingMagicLampView;
import com.teldalia.kt.loc.presenter.SettingMagicLampPresenter;
import com.teldalia.kt.res.widget.GifMovieView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SettingMagicLampActivity extends CustomTitleBarActivity implements ISettingMagicLampView {
	private ListView mWishesList;
	private MagicLampAdapter mAdapter;

    private SettingMagicLampPresenter settingMagicLampPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magiclamp);
		// The result is set right away so every way of leaving the screen reports 111 to the
		// caller.
		setResult(111);
        settingMagicLampPresenter = new SettingMagicLampPresenter(getApplicationContext(),this);
        findView();
		settingMagicLampPresenter.loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ML");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ML");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(111);
        settingMagicLampPresenter.release();
        settingMagicLampPresenter = null;
	}

	private void findView() {
		setTitle(com.teldalia.kt.R.string.getmore_shendeng);
		mLeftImageView.setOnClickListener(this);
		mWishesList = (ListView) findViewById(R.id.wishes_list);
		mAdapter = new MagicLampAdapter(SettingMagicLampActivity.this);
		mWishesList.setAdapter(mAdapter);
        mWishesList.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // The adapter's own list is passed, so the presenter can flip isPlay on the very
                // objects the rows render from.
                settingMagicLampPresenter.togglePlay(mAdapter.mWishesData,position);
			}
        });
	}

	@Override
	public void onClick(View view) {
        if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            setResult(111);
            finish();
        }
	}

	@Override
	public void notifyShowDialog(String msg) {
		showProgressDlg(msg);
	}

	@Override
	public void notifyDismissDialog() {
		dismissProgressDlg();
	}

	@Override
	public void notifyAdapterFresh() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

    @Override
    public void notifyToast(String msg) {
	}

	@Override
	public void notifyToBack() {
	}

	@Override
	public void notifyAdapterDataChanged(List<WishesData> data) {
		mAdapter.setData(data);
	}

	@Override
	public void notifyAdapterFreshByCurpos(int curPos) {
		// Only an index below the list size is touched. For example, with 3 rows, curPos 3 does
		// nothing, while curPos 1 stops row 1's animation and redraws.
		if(mAdapter != null && mAdapter.mWishesData != null && mAdapter.mWishesData.size() > curPos) {
			mAdapter.mWishesData.get(curPos).isPlay = false;
			mAdapter.notifyDataSetChanged();
		}
	}

	public class MagicLampAdapter extends BaseAdapter{
		/**
		 * The list starts empty so getCount works before any data arrives.
		 */
		List<WishesData> mWishesData = new ArrayList<WishesData>();
		Context mContext;
		public MagicLampAdapter(Context context){
			mContext = context;
		}

		public void setData(List<WishesData> wishesData){
			// The caller's list is stored as is, not copied, so later changes the presenter makes
			// to it show on the next refresh.
			mWishesData = wishesData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty list yields 0 rows.
			return ((mWishesData != null && mWishesData.size() > 0) ? mWishesData.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; rows read mWishesData directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder stored as the tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wishes_item, null);
				viewHolder.mWishesWho = (TextView) convertView.findViewById(R.id.wishes_who);
				viewHolder.mWishesTime = (TextView) convertView.findViewById(R.id.wishes_time);
				viewHolder.mWishesText = (TextView) convertView.findViewById(R.id.wishes_txt);
				viewHolder.mWishesHead = (ImageView) convertView.findViewById(R.id.wishes_head);
				viewHolder.mWishesAudioFl = (FrameLayout) convertView.findViewById(R.id.wishes_audio_fl);
				viewHolder.mWishesGif = (GifMovieView) convertView.findViewById(R.id.wishes_audio_gif);
				viewHolder.mWishesAudioIv = (ImageView) convertView.findViewById(R.id.wishes_audio_iv);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Both bodies are hidden first because a recycled row may still show the previous
			// item's text or audio panel.
			viewHolder.mWishesText.setVisibility(View.GONE);
			viewHolder.mWishesAudioFl.setVisibility(View.GONE);
			
			WishesData wishesData = mWishesData.get(position);
			// The name and avatar come from the presenter's wearer, so they are the same on every
			// row.
			viewHolder.mWishesWho.setText((settingMagicLampPresenter.getWearer()).name);
			viewHolder.mWishesTime.setText(String.format(getString(R.string.setting_shendeng_text), wishesData.datetime));
			viewHolder.mWishesHead.setImageBitmap(settingMagicLampPresenter.getHeadBitmap());
			
			// Type "0" shows the audio panel; any other type shows the text body.
			if(wishesData.wishesType.equals("0")){
				viewHolder.mWishesAudioFl.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.mWishesText.setVisibility(View.VISIBLE);
				viewHolder.mWishesText.setText(wishesData.wishesTxt);
			}
			
			// isPlay chooses the animated GIF over the static audio icon, so a row switches state
			// after notifyDataSetChanged redraws it.
			if(wishesData.isPlay){
				viewHolder.mWishesAudioIv.setVisibility(View.GONE);
				viewHolder.mWishesGif.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.mWishesAudioIv.setVisibility(View.VISIBLE);
				viewHolder.mWishesGif.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's child views so they are not looked up again on every getView call.
	 */
	static class ViewHolder {
		TextView mWishesWho;
		TextView mWishesTime;
		TextView mWishesText;
		ImageView mWishesHead;
		FrameLayout mWishesAudioFl;
		GifMovieView mWishesGif;
		ImageView mWishesAudioIv;
	}

}
