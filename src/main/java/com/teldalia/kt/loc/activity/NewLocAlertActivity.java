/*
 * Shows a location-alert schedule screen and serves as the view side of NewLocAlertPresenter.
 * onCreate builds the presenter, binds every view, then asks it to refreshData and requestQuery.
 * The presenter answers through the INewLocAlertView callbacks, which fill in times, addresses,
 * the seek bar and state texts, toggle visibility, and show dialogs or toasts. Clicks either start
 * another activity (home, log, time editing) or hand off to the presenter (school list, alert
 * switch). The presenter's timer is cancelled in onPause, its data is requested again in
 * onRestart, and it is destroyed and nulled in onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.NewLocalertData;
import com.teldalia.kt.loc.inf.INewLocAlertView;
import com.teldalia.kt.loc.presenter.NewLocAlertPresenter;
import com.teldalia.kt.loc.widget.MySeekBar;
import com.teldalia.kt.res.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NewLocAlertActivity extends CustomTitleBarActivity implements View.OnClickListener,INewLocAlertView{
	// 设置上学提醒
	private RelativeLayout mBtnItemHome;
	private RelativeLayout mBtnItemSchool;
	/**
	 * Its text and colour are set only by updateTvLocAlertState, which handles the state codes 1
	 * to 3.
	 */
	private TextView mTvLocAlertState;
	// 开关刷新
	private ImageView open_state_img;
	/**
	 * The m-prefixed views receive values from the update callbacks. The matching tv-prefixed
	 * views are changed here only by notifyIsOpenRemind, which sets their text colour.
	 */
	private TextView mTvInSchoolAM;
	private TextView tvInSchoolAM;
	private TextView mTvNoonBreakAM;
	private TextView tvNoonBreakAM;
	private TextView mTvInSchoolPM;
	private TextView tvInSchoolPM;
	private TextView mTvOutSchoolPM;
	private TextView tvOutSchoolPM;
	private TextView mTvInHomePM;
	private TextView tvInHomePM;
	private TextView mTvToSchoolWeek;
	private MySeekBar mShowSeekBar;
	private TextView mTvHomeAddress;
	private TextView mTvSchoolAddress;

	// 上学日志
	private RelativeLayout mLogItemRl;
	private TextView tvLogItem;
	private ImageView tvLogItemImg;

	// 开启地点提醒
	private TextView mBtnOnAlert;

	/**
	 * Set to null in onDestroy, which is why onRestart checks it before use.
	 */
	private NewLocAlertPresenter newLocAlertPresenter;
	
    /**
     * One field is reused for every navigation, and each click overwrites the previous intent.
     */
    private Intent intent;
    private TextView rightView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_localert);

		// Gets the application context rather than the activity, plus this activity as the
		// callback view.
		newLocAlertPresenter = new NewLocAlertPresenter(getApplicationContext(),this);
		findView();
		setOnClickListener();
		// findView runs first so that any callback the presenter makes already finds the views
		// bound. refreshData is called before requestQuery, both here and in onRestart.
		newLocAlertPresenter.refreshData();
		newLocAlertPresenter.requestQuery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		newLocAlertPresenter.destroy();
		newLocAlertPresenter = null;
	}

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("HS");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Stops the presenter's timer whenever the screen leaves the foreground. onResume does not
		// restart it; only onRestart asks for data again.
		newLocAlertPresenter.cancelTimer();
		MobclickAgent.onPageEnd("HS");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(newLocAlertPresenter!=null){
			newLocAlertPresenter.refreshData();
			newLocAlertPresenter.requestQuery();
		}
		
	}

	private void findView() {
		setTitle(getResources().getString(com.teldalia.kt.R.string.locationalert_title));
		mLeftImageView.setVisibility(View.VISIBLE);
		
		// This title-bar text acts as the edit-time button. onClick matches its id and opens
		// NewLocAlertSetTimeActivity.
		rightView=(TextView)findViewById(R.id.ivTitleBtnRightTText);
		rightView.setText("编辑时间");
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);
		
		// 开关刷新
		open_state_img = (ImageView) findViewById(R.id.open_state_img);
		mTvLocAlertState = (TextView) findViewById(R.id.new_localert_alarm_set_state);

		mTvInSchoolAM = (TextView) findViewById(R.id.new_localert_alarm_inschool_time_am);
		mTvNoonBreakAM = (TextView) findViewById(R.id.new_localert_alarm_noonbreak_time_am);
		mTvInSchoolPM = (TextView) findViewById(R.id.new_localert_alarm_inschool_time_pm);
		mTvOutSchoolPM = (TextView) findViewById(R.id.new_localert_alarm_outschool_time_pm);
		mTvInHomePM = (TextView) findViewById(R.id.new_localert_alarm_inhome_time_pm);
		mTvToSchoolWeek = (TextView) findViewById(R.id.new_localert_alarm_toschool_time_week);

		tvInSchoolAM = (TextView) findViewById(R.id.tv_new_localert_alarm_inschool_time_am);
		tvNoonBreakAM = (TextView) findViewById(R.id.tv_new_localert_alarm_noonbreak_time_am);
		tvInSchoolPM = (TextView) findViewById(R.id.tv_new_localert_alarm_inschool_time_pm);
		tvOutSchoolPM = (TextView) findViewById(R.id.tv_new_localert_alarm_outschool_time_pm);
		tvInHomePM = (TextView) findViewById(R.id.tv_new_localert_alarm_inhome_time_pm);

		mShowSeekBar = (MySeekBar) findViewById(R.id.new_localert_alarm_seekbar);
		// Progress stays at 1 until the presenter calls updateSeekBar.
		mShowSeekBar.setProgress(1);
		
		mLogItemRl = (RelativeLayout) findViewById(R.id.new_localert_item_log);
		tvLogItem = (TextView) findViewById(R.id.new_localert_item_log_tv);
		tvLogItemImg = (ImageView) findViewById(R.id.new_localert_item_log_img);
		mBtnItemHome = (RelativeLayout) findViewById(R.id.new_localert_item_home);
		mBtnItemSchool = (RelativeLayout) findViewById(R.id.new_localert_item_school);
		mTvHomeAddress = (TextView) findViewById(R.id.new_localert_item_home_address);
		mTvSchoolAddress = (TextView) findViewById(R.id.new_localert_item_school_address);

		mBtnOnAlert = (TextView) findViewById(R.id.new_localert_on_btn);
	}

	private void setOnClickListener() {
		mLeftImageView.setOnClickListener(this);
		mBtnItemHome.setOnClickListener(this);
		mBtnItemSchool.setOnClickListener(this);
		mBtnOnAlert.setOnClickListener(this);
		mLogItemRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back arrow's id comes from the shared com.teldalia.kt.R resources, while the other
		// ids come from this module's R.
		if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		} else if (v.getId() == R.id.new_localert_item_home) {
			intent = new Intent(this, NewLocAlertSetHomeActivity.class);
			this.startActivity(intent);
		} else if (v.getId() == R.id.new_localert_item_school) {
			// No activity starts here. The presenter loads school locations and replies through
			// notifyLocalertSchool, which opens the school screen.
			newLocAlertPresenter.showSchoolLocs();
		} else if (v.getId() == R.id.new_localert_on_btn) {
			newLocAlertPresenter.switchAlert();
		} else if (v.getId() == R.id.new_localert_item_log) {
			intent = new Intent(this, NewLocAlertLogActivity.class);
			this.startActivity(intent);
		}else if (v.getId() == R.id.ivTitleBtnRightTText) {
			intent = new Intent(this,NewLocAlertSetTimeActivity.class);
			this.startActivity(intent);
		}
	}
    private void toBack() {
        this.finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity is finished and false is returned, so the key event is reported as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public void notifyShowDialog(String string) {
		showProgressDlg(string);
	}

	@Override
	public void notifyDismissDialog() {
		dismissProgressDlg();
	}

	@Override
	public void notifyToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyLocalertSchool(List<NewLocalertData> datas) {
		// With a non-empty list, the school screen opens in edit mode with only the first entry's
		// id. For example, with two entries it receives isEdit=true and datas.get(0).id. With a
		// null or empty list no extras are added.
		intent = new Intent(this, NewLocAlertSetSchoolActivity.class);
		if(datas!= null && datas.size() > 0){
			Bundle bundle = new Bundle();
			bundle.putBoolean("isEdit",true);
			bundle.putString("id",datas.get(0).id);
			intent.putExtras(bundle);
		}
		this.startActivity(intent);
	}

	@Override
	public void updateSeekBar(int progress) {
		mShowSeekBar.setProgress(progress);
	}

	@Override
	public void updateLogItem(String substring) {
		tvLogItem.setText(substring);
	}

	@Override
	public void updateToSchoolWeek(String substring) {
		mTvToSchoolWeek.setText(substring);
	}

	@Override
	public void updateTvSchoolAddress(String substring) {
		mTvSchoolAddress.setText(substring);
	}

	@Override
	public void updateTvHomeAddress(String substring) {
		mTvHomeAddress.setText(substring);
	}

	@Override
	public void updateTvInHomePM(String substring) {
		mTvInHomePM.setText(substring);
	}

	@Override
	public void updateInSchoolPM(String msgTime, String msgTime2) {
		mTvInSchoolPM.setText(msgTime);
		mTvOutSchoolPM.setText(msgTime2);
	}

	@Override
	public void updateInSchoolAM(String msgTime, String msgTime2) {
		mTvInSchoolAM.setText(msgTime);
		mTvNoonBreakAM.setText(msgTime2);
	}

	@Override
	public int getSeekBarProgress() {
		
		return mShowSeekBar.getProgress();
	}

	@Override
	public void updateBtnOnAlertUI(int index) {
		// Code 1 sets the off label and icon08. Codes 2 and 3 both set the on label and icon09,
		// code 2 as a background and code 3 as the image source. Any other code leaves both views
		// unchanged.
		if(index == 1){
			mBtnOnAlert.setText(getResources().getString(R.string.new_localert_set_btn_off));
			tvLogItemImg.setBackgroundResource(R.drawable.new_localert_icon08);
		}else if (index == 2) {
			mBtnOnAlert.setText(getResources().getString(R.string.new_localert_set_btn_on));
			tvLogItemImg.setBackgroundResource(R.drawable.new_localert_icon09);
		}else if(index == 3){
			mBtnOnAlert.setText(getResources().getString(R.string.new_localert_set_btn_on));
			tvLogItemImg.setImageResource(R.drawable.new_localert_icon09);
		}
		
	}

	@Override
	public void updateTvLocAlertState(int index) {
		// Only state 2 uses the title colour and shows open_state_img. States 1 and 3 use gray
		// text with the image hidden, and other values change nothing.
		if (index == 1) {
			mTvLocAlertState.setText(getResources().getString(R.string.new_localert_set_btn_state));
			mTvLocAlertState.setTextColor(getResources().getColor(R.color.color_gray_text2));
			open_state_img.setVisibility(View.GONE);
		
		} else if (index == 2) {
			mTvLocAlertState.setText(getResources().getString(R.string.new_localert_set_btn_hint2));
			mTvLocAlertState.setTextColor(getResources().getColor(com.teldalia.kt.R.color.color_title));
			open_state_img.setVisibility(View.VISIBLE);
			
		} else if (index == 3) {
			mTvLocAlertState.setText(getResources().getString(R.string.new_localert_set_btn_hint1));
			mTvLocAlertState.setTextColor(getResources().getColor(R.color.color_gray_text2));
			open_state_img.setVisibility(View.GONE);
			
		}
	}

	@Override
	public void notifyToBack() {
	}

	@Override
	public void notifyShowMyDialog() {
		// Declared final so the listener can dismiss it. OK sends the presenter's sendKqCommand
		// before dismissing, and Cancel only dismisses.
		final MyDialog mDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title),getString(R.string.localert_setonhint));
	    mDialog.setMyDialogListener(new MyDialog.OnMyDialogListener() {
			@Override
			public void doOk() {
				newLocAlertPresenter.sendKqCommand();
				mDialog.dismiss();
			}

			@Override
			public void doCancel() {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	
	}

	@Override
	public void notifyAlarmByServer() {
		((LinearLayout) findViewById(R.id.tv_new_localert_alarm_noonbreak_time_ll)).setVisibility(View.INVISIBLE);
		((LinearLayout) findViewById(R.id.new_localert_alarm_noonbreak_time_ll)).setVisibility(View.INVISIBLE);
	}

	@Override
	public void notifyLogItemRlVisible(boolean flag) {
		// GONE removes the log row from the layout entirely, so the views below it move up.
		if (flag) {
			mLogItemRl.setVisibility(View.VISIBLE);
		} else {
			mLogItemRl.setVisibility(View.GONE);
		}

	}

	@Override
	public void notifyIsOpenRemind(boolean isOpenRemind) {
		// Both branches set the same eleven views to white, so the displayed colours are the same
		// for either flag value.
		if (isOpenRemind) {
			tvInSchoolAM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			tvNoonBreakAM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			tvInSchoolPM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			tvOutSchoolPM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			tvInHomePM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));

			mTvInSchoolAM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			mTvNoonBreakAM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			mTvInSchoolPM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			mTvOutSchoolPM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			mTvInHomePM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			mTvToSchoolWeek.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
		} else {
			tvInSchoolAM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			tvNoonBreakAM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			tvInSchoolPM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			tvOutSchoolPM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			tvInHomePM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));

			mTvInSchoolAM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			mTvNoonBreakAM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			mTvInSchoolPM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			mTvOutSchoolPM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			mTvInHomePM.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
			mTvToSchoolWeek.setTextColor(getResources().getColor(com.teldalia.kt.R.color.white));
		}
	}


}
