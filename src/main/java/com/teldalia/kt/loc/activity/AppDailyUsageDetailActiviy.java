/*
 * Shows the details of one usage record passed in the intent as the Parcelable extra "data": its
 * icon, name, total duration, number of uses and most recent use. onCreate binds the views first
 * and then fills them from the record. If the extra is missing or null, the views keep their
 * layout defaults. The back arrow finishes the screen.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.X2UsageRecordDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AppDailyUsageDetailActiviy extends CustomTitleBarActivity {
	private TextView mAppName,mAppUseRecently,mAppUsageDuration,mAppUsageTimes;
	private ImageView mAppIcon;
	
	private X2UsageRecordDetail data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_usagedetail);
		initView();	
		initData();
	}
	
	private void initView() {
		setTitle(getString(R.string.function_usagerecord));
		mLeftImageView.setOnClickListener(this);
		
		mAppUseRecently=(TextView) findViewById(R.id.tv_app_recently);
		mAppUsageDuration=(TextView) findViewById(R.id.tv_app_duration);
		mAppUsageTimes=(TextView) findViewById(R.id.tv_app_times);
		
		mAppIcon=(ImageView) findViewById(R.id.iv_app_icon);
		mAppName=(TextView) findViewById(R.id.tv_app_name);
		
		mLeftImageView.setOnClickListener(this);
	}


	private void initData() {
		// getExtras() must be non-null; the key check only covers a missing entry.
		if (getIntent().getExtras().containsKey("data")) {
			data=(X2UsageRecordDetail) getIntent().getExtras().getParcelable("data");
			if (data!=null) {
				setTitle(data.appName+getString(R.string.function_usagerecord));
				Glide.with(this).load(data.url).error(R.drawable.ic_app_default).into(mAppIcon);
				mAppName.setText(data.appName);
				mAppUsageDuration.setText(getString(R.string.app_usage_duration)+" "+getUsageTime(data.duration));
				mAppUsageTimes.setText(getString(R.string.app_usage_times)+" "+data.durationCount+getString(R.string.app_usage_unit));
				// Takes the first 16 characters of durationDate, so the value must be at least
				// that long.
				mAppUseRecently.setText(getString(R.string.app_usage_hint)+" "+data.durationDate.substring(0, 16));
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			finish();
		}
	}
	
	/**
	 * Turns a count of seconds into text: under 60 as seconds, under 3600 as minutes and seconds,
	 * and otherwise as hours, minutes and seconds. For example, 3725 gives 01时02分05秒. Any
	 * exception leaves the empty string.
	 */
	private String getUsageTime(int mTime){
		String time="";	
		try {
			SimpleDateFormat msSimpleDateFormat=new SimpleDateFormat("ss秒");
			SimpleDateFormat mmSimpleDateFormat=new SimpleDateFormat("mm分ss秒");
			SimpleDateFormat hhSimpleDateFormat=new SimpleDateFormat("HH时mm分ss秒");
			
			if(mTime<60){
					// Multiplying by the long literal 1000l makes the product a long, so the
					// millisecond value cannot overflow int; for example, 45 becomes 45000 ms and
					// formats as 45秒.
					time=msSimpleDateFormat.format(new Date(mTime*1000l));
			}else if(mTime>=60&&mTime<3600){
				// 按时长格式化，不受本地时区偏移影响
				mmSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
				time=mmSimpleDateFormat.format(new Date(mTime*1000l));
			}else {
				hhSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
				time=hhSimpleDateFormat.format(new Date(mTime*1000l));
			}
		} catch (Exception e) {}
		return time;
	}
}
