/*
 * Collects a suggestion and a contact phone number, checks them locally and queues them on the
 * long socket through SocketManager. Submission does not close the screen; it stays open until a
 * "com.teldalia.kt.feedback" broadcast with status "0" arrives, at which point a success toast is
 * shown and the activity finishes. The receiver is registered in onCreate and unregistered in
 * onDestroy, and page timing is reported to Umeng analytics under the name "FB".
 */
package com.teldalia.kt.loc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.StringsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈
 */
public class FeedbackActivity extends CustomTitleBarActivity implements View.OnClickListener {

	private EditText inputSuggestionEt;
	private EditText userTelephoneEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		findView();
		setListener();
		initReceiver();
	}

	private void findView() {
		setTitle(R.string.feedback);

		rightViewText.setVisibility(View.VISIBLE);
		rightViewText.setText(R.string.btn_submit);
		inputSuggestionEt = (EditText) findViewById(R.id.input_suggestion_Et);
		userTelephoneEt = (EditText) findViewById(R.id.user_telephone_Et);

	}

	private void setListener() {
		mLeftImageView.setOnClickListener(this);
		rightViewText.setOnClickListener(this);
	}

	/**
	 * Any status other than "0" is ignored, so a failed submission leaves the screen open with no
	 * message.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.teldalia.kt.feedback")) {
				String status = intent.getStringExtra("status");
				if ("0".equals(status)) {
					Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	};

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.teldalia.kt.feedback");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired across
		// the activity's lifetime.
		registerReceiver(broadcastReceiver, intentFilter);

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			finish();
		} else if (i == com.teldalia.kt.R.id.ivTitleBtnRightText) {
			submitFeedback();
		}
	}

	/**
	 * Checks run in order and only the first failure is shown: an empty suggestion, then one
	 * shorter than 5 characters, for example "ok" with 2, then an empty phone, then a phone that
	 * StringsUtils.isMobileNO rejects.
	 */
	private void submitFeedback() {
		String userTelephone = userTelephoneEt.getText().toString().trim();
		String inputSuggestion = inputSuggestionEt.getText().toString().trim();

		if (inputSuggestion == null || inputSuggestion.length() < 1) {
			Toast.makeText(FeedbackActivity.this, getString(R.string.suggestion_empty), Toast.LENGTH_LONG).show();
		} else if (inputSuggestion != null && inputSuggestion.length() < 5) {
			Toast.makeText(FeedbackActivity.this, getString(R.string.suggestion_5_enough), Toast.LENGTH_LONG).show();
		} else if (userTelephone == null || userTelephone.length() < 1) {
			Toast.makeText(FeedbackActivity.this, getString(R.string.telephone_empty), Toast.LENGTH_LONG).show();
		} else if (userTelephone != null && !StringsUtils.isMobileNO(userTelephone)) {
			Toast.makeText(FeedbackActivity.this, getString(R.string.telephone_is_not_correct), Toast.LENGTH_LONG).show();
		}else{
			// Only input that passes every check is queued; the outcome is reported later through
			// the broadcast receiver.
			SocketManager.addFeedbackPkg(userTelephone,inputSuggestion);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end bracket the visible period, so they must stay in onResume and
		// onPause.
		MobclickAgent.onPageStart("FB"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FB");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

}
