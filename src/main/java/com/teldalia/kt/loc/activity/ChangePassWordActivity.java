/*
 * Lets the user change their password from three masked fields, each limited to 16 characters by
 * its own TextWatcher. The submit button passes the trimmed old, new and confirmation strings to
 * ChangePassWordPresenter. The presenter answers through the IChangePassWordView callbacks here:
 * it opens a CustomProgressDialog, shows toasts or routes to LoginActivity. Network replies arrive
 * in NoticeSuccess, which closes the waiting dialog before the presenter reads the result. The
 * presenter is created in onCreate and released and nulled in onDestroy, so nothing may call it
 * after destruction.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IChangePassWordView;
import com.teldalia.kt.loc.presenter.ChangePassWordPresenter;
import com.teldalia.kt.network.KtAction;
import com.teldalia.kt.res.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码
 */
public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener, IChangePassWordView {

    private TextView    mCenterView;
    private ImageView   mLeftImageView;

    private EditText    mOldPasswordt;
    private EditText    mNewPasswordEt;
    private EditText    mConfirmPasswordEt;
    private TextView    mChangePasswordBtn;
    /**
     * Held in a field so that notifyDismissDialog, NoticeSuccess and onDestroy can all close it;
     * each notifyShowCustomProgressDialog replaces it with a new instance, so only the newest
     * dialog is tracked.
     */
    CustomProgressDialog dialog;

    private ChangePassWordPresenter changePassWordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        // The presenter gets the application context, not the activity, plus this activity as the
        // target of its view callbacks.
        changePassWordPresenter = new ChangePassWordPresenter(
                getApplicationContext(), this);
        findView();
        setOnClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking under the name CP; the start here pairs with the end in onPause
        // under the same name.
        MobclickAgent.onPageStart("CP");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CP");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is closed before the activity goes away, so its window does not
        // outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // From here on the presenter reference is null, so onClick and NoticeSuccess must not run
        // after destruction.
        changePassWordPresenter.release();
        changePassWordPresenter = null;
    }

    private void findView() {
        // Title bar views come from the shared com.teldalia.kt resources, while the form fields
        // use this module's R.
        mLeftImageView = (ImageView) findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton);
        mCenterView = (TextView) findViewById(com.teldalia.kt.R.id.ivTitleName);
        mCenterView.setText(R.string.change_password);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        mOldPasswordt = (EditText) findViewById(R.id.old_password_Et);
        // Each password field keeps the default typeface and masks its characters with
        // PasswordTransformationMethod.
        mOldPasswordt.setTypeface(Typeface.DEFAULT);
        mOldPasswordt.setTransformationMethod(new PasswordTransformationMethod());
        mNewPasswordEt = (EditText) findViewById(R.id.new_password_Et);
        mNewPasswordEt.setTypeface(Typeface.DEFAULT);
        mNewPasswordEt.setTransformationMethod(new PasswordTransformationMethod());
        mConfirmPasswordEt = (EditText) findViewById(R.id.confirm_password_Et);
        mConfirmPasswordEt.setTypeface(Typeface.DEFAULT);
        mConfirmPasswordEt.setTransformationMethod(new PasswordTransformationMethod());
        mChangePasswordBtn = (TextView) findViewById(R.id.change_password_tv);
    }

    private void setOnClickListener() {
        mChangePasswordBtn.setOnClickListener(this);
        // Each field gets its own watcher class, because each watcher reads the selection of one
        // fixed field.
        mOldPasswordt.addTextChangedListener(new OldPasswordWatcher());
        mNewPasswordEt.addTextChangedListener(new NewPasswordWatcher());
        mConfirmPasswordEt.addTextChangedListener(new ConfirmPasswordWatcher());
    }

    @Override
    public void notifyShowDialog(String msg) {

    }

    @Override
    public void notifyDismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void notifyToast(String text) {
        // Shows presenter-supplied text as a long toast; notifyShowToast goes through the base
        // class showToast instead.
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyToBack() {

    }

    @Override
    public void notifyGo2LoginActivity() {
        Intent intent = new Intent(ChangePassWordActivity.this, LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity in the task, and finish
        // closes this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void notifyShowToast(String showChangeSuccessToast) {
        showToast(showChangeSuccessToast);
    }

    @Override
    public void notifyShowCustomProgressDialog() {
        dialog = new CustomProgressDialog(ChangePassWordActivity.this);
        // Built with the shared refresh drawable and the change-password sending message before it
        // is shown.
        dialog.createDialog(com.teldalia.kt.R.drawable.refresh_normal);
        dialog.setMessage(getString(R.string.sending_msg_change_password));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_password_tv) {
            // Because of the trim, leading or trailing spaces are never part of the values the
            // presenter receives.
            changePassWordPresenter.changePassword(
                    mOldPasswordt.getText().toString().trim(),
                    mNewPasswordEt.getText().toString().trim(),
                    mConfirmPasswordEt.getText().toString().trim());
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back takes the same path as the title bar back button; returning false after
        // finishing leaves the key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void NoticeSuccess(KtAction cmd) {
        // The waiting dialog closes first, then the presenter interprets the reply, and only then
        // does the base class handle it.
        dismissDialog();
        changePassWordPresenter.handleChangeResult(cmd);
        super.NoticeSuccess(cmd);
    }

    /**
     * 监听新密码的输入
     *
     */
    class NewPasswordWatcher implements TextWatcher {
        /**
         * The sequence captured in beforeTextChanged; its length is checked once the edit is
         * complete.
         */
        private CharSequence mContent;
        /**
         * Maximum length allowed in the new password field.
         */
        private int charMaxNum = 16;
        private int editStart, editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            mContent = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // If a 17th character is typed at the end, editStart is 17, so the delete removes the
            // range 16 to 17, the character just typed, before the text is written back into the
            // field.
            editStart = mNewPasswordEt.getSelectionStart();
            editEnd = mNewPasswordEt.getSelectionEnd();
            if (mContent.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mNewPasswordEt.setText(s);
                mNewPasswordEt.setSelection(tempSelection);
            }
        }

    }

    /**
     * 确认密码
     *
     */
    class ConfirmPasswordWatcher implements TextWatcher {
        /**
         * Same 16-character cap as NewPasswordWatcher, applied to the confirmation field.
         */
        private CharSequence mContent;
        private int charMaxNum = 16;
        private int editStart, editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            mContent = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read from the confirmation field, so the character removed is the
            // one just before its cursor.
            editStart = mConfirmPasswordEt.getSelectionStart();
            editEnd = mConfirmPasswordEt.getSelectionEnd();
            if (mContent.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mConfirmPasswordEt.setText(s);
                mConfirmPasswordEt.setSelection(tempSelection);
            }
        }

    }

    /**
     * 原始密码
     *
     */
    class OldPasswordWatcher implements TextWatcher {
        /**
         * Same 16-character cap, applied to the old password field.
         */
        private CharSequence mContent;
        private int charMaxNum = 16;
        private int editStart, editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            mContent = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read from the old password field; over the limit, the character
            // before the cursor is deleted and the text written back.
            editStart = mOldPasswordt.getSelectionStart();
            editEnd = mOldPasswordt.getSelectionEnd();
            if (mContent.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mOldPasswordt.setText(s);
                mOldPasswordt.setSelection(tempSelection);
            }
        }

    }
}
