/*
 * Recovers a forgotten password in two steps on one screen. First, the user name is sent to the
 * presenter to request a verification code, and then a second layout takes the new password, its
 * repeat and the code. ForgetPassWordPresenter validates the input and calls back to build
 * FindPWVerificationCodeAction or ForgetPassWordAction, and each finished action comes back
 * through NoticeSuccess into handleActionResult. That handler answers with updateUIByType, where
 * type 1 swaps to the password layout and type 2 closes the screen with a message.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.action.FindPWVerificationCodeAction;
import com.teldalia.kt.action.ForgetPassWordAction;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IForgetPassWordView;
import com.teldalia.kt.loc.presenter.ForgetPassWordPresenter;
import com.teldalia.kt.network.KtAction;
import com.umeng.analytics.MobclickAgent;

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener, IForgetPassWordView {

	private TextView mBtnNext;
	private TextView mBtnOk;

	private RelativeLayout mLayoutEditName;
	private EditText mEditName;

	private LinearLayout mLayoutPhone;
	private EditText mEditNewPass;
	private EditText mEditRePass;
	private EditText mEditCode;

	private ForgetPassWordPresenter forgetPassWordPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		// The presenter gets the application context and this activity as its view.
		forgetPassWordPresenter = new ForgetPassWordPresenter(getApplicationContext(), this);
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page timing for this screen uses the name "AP".
		MobclickAgent.onPageStart("AP"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AP");
		MobclickAgent.onPause(this);
	}

	private void findView() {
		((TextView) this.findViewById(com.teldalia.kt.R.id.ivTitleName)).setVisibility(View.VISIBLE);
		((TextView) this.findViewById(com.teldalia.kt.R.id.ivTitleName))
				.setText("" + this.getResources().getString(R.string.forgetpassword_title));

		((ImageView) this.findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton)).setVisibility(View.VISIBLE);
		((ImageView) this.findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton)).setOnClickListener(this);
		
		// The name layout and the phone layout are two stages; updateUIByType with type 1 hides
		// the first and shows the second.
		mLayoutEditName = (RelativeLayout) findViewById(R.id.layout_forgetpass_name);
		mBtnNext = (TextView) findViewById(R.id.tv_forgetpassword_next);
		// The "next" label is underlined by wrapping it in HTML u tags.
		mBtnNext.setText(Html.fromHtml("<u>" + getString(R.string.forgetpassword_next) + "</u>"));
		mBtnNext.setOnClickListener(this);
		mEditName = (EditText) findViewById(R.id.ed_forgetpassword_name);

		mLayoutPhone = (LinearLayout) findViewById(R.id.layout_forgetpass_phone);
		mEditNewPass = (EditText) findViewById(R.id.ed_forgetpassword_newpass);
		mEditRePass = (EditText) findViewById(R.id.ed_forgetpassword_repass);
		mEditCode = (EditText) findViewById(R.id.ed_forgetpassword_code);
		mBtnOk = (TextView) findViewById(R.id.forgetpassword_btn_ok);
		mBtnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_forgetpassword_next) {
			// Step one: the trimmed user name is sent to the presenter to request a verification
			// code.
			forgetPassWordPresenter.requestVerificationCode(mEditName.getText().toString().trim());
		} else if (view.getId() == R.id.forgetpassword_btn_ok) {
			// Step two: the arguments go in the order new password, repeated password, code, then
			// the user name from step one.
			forgetPassWordPresenter.submitNewPassword(mEditNewPass.getText().toString().trim(),
					mEditRePass.getText().toString().trim(), mEditCode.getText().toString().trim(),
					mEditName.getText().toString().trim());
		} else if (view.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
			toBack();
		}
	}

	private void toBack() {
		finish();
	}

	/* back key down */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is routed to toBack; it returns false, with the screen already finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void NoticeSuccess(KtAction action) {
		// The network waiting dialog is closed before the result is handled, then the base class's
		// handling runs last.
		dismissDialog();
		// The user name is re-read from the field, so the same name typed in step one goes with
		// the result.
		forgetPassWordPresenter.handleActionResult(action, mEditName.getText().toString().trim());
		super.NoticeSuccess(action);
	}
	
	/**
	 * These dialog and back callbacks do nothing here.
	 */
	@Override
	public void notifyShowDialog(String warning) {
	}

	@Override
	public void notifyDismissDialog() {
	}

	@Override
	public void notifyToast(String error) {
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void notifyShowToast(String content) {
		showToast(content);
	}
	
	@Override
	public void notifyToBack() {
	}
	
	@Override
	public void notifyForgetPassWordAction(String user, String newpass, String rePass, String code) {
		// Both actions are sent with the network-waiting message that NoticeSuccess later
		// dismisses.
		new ForgetPassWordAction(this, this, user, newpass,	rePass, code).sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
	}
	
	@Override
	public void notifyFindPWVerificationCodeAction(String user) {
		new FindPWVerificationCodeAction(this, this, user).sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
	}
	
	@Override
	public void updateUIByType(int type, String msg) {
		// Type 1 moves from the name stage to the password stage; type 2 closes the screen and
		// shows msg; any other type does nothing.
		if (type == 1) {
			mLayoutEditName.setVisibility(View.GONE);
			mLayoutPhone.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			finish();
			showToast(msg);
		}
	}
	
	@Override
	public void notifyGo2LoginActivity() {
		Intent intent = new Intent(ForgetPassWordActivity.this, LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing LoginActivity in the
		// task, so returning to login does not stack a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is released and dropped after the activity is destroyed.
		forgetPassWordPresenter.release();
		forgetPassWordPresenter = null;
	}
}
