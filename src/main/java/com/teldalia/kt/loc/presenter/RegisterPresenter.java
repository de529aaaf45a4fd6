/*
 * Checks the input of two sign-up forms and turns the server results into view updates. The older
 * form takes a name, a password twice and an email; the phone form takes an 11-character number, a
 * password twice, a code and a token. Each check runs in order, and the first failure shows a
 * toast and stops; on success the view is asked to send the request. handleActionResult sorts
 * replies by action type, and a successful code request starts a 60 s countdown that relabels the
 * code button every second. release nulls context and view, and the timer callbacks check view
 * before use.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;

import com.teldalia.kt.action.ImageVerificationCodeAction;
import com.teldalia.kt.action.OldRegisterAction;
import com.teldalia.kt.action.RegisterAction;
import com.teldalia.kt.action.SubImageVerificationCodeAction;
import com.teldalia.kt.action.VerificationCodeAction;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IRegisterView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

public class RegisterPresenter {

	private Context context;
	
	private IRegisterView view;
	
	/**注册验证码获取定时器  */
	private CodeCountDownTimer codeTimer;
	
	/** 是否同意协议  默认true:同意 false:不同意 */
	private boolean agreedToTerms = true;
	
	public RegisterPresenter(Context context,IRegisterView view){
		this.context = context;
		this.view = view;
		// Counts down 60 s in 1 s ticks; one instance is made here and is started by
		// startCodeTimer.
		codeTimer = new CodeCountDownTimer(60 * 1000, 1000);
	}
	
	public void validateAndRegisterOld(String nameStr,String passwordStr,String repasswordStr,String emailStr){
		// The order sets which message appears: name, then password, the repeat, a match, email
		// and last the agreement flag.
		if (nameStr.length() <= 0) {
			view.notifyToast(context.getString(R.string.register_hint_name));
		} else if (nameStr.contains("@") || nameStr.contains("&")) {
			view.notifyToast(context.getString(R.string.name_not_content));
		} else if (passwordStr.length() <= 0) {
			view.notifyToast(context.getString(R.string.register_hint_pass));
		} else if (!RegExp.PassWordRegExp(passwordStr)) {
			view.notifyToast(context.getString(R.string.edit_hint_password));
		} else if (repasswordStr.length() <= 0) {
			view.notifyToast(context.getString(R.string.register_hint_repass));
		} else if (!RegExp.PassWordRegExp(repasswordStr)) {
			view.notifyToast(context.getString(R.string.edit_hint_repassword));
		} else if (!passwordStr.equals(repasswordStr)) {
			view.notifyToast(context.getString(R.string.register_hint_passw));
		} else if (emailStr.length() <= 0) {
			view.notifyToast(context.getString(R.string.register_hint_email));
		} else if (!RegExp.EmailRegExp(emailStr)) {
			view.notifyToast(context.getString(R.string.edit_hint_email));
		} else if (!agreedToTerms) {
			view.notifyToast(context.getString(R.string.register_hint_xy));
		} else {
			view.notifyOldRegisterAction(nameStr, passwordStr, emailStr);
		}
	}

	public void validateAndRegister(String mPhoneStr, String mPassWordStr,
			String mRePasswordStr, String mCodeStr,String token) {
		// The length must be exactly 11 before the RegExp check runs, and a wrong length reuses
		// the name hint message.
		if ((mPhoneStr.length()) != 11) {
			view.notifyToast(context.getString(R.string.register_hint_name));
		} else if (!RegExp.MobileNoRegExp(mPhoneStr)) {
			view.notifyToast(context.getString(R.string.edit_hint_phone));
		} else if (mPassWordStr.length() <= 0) {
			view.notifyToast(context.getString(R.string.register_hint_pass));
		} else if (!RegExp.PassWordRegExp(mPassWordStr)) {
			view.notifyToast(context.getString(R.string.edit_hint_password));
		} else if (mRePasswordStr.length() <= 0) {
			view.notifyToast(context.getString(R.string.register_hint_repass));
		} else if (!RegExp.PassWordRegExp(mRePasswordStr)) {
			view.notifyToast(context.getString(R.string.edit_hint_repassword));
		} else if (!mPassWordStr.equals(mRePasswordStr)) {
			view.notifyToast(context.getString(R.string.register_hint_passw));
		} else if (mCodeStr.length() <= 0) {
			// The code is only checked for being present, not for its format.
			view.notifyToast(context.getString(R.string.register_edt_code));
		} else if (!agreedToTerms) {
			view.notifyToast(context.getString(R.string.register_hint_xy));
		} else {
			view.notifyRegisterAction(mPhoneStr,mPassWordStr,mCodeStr,token);
		}
	}

	private void startCodeTimer() {
		// 注册验证码获取定时器
		codeTimer.start();
	}

	public void toLogin() {
		view.notifyToLogin();
	}
	
	public void toWebAgreement(){
		view.notifyToWebActivity();
	}
	
	public void toggleAgreement(){
		// Flips the flag and shows the matching checkbox image; the flag starts as true, so the
		// first call clears it.
		if (!agreedToTerms) {
			agreedToTerms = true;
			view.updateBtnAgreeXYBackGround(R.drawable.ic_chat_item_sel);
		} else {
			agreedToTerms = false;
			view.updateBtnAgreeXYBackGround(R.drawable.ic_chat_item_del_un_sel);
		}
	}

	private void requestVerificationCode(String accountStr) {
		if (accountStr.length() <= 0) {
			view.notifyToast(context.getString(R.string.register_hint_name));
		} else {
			view.notifyVerificationCodeAction(accountStr);
		}
	}
	
	/**
	 * 请求注册验证码图片
	 */
	public void getVerificationCode(String mPhoneStr){
		// Only an empty account is refused here; the format is not checked before the image code
		// is requested.
		if(mPhoneStr.length() <= 0) {
			view.notifyToast(context.getString(R.string.register_hint_name));
		} else {
			view.notifyImageVerificationCodeAction(mPhoneStr);
		}
	}

	/**
	 * 提交图片验证码，请求注册验证码
	 */
	public void requestSubImageVerification(String code, String account) {
		// The image code must not be empty; the account is passed on without any check.
		if (code.length() <= 0) {
			view.notifyToast(context.getString(R.string.register_edt_code));
		} else {
			view.notifySubImageVerificationCodeAction(account, code);
		}
	}
	
	/**
	 * Inner class, so it reads the presenter's view and context; after release, view is null and
	 * every callback does nothing.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (view != null) {
				view.updateBtnCodeUI(true,R.drawable.btn_blue_bg_n, context.getString(R.string.addobject_code));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (view != null) {
				// Example: 59400 ms left gives 59 plus the seconds unit string, shown on the
				// disabled grey button.
				view.updateBtnCodeUI(false,R.drawable.btn_gray_bg_n,millisUntilFinished / 1000+ context.getString(R.string.second_unit));
			}
		}
	}

	public void handleActionResult(KtAction ktAction,String nameStr) {
		// Reaching here with a RegisterAction counts as success, since no result code is checked.
		if (ktAction instanceof RegisterAction) {
			view.notifyShowToast(ktAction.getKtMessage().getResDesc());
			// Keeps the new name for the login screen and writes empty strings under both password
			// keys.
			Utils.setSharedPreferencesAll(context, new String[] { nameStr, "", "" },
					new String[] { "key_nameex", "password", "socket_pass"},
					SocketManager.loginMethod);
			view.notifyToBack();
			
		} else if (ktAction instanceof VerificationCodeAction) {
			view.notifyShowToast(ktAction.getKtMessage().getResDesc());
			// The countdown starts without checking the result code, unlike the image code path.
			startCodeTimer();
			
		} else if (ktAction instanceof ImageVerificationCodeAction) {
			if(ktAction.getKtMessage().getResCode() == 0) {
				Bitmap bitmap = ((ImageVerificationCodeAction) ktAction).getBitmap();
				view.notifyShowImageVerificationDialog(bitmap);
			}else{
				view.notifyShowToast(ktAction.getKtMessage().getResDesc());
			}
			
		} else if (ktAction instanceof SubImageVerificationCodeAction) {
			// The image dialog closes whatever the result; only code 0 starts the countdown.
			view.disImageVerificationDialog();
			if(ktAction.getKtMessage().getResCode() == 0) {
				startCodeTimer();
			}else{
				view.notifyShowToast(ktAction.getKtMessage().getResDesc());
			}
			
		} else if (ktAction instanceof OldRegisterAction) {
			// A fixed success string is shown in place of the server's description.
			view.notifyShowToast(context.getString(R.string.sign_success));
			Utils.setSharedPreferencesAll(context, new String[] { nameStr, "", "" },
					new String[] { "key_nameex", "password", "socket_pass"},
					SocketManager.loginMethod);
			view.notifyToBack();
		}
	}
	
	public void release(){
		context = null;
		view = null;
	}
	
}
