/*
 * Drives an account registration screen where a RegisterPresenter does the validation, agreement
 * state and server handling, while this activity reads the input fields and carries out whatever
 * the presenter asks for. Clicks go to the presenter, and the presenter calls back through the
 * IRegisterView methods to start network actions, change widgets, show the image-code dialog or
 * navigate. A build flag switches the form between an email row and an SMS-code row, and also
 * picks which presenter registration path runs. Finished network actions arrive in NoticeSuccess
 * and go back to the presenter together with the trimmed user name. The presenter is created in
 * onCreate and released in onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.action.ImageVerificationCodeAction;
import com.teldalia.kt.action.OldRegisterAction;
import com.teldalia.kt.action.RegisterAction;
import com.teldalia.kt.action.SubImageVerificationCodeAction;
import com.teldalia.kt.action.VerificationCodeAction;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IRegisterView;
import com.teldalia.kt.loc.presenter.RegisterPresenter;
import com.teldalia.kt.loc.widget.ImageVerificationDialog;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.res.activity.WebActivity;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        IRegisterView {

    private EditText mEditName;
    private EditText mEditPassWord;
    private EditText mEditRePW;
    private TextView mBtnCode;
    private TextView mBtnRegister;
    private ImageView mBtnAgreeXY;
    private TextView mBtnAgreeXY2;
    private TextView mBtnXieYi;
    private EditText mEditEmail;
    private EditText mEditCode;
    private RelativeLayout mRlEmail;
    private RelativeLayout mRlPhone;
    /**
     * Reused by notifyToLogin to hold the intent it builds for the login screen.
     */
    private Intent intent;

    private TextView mCenterView;
    private TextView mRightViewText;
    private ImageView mLeftImageView;
    private RegisterPresenter registerPresenter;
    /**
     * Kept across calls so that a later image refresh updates the dialog already on screen instead
     * of opening a second one.
     */
    private ImageVerificationDialog mImageVerificationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The presenter is created before any listener is attached, so the click and dialog
        // callbacks wired in the next steps have it to call.
        registerPresenter = new RegisterPresenter(getApplicationContext(), this);
        findView();
        setOnClickListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed to the analytics agent here and in onPause, so each visible
        // period is recorded as one start and end pair.
        MobclickAgent.onPageStart("ZC"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZC"); // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released and the reference cleared together with the activity, so the
        // presenter no longer calls back into this screen.
        registerPresenter.release();
        registerPresenter = null;
    }


    private void findView() {

        // title
        mLeftImageView = (ImageView) findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton);
        mCenterView = (TextView) findViewById(com.teldalia.kt.R.id.ivTitleName);
        mRightViewText = (TextView) findViewById(com.teldalia.kt.R.id.ivTitleBtnRightText);

        mCenterView.setText(R.string.register_title);

        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);

        mRightViewText.setVisibility(View.VISIBLE);
        mRightViewText.setText(getString(R.string.login_title));
        mRightViewText.setOnClickListener(this);

        mEditName = (EditText) findViewById(R.id.register_editname);
        mEditName.requestFocus();
        mEditName.addTextChangedListener(new EditNameChangedListener());

        mEditPassWord = (EditText) findViewById(R.id.register_editpw);
        // The default typeface is set explicitly, and the transformation method then masks the
        // characters. The repeat-password field below is set up the same way.
        mEditPassWord.setTypeface(Typeface.DEFAULT);
        mEditPassWord.setTransformationMethod(new PasswordTransformationMethod());
        mEditPassWord.addTextChangedListener(new EditPassWordChangedListener());

        mEditRePW = (EditText) findViewById(R.id.register_editrepw);
        mEditRePW.setTypeface(Typeface.DEFAULT);
        mEditRePW.setTransformationMethod(new PasswordTransformationMethod());
        mEditRePW.addTextChangedListener(new EditRePassWordChangedListener());

        mBtnRegister = (TextView) findViewById(R.id.register_btn_register);

        mBtnAgreeXY = (ImageView) findViewById(R.id.register_img_xy);
        mBtnAgreeXY2 = (TextView) findViewById(R.id.register_btn_tyxy);

        mBtnXieYi = (TextView) findViewById(R.id.register_btn_xy);
        mBtnXieYi.setTextColor(getResources().getColor(com.teldalia.kt.R.color.abardeen_blue));
        // The agreement link text is wrapped in an underline tag and blue text so it reads as a
        // link. Clicks on it are handled in onClick.
        mBtnXieYi.setText(Html.fromHtml("<u>" + getString(R.string.register_xy)
                + "</u>"));

        mRlEmail = (RelativeLayout) findViewById(R.id.register_email_rl);
        mEditEmail = (EditText) findViewById(R.id.register_editemail);

        mRlPhone = (RelativeLayout) findViewById(R.id.register_code_rl);
        mEditCode = (EditText) findViewById(R.id.register_editcode);
        mBtnCode = (TextView) findViewById(R.id.register_btn_code);

        // The foreign build shows the email row and hides the phone-code row, and other builds do
        // the reverse. onClick reads the field that matches this choice.
        if (Utils.IS_FOREIGN_VERSION) {
            mRlEmail.setVisibility(View.VISIBLE);
            mRlPhone.setVisibility(View.GONE);
        } else {
            mRlEmail.setVisibility(View.GONE);
            mRlPhone.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Caps the user name at charMaxNum (20) characters and shows the name hint as a toast when
     * input goes past the cap.
     */
    class EditNameChangedListener implements TextWatcher {

        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 20;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Keeps a reference to the text as it stood when the edit began, and afterTextChanged
            // checks its length.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEditName.getSelectionStart();
            editEnd = mEditName.getSelectionEnd();

            // When the text is longer than the cap, the character just before the cursor (through
            // the end of any selection) is deleted. The text is then written back, the cursor is
            // restored to where it started, and the hint toast is shown. The nested watcher calls
            // that the delete and setText trigger see the shortened text, so they do not trim
            // again.
            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mEditName.setText(s);
                mEditName.setSelection(tempSelection);
                Toast.makeText(RegisterActivity.this, getString(com.teldalia.kt.R.string.login_name_hint), Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    /**
     * Applies the same trim-on-overflow rule to the password field, with a cap of 16 characters
     * and no toast.
     */
    class EditPassWordChangedListener implements TextWatcher {

        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 16;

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
            editStart = mEditPassWord.getSelectionStart();
            editEnd = mEditPassWord.getSelectionEnd();

            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mEditPassWord.setText(s);
                mEditPassWord.setSelection(tempSelection);
            }
        }
    }

    /**
     * Applies the same 16-character cap to the repeat-password field. Its logic matches the
     * password watcher and refers only to mEditRePW.
     */
    class EditRePassWordChangedListener implements TextWatcher {

        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 16;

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
            editStart = mEditRePW.getSelectionStart();
            editEnd = mEditRePW.getSelectionEnd();

            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mEditRePW.setText(s);
                mEditRePW.setSelection(tempSelection);
            }
        }

    }

    /**
     * Every button here is handled by the single onClick below, which branches on the view id.
     */
    private void setOnClickListener() {
        mBtnRegister.setOnClickListener(this);
        mBtnAgreeXY.setOnClickListener(this);
        mBtnAgreeXY2.setOnClickListener(this);
        mBtnXieYi.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
    }

    /**
     * Left empty on this screen. The network actions below receive their own waiting text through
     * sendMessage instead.
     */
    @Override
    public void notifyShowDialog(String msgText) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    /**
     * Goes through the base activity's showToast. notifyToast below builds a short Toast directly.
     */
    @Override
    public void notifyShowToast(String msgText) {
        showToast(msgText);
    }

    @Override
    public void notifyToast(String msgText) {
        Toast.makeText(RegisterActivity.this, msgText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    /**
     * Each notify…Action method builds a KtAction with this activity as both its context and its
     * listener. sendMessage(true, waiting text) then starts the action, and its success comes back
     * through NoticeSuccess.
     */
    @Override
    public void notifyOldRegisterAction(String userPhone, String userPass, String code) {
        OldRegisterAction action = new OldRegisterAction(this, this, userPhone, userPass, code, "1");
        action.sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
    }

    @Override
    public void notifyRegisterAction(String userPhone, String userPass, String reUserPass, String code) {
        RegisterAction action = new RegisterAction(this, this, userPhone, userPass, reUserPass, code);
        action.sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
    }

    @Override
    public void notifyVerificationCodeAction(String userPhone) {
        VerificationCodeAction mVerificationCodeAction = new VerificationCodeAction(this, this, userPhone, 1);
        mVerificationCodeAction.sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
    }

    @Override
    public void notifyImageVerificationCodeAction(String userName) {
        ImageVerificationCodeAction mVerificationCodeAction = new ImageVerificationCodeAction(this, this, userName, 1);
        mVerificationCodeAction.sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
    }

    @Override
    public void notifySubImageVerificationCodeAction(String userName, String verifyCode) {
        SubImageVerificationCodeAction mVerificationCodeAction = new SubImageVerificationCodeAction(this, this, userName, verifyCode, 1);
        mVerificationCodeAction.sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
    }

    /**
     * The presenter controls the code button's label, background and clickability. With isUpdate
     * false the button ignores taps until the presenter enables it again.
     */
    @Override
    public void updateBtnCodeUI(boolean isUpdate, int resId, String text) {
        mBtnCode.setText(text);
        mBtnCode.setBackgroundResource(resId);
        mBtnCode.setClickable(isUpdate);
    }


    @Override
    public void notifyShowImageVerificationDialog(Bitmap bitmap) {
        // If the dialog is already showing, only its picture is swapped. Otherwise a new dialog is
        // built with listeners and shown.
        if (mImageVerificationDialog != null && mImageVerificationDialog.isShowing()) {
            mImageVerificationDialog.setCodeImage(bitmap);
        } else {
            mImageVerificationDialog = new ImageVerificationDialog(this).setup(getString(com.teldalia.kt.R.string.register_edt_code), getString(com.teldalia.kt.R.string.register_edt_code), bitmap);
            mImageVerificationDialog.setVerificationListener(new ImageVerificationDialog.VerificationListener() {
                @Override
                public void refreshVerificationUI(String userVerificationCode) {
                    // Submits the code the user typed, together with the current contents of the
                    // name field.
                    registerPresenter.requestSubImageVerification(userVerificationCode, mEditName.getText().toString());
                }

                @Override
                public void getImageVerificationCode() {
                    // A new image is requested by running the presenter's verification-code
                    // request again for the current name.
                    registerPresenter.getVerificationCode(mEditName.getText().toString());
                }
            });
            mImageVerificationDialog.show();
        }
    }

    @Override
    public void disImageVerificationDialog() {
        if (mImageVerificationDialog != null && mImageVerificationDialog.isShowing()) {
            mImageVerificationDialog.dismiss();
        }
    }

    @Override
    public void notifyToLogin() {
        // CLEAR_TOP brings an existing login activity forward and removes any activities above it.
        // This screen then finishes itself.
        intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void notifyToWebActivity() {
        Intent intent = new Intent(RegisterActivity.this, WebActivity.class);
        intent.putExtra("title", getString(R.string.register_xy));
        // The foreign build opens a page bundled in assets. Other builds choose a page by matching
        // Utils.currentProducts against the known product names and fall back to the default
        // protocol page when none match.
        if (Utils.IS_FOREIGN_VERSION) {
            intent.putExtra("url", "file:///android_asset/agreement_abroad.html");
        } else if ("aloes".equals(Utils.currentProducts)) {
            intent.putExtra("url", "http://news.vendor.example/user_protocol_alpha.html");
        } else if ("hoot".equals(Utils.currentProducts)) {
            intent.putExtra("url", "http://news.vendor.example/user_protocol_beta.html");
        } else if ("haipai".equals(Utils.currentProducts)) {
            intent.putExtra("url", "http://news.vendor.example/user_protocol_gamma.html");
        } else if ("amoi".equals(Utils.currentProducts)) {
            intent.putExtra("url", "http://news.vendor.example/user_protocol_delta.html");
        } else {
            intent.putExtra("url", "http://news.vendor.example/user_protocol.html");
        }
        startActivity(intent);
    }

    @Override
    public void updateBtnAgreeXYBackGround(int resId) {
        mBtnAgreeXY.setImageResource(resId);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // The branches follow the row visibility set in findView. The foreign build sends the
        // email value to the older path, and other builds send the SMS code and also the value of
        // the hidden email field.
        if (v.getId() == R.id.register_btn_register) {
            if (Utils.IS_FOREIGN_VERSION) {
                registerPresenter.validateAndRegisterOld(mEditName.getText().toString(), mEditPassWord
                        .getText().toString(), mEditRePW.getText().toString(), mEditEmail.getText().toString());
            } else {
                registerPresenter.validateAndRegister(mEditName.getText().toString(), mEditPassWord
                        .getText().toString(), mEditRePW.getText().toString(), mEditCode.getText().toString(),
                        mEditEmail.getText().toString());
            }

        } else if (v.getId() == R.id.register_img_xy || v.getId() == R.id.register_btn_tyxy) {
            // The check image and its label both toggle agreement. The presenter then updates the
            // image through updateBtnAgreeXYBackGround.
            registerPresenter.toggleAgreement();
        } else if (v.getId() == R.id.register_btn_xy) {
            registerPresenter.toWebAgreement();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            registerPresenter.toLogin();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.register_btn_code) {
            registerPresenter.getVerificationCode(mEditName.getText().toString());
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen through toBack and returns false instead of passing the
        // key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void NoticeSuccess(KtAction action) {
        // The dialog opened by sendMessage is closed first, then the presenter handles the result,
        // and the base class handler runs last.
        dismissDialog();
        registerPresenter.handleActionResult(action, mEditName.getText().toString().trim());
        super.NoticeSuccess(action);
    }
}
