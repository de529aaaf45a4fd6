/*
 * Login screen for the app's own accounts and for third-party OAuth sign-in, acting as the view
 * half of a LoginPresenter. Button clicks and field contents go to the presenter, which drives the
 * UI back through the ILoginView callbacks: toasts, progress dialogs, field updates and
 * navigation. QQ and WeChat sign-in run through Umeng's OAuth, and the returned id is turned into
 * stored credentials before LoveSdk starts the socket login. Network action results arrive in
 * NoticeSuccess and are handed to the presenter, so the presenter must exist from onCreate until
 * onDestroy releases it.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.action.OldRegisterAction;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ILoginView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.presenter.LoginPresenter;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.res.CustomProgressDialog;
import com.teldalia.kt.utils.DES;
import com.teldalia.kt.utils.Encrypt;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.OauthPassword;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Implements both click handling and the presenter's view contract, so the same instance is passed
 * to the presenter as its view.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ILoginView {

    private final String TAG = "LoginActivity";
    private EditText mEditName, mEditPassW;
    private TextView mBtnLogin, mBtnRegister, mBtnForgetPW;
    private TextView mBtnLoginQQ;
    private TextView mBtnLoginWX;
    private TextView mBtnLoginSINA;
    private TextView mCenterView;
    private ImageView mLeftImageView;
    private CustomProgressDialog dialog;
    private Intent intent;

    private LoginPresenter loginPresenter;//LoginPresenter层引用

    /**
     * The views must be looked up before listeners are attached, and both before the presenter is
     * built, because presenter callbacks touch the fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findView();
        setOnClickListener();

        // The presenter gets the application context, not the activity, for its context argument,
        // and the activity itself for the other two.
        loginPresenter = new LoginPresenter(getApplicationContext(), this, this);

        initUM();
    }

    /**
     * Besides binding views, caps the name field at 20 and the password field at 16 characters
     * through the two TextWatchers and decides whether the third-party login row is shown.
     */
    private void findView() {
        mLeftImageView = (ImageView) findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton);
        mCenterView = (TextView) findViewById(com.teldalia.kt.R.id.ivTitleName);
        mCenterView.setText(R.string.login_title);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        mEditName = (EditText) findViewById(R.id.login_editname);
        mEditPassW = (EditText) findViewById(R.id.login_editpw);
        mBtnLogin = (TextView) findViewById(R.id.login_btn_login);
        mBtnRegister = (TextView) findViewById(R.id.login_btn_register);
        mBtnForgetPW = (TextView) findViewById(R.id.login_btn_forgetpw);
        mBtnLoginQQ = (TextView) findViewById(R.id.login_btn_qq);
        mBtnLoginWX = (TextView) findViewById(R.id.login_btn_wx);
        mBtnLoginSINA = (TextView) findViewById(R.id.login_btn_sina);

        mEditName.addTextChangedListener(new EditNameChangedListener());
        mEditPassW.addTextChangedListener(new EditPassWordChangedListener());

        // Foreign builds always hide the third-party row; ODM builds show it only for the four
        // listed product codes; other builds keep the visibility set in the layout.
        if (Utils.IS_FOREIGN_VERSION) {
            //海外版本没有第三方登陆
            findViewById(R.id.other_login_ll).setVisibility(View.GONE);
        } else {
            if (Utils.isODM) {
                if ("aloes".equals(Utils.currentProducts)) {
                    findViewById(R.id.other_login_ll).setVisibility(View.VISIBLE);
                } else if ("hoot".equals(Utils.currentProducts)) {
                    findViewById(R.id.other_login_ll).setVisibility(View.VISIBLE);
                } else if ("haipai".equals(Utils.currentProducts)) {
                    findViewById(R.id.other_login_ll).setVisibility(View.VISIBLE);
                } else if ("amoi".equals(Utils.currentProducts)) {
                    findViewById(R.id.other_login_ll).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.other_login_ll).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void notifyShowDialog(String s) {
        //ShowLoginDialog ，并没有实现
    }

    @Override
    public void notifyDismissDialog() {
        // Same guarded dismissal as notifyDisDialog: nothing is done once the activity is
        // finishing or no dialog is showing.
        dissmisDlg();
    }

    @Override
    public void notifyDisDialog() {
        if (isFinishing()) return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void notifyToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getEditName() {
        // Trimmed, so a name of only spaces reads as empty to the presenter.
        return mEditName.getText().toString().trim();
    }

    @Override
    public void notifyToBack() {
        //并没有实现
    }

    @Override
    public void updateEditPassW(String passW) {
        mEditPassW.setText(passW);
    }

    @Override
    public void updateEditPassWSelection() {
        mEditPassW.setSelection(mEditPassW.getText().toString().trim().length());
    }

    @Override
    public void notifyOldRegisterAction(String username, String pwd, String email) {
        // The action's result comes back through NoticeSuccess, which forwards it to the
        // presenter.
        OldRegisterAction action = new OldRegisterAction(this, this, username, pwd, email);
        action.sendMessage(false, "");
    }

    @Override
    public void notifyGoMainActivity() {
        Intent intent = new Intent();
        // Started by class name string, so this module does not reference MainActivity at compile
        // time; finishing afterwards drops the login screen from the back stack.
        intent.setClassName(LoginActivity.this, "com.teldalia.kt.activity.MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void updateEditName(String userName) {
        mEditName.setText(userName);
    }

    @Override
    public void updateEditNameSelection() {
        mEditName.setSelection(mEditName.getText().toString().trim().length());
    }

    @Override
    public void notifyGo2RegisterActivity() {
        intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    public void notifyGo2ForgetPassWordActivity() {
        intent = new Intent(LoginActivity.this, ForgetPassWordActivity.class);
        startActivity(intent);
    }

    @Override
    public void notifyShowCustomProgressDialog() {
        // Each call builds a new dialog and replaces the field, so later dismiss calls only reach
        // the most recent one.
        dialog = new CustomProgressDialog(this).createDialog(com.teldalia.kt.R.drawable.refresh_normal)
                .setMessage(getString(R.string.logining));

        if (isFinishing()) return;
        dialog.show();
    }

    @Override
    public void notifyShowCPDialog() {
        dialog = null;
        // Same as notifyShowCustomProgressDialog but without the "logining" message; used after an
        // OAuth login is started.
        dialog = new CustomProgressDialog(this).createDialog(com.teldalia.kt.R.drawable.refresh_normal);

        if (isFinishing()) return;
        dialog.show();
    }

    private void setOnClickListener() {
        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mBtnForgetPW.setOnClickListener(this);
        mBtnLoginQQ.setOnClickListener(this);
        mBtnLoginWX.setOnClickListener(this);
        mBtnLoginSINA.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the saved account is reloaded into the fields when returning
        // from registration or password recovery.
        loginPresenter.loadSavedAccount();
        // Page tracking under the name "DL" is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("DL");
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DL");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed before the presenter validates and submits them.
        if (v.getId() == R.id.login_btn_login) {
            loginPresenter.login(mEditName.getText().toString().trim(), mEditPassW.getText().toString().trim());
        } else if (v.getId() == R.id.login_btn_register) {
            loginPresenter.onRegisterClick();
        } else if (v.getId() == R.id.login_btn_forgetpw) {
            loginPresenter.onForgetClick();
        } else if (v.getId() == R.id.login_btn_qq) {
            loginQQ();
        } else if (v.getId() == R.id.login_btn_wx) {
            loginWX();
        } else if (v.getId() == R.id.login_btn_sina) {
            LoginSina();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            loginPresenter.onRegisterClick();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }


    private void dissmisDlg() {
        if (isFinishing()) return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void loginQQ() {
        // The OAuth flow is only started when the client app is installed; otherwise a toast
        // explains why nothing happens.
        if (loginPresenter.isPackageInstalled("com.tencent.mobileqq")) {
            LoginQQ();
        } else {
            notifyToast(getString(R.string.login_no_qq));
        }
    }

    public void loginWX() {
        if (loginPresenter.isPackageInstalled("com.tencent.mm")) {
            LoginWeiXin();
        } else {
            notifyToast(getString(R.string.login_no_wx));
        }
    }

    public void LoginSina() {
    }

    public void initUM() {
    }

    private void LoginQQ() {
        // The result is delivered to this listener only because onActivityResult forwards activity
        // results to UMShareAPI.
        UMShareAPI.get(LoginActivity.this).doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
                Log.i(TAG, "授权开始");
            }

            @Override
            public void onComplete(final SHARE_MEDIA platform, int action, final Map<String, String> data) {
                Log.i(TAG, "授权完成");
                String nid = data.get("uid");
                // The QQ path passes source type "3" together with the returned "uid".
                OauthLogin(nid, "3");
                Log.e("login", "QQ id===" + nid);
                // The dialog is shown after the credentials are saved and the SDK login is
                // started; it stays up until a dismiss callback runs.
                notifyShowCPDialog();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.i(TAG, "授权错误" + t.toString());
                notifyToast(getString(R.string.auth_failed));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.i(TAG, "授权取消");
            }
        });
    }

    private void LoginWeiXin() {
        UMShareAPI.get(LoginActivity.this).doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
                Log.i(TAG, "授权开始");
            }

            @Override
            public void onComplete(final SHARE_MEDIA platform, int action, final Map<String, String> data) {
                Log.i(TAG, "授权完成");
                // Without an "openid" entry the completion is ignored: no login is started and no
                // dialog appears.
                if (data.containsKey("openid")) {
                    String nid = data.get("openid");
                    Log.i("login", "wx==" + nid);
                    OauthLogin(nid, "2");
                    notifyShowCPDialog();
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.i(TAG, "授权错误" + t.toString());
                notifyToast(getString(R.string.auth_failed));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.i(TAG, "授权取消");
            }
        });
    }

    private void OauthLogin(String openid, String type) {
        // The account password is derived from the OAuth id, so the same external account always
        // yields the same stored password.
        String pwd = OauthPassword.getMD5Psw(openid);
        String psw = "";
        try {
            DES des = new DES();
            // If DES throws an Error, the Encrypt fallback produces the value instead, so psw is
            // never left empty after this block.
            psw = des.crypt(pwd, "DECODE", DES.getCodeKey());
        } catch (Error e) {
            psw = Encrypt.encryptPwd(pwd);
        }

        Log.e("login", "QQ uid===" + openid);
        // The four values are written pairwise to the four keys in the preferences named by
        // SocketManager.loginMethod, from which the socket login draws its credentials.
        Utils.setSharedPreferencesAll(this, new String[]{openid, type, psw, psw}, new String[]{"key_nameex", "source", "password", "socket_pass"}, SocketManager.loginMethod);
        // Started with an empty string as first argument; the login outcome reaches the presenter
        // later through NoticeSuccess and its callbacks.
        LoveSdk.getLoveSdk().login("", SocketManager.loginMethod);
        // The presenter is told the account and source type after the login has already been
        // started.
        loginPresenter.setAccount(openid);
        loginPresenter.setSourceType(type);
    }

    private void toBack() {
        finish();
    }

    @Override
    public void NoticeSuccess(KtAction ktAction) {
        super.NoticeSuccess(ktAction);
        loginPresenter.onActionResult(ktAction);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back stops the socket service, then finishes the screen; returning false means super's
        // handling is skipped for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SocketUtils.stopSocketService(getApplicationContext());
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng needs the activity result to finish the OAuth round trip started in LoginQQ and
        // LoginWeiXin.
        UMShareAPI.get(LoginActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed first so its window
        // is not leaked.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        UMShareAPI.get(LoginActivity.this).release();

        dialog = null;
        super.onDestroy();

        // The presenter is released after super.onDestroy and then nulled, so any callback that
        // reaches it after this point would find no presenter.
        loginPresenter.release();
        loginPresenter = null;
    }

    /**
     * Limits the name field to 20 characters and clears the password whenever the name becomes
     * empty.
     */
    class EditNameChangedListener implements TextWatcher {
        private CharSequence temp;// 监听前的文本
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置

        private final int charMaxNum = 20;// 限制的最大字符数

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Kept so afterTextChanged can compare the length against the limit.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 记录光标的位置
            editStart = mEditName.getSelectionStart();
            editEnd = mEditName.getSelectionEnd();

            // 当输入字符个数超过限制的大小时，进行截断操作
            if (temp.length() > charMaxNum) {
                // Deletes from the character before the cursor to the selection end; e.g. typing a
                // 21st character at the end gives editStart 21, so the range 20..21 is removed and
                // the length returns to 20.
                if (editStart - 1 >= 0) {
                    s.delete(editStart - 1, editEnd);
                }
                int tempSelection = editStart;
                mEditName.setText(s);
                mEditName.setSelection(tempSelection);
                Toast.makeText(LoginActivity.this, getString(com.teldalia.kt.R.string.login_name_hint),
                        Toast.LENGTH_SHORT).show();
            }
            // An emptied name field also empties the password field.
            if (TextUtils.isEmpty(s.toString())) {
                mEditPassW.setText("");
            }
        }
    }

    /**
     * Same truncation as the name watcher but with a 16-character limit and its own hint toast; it
     * never touches the name field.
     */
    class EditPassWordChangedListener implements TextWatcher {
        private CharSequence temp;// 监听前的文本
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置

        private final int charMaxNum = 16;// 限制的最大字符数

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 记录光标的位置
            editStart = mEditPassW.getSelectionStart();
            editEnd = mEditPassW.getSelectionEnd();

            // 当输入字符个数超过限制的大小时，进行截断操作
            if (temp.length() > charMaxNum) {
                // With the cursor at position 0 nothing is deleted, but the text is still reset
                // and the toast still shown.
                if (editStart - 1 >= 0) {
                    s.delete(editStart - 1, editEnd);
                }
                int tempSelection = editStart;
                mEditPassW.setText(s);
                mEditPassW.setSelection(tempSelection);
                Toast.makeText(LoginActivity.this, getString(com.teldalia.kt.R.string.login_pass_hint),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
