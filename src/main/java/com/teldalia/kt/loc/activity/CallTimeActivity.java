/*
 * Settings screen for a call time limit, offering four radio options, one of which opens a
 * free-text custom field. CallTimePresenter is created and initialised first, and its
 * refreshLimitView call pushes the stored choice back through updateCallTimeLinit. Each radio
 * change reports a type code to the presenter through selectType. Save sends the trimmed custom
 * text through submitCallTime, and the presenter answers through the ICallTimeView callbacks,
 * including notifyToBack to close the screen.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ICallTimeView;
import com.teldalia.kt.loc.presenter.CallTimePresenter;

public class CallTimeActivity extends CustomTitleBarActivity implements
		OnClickListener, OnItemClickListener,ICallTimeView {

	private RadioButton one_level_time,two_level_time,thr_level_time,custom_time;
	private EditText curtom_time_et;
	private LinearLayout curtom_time_ll;
	private CallTimePresenter callTimePresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_time);
		callTimePresenter = new CallTimePresenter(getApplicationContext(),this);
		callTimePresenter.initSettings();
		findView();
	}
	
	private void findView(){
		centerView.setText(R.string.call_time);
		
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		
		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(getString(com.teldalia.kt.R.string.setting_save));
		rightViewText.setOnClickListener(this);
		
		one_level_time = (RadioButton) findViewById(R.id.one_level_time);
		two_level_time = (RadioButton) findViewById(R.id.two_level_time);
		thr_level_time = (RadioButton) findViewById(R.id.thr_level_time);
		custom_time = (RadioButton) findViewById(R.id.custom_time);
		curtom_time_et = (EditText) findViewById(R.id.curtom_time_et);
		curtom_time_ll = (LinearLayout) findViewById(R.id.curtom_time_ll);
		
		RadioGroup time_radioGroup = (RadioGroup) this.findViewById(R.id.time_radioGroup);
		// Options are told apart by comparing each button's visible label with string resources.
		// Relabelling a button without its matching string would stop that option from being
		// reported. Choosing custom also empties the field.
		time_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) CallTimeActivity.this.findViewById(radioButtonId);
				if (rb.getText().equals(getString(R.string.custom_time))) {
					callTimePresenter.selectType(1);
					curtom_time_et.setText("");
					curtom_time_ll.setVisibility(View.VISIBLE);
				} else if (rb.getText().equals(getString(R.string.half_hour_time))) {
					callTimePresenter.selectType(2);
					curtom_time_ll.setVisibility(View.GONE);
				} else if (rb.getText().equals(getString(R.string.hour_time))) {
					callTimePresenter.selectType(3);
					curtom_time_ll.setVisibility(View.GONE);
				} else if (rb.getText().equals(getString(R.string.unlimit_time))) {
					callTimePresenter.selectType(4);
					curtom_time_ll.setVisibility(View.GONE);
				}
			}
		});
		
		// Runs after the listener is attached, so the checks made in updateCallTimeLinit also
		// reach that listener and report a type back to the presenter.
		callTimePresenter.refreshLimitView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton){
			toBack();
		}else if(v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText){
			// The custom text is sent whatever option is checked; the chosen type has already gone
			// to the presenter through selectType.
			callTimePresenter.submitCallTime(curtom_time_et.getText().toString().trim());
		}
	}
	
	private void toBack(){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		callTimePresenter.release();
		callTimePresenter = null;
		dismissProgressDlg();
	}
	
	@Override
	public void notifyShowDialog(String str) {
		showProgressDlg(str);
	}
	
	@Override
	public void notifyDismissDialog() {
		dismissProgressDlg();
	}
	
	@Override
	public void notifyToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void notifyToBack() {
		toBack();
	}
	@Override
	public void updateCallTimeLinit(int flag,String time){
		if(flag == 1){
			one_level_time.setChecked(true);
			two_level_time.setChecked(false);
			thr_level_time.setChecked(false);
			custom_time.setChecked(false);
			curtom_time_ll.setVisibility(View.GONE);
		}else if(flag == 2){
			one_level_time.setChecked(false);
			two_level_time.setChecked(true);
			thr_level_time.setChecked(false);
			custom_time.setChecked(false);
			curtom_time_ll.setVisibility(View.GONE);
		}else if(flag == 3){
			one_level_time.setChecked(false);
			two_level_time.setChecked(false);
			thr_level_time.setChecked(true);
			custom_time.setChecked(false);
			curtom_time_ll.setVisibility(View.GONE);
		}else if(flag == 4){
			one_level_time.setChecked(false);
			two_level_time.setChecked(false);
			thr_level_time.setChecked(false);
			custom_time.setChecked(true);
			curtom_time_ll.setVisibility(View.VISIBLE);
			// Set after the check, since a check that the group listener treats as custom clears
			// the field.
			curtom_time_et.setText(time);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
	}

}
