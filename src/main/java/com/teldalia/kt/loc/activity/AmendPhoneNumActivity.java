/*
 * Screen for changing a phone number tied to a device, acting as the IAmendPhoneNumView side of
 * AmendPhoneNumPresenter. Button clicks pass the trimmed old number, new number and code to the
 * presenter. The notifyEdit callbacks build and send EditPhoneVerificationCodeAction or
 * EditPhoneNumAction with the device IMEI. Replies reach NoticeSuccess, which hands them to the
 * presenter, and notifySetResult returns the new number to the caller.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.action.EditPhoneNumAction;
import com.teldalia.kt.action.EditPhoneVerificationCodeAction;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IAmendPhoneNumView;
import com.teldalia.kt.loc.presenter.AmendPhoneNumPresenter;
import com.teldalia.kt.network.KtAction;
import com.umeng.analytics.MobclickAgent;

public class AmendPhoneNumActivity extends BaseActivity implements View.OnClickListener, IAmendPhoneNumView {
    private EditText mOldNum;
    private EditText mNewNum;
    private EditText mCode;
    private TextView mBtnCode;
    private TextView mBtnAmend;
    /**
     * Created in onCreate with the application context; released and set to null in onDestroy.
     */
    private AmendPhoneNumPresenter amendPhoneNumPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_phonenum);
        amendPhoneNumPresenter = new AmendPhoneNumPresenter(getApplicationContext(), this);
        // initData must run before findView, which reads the presenter's phone to decide whether
        // the old-number row is shown.
        amendPhoneNumPresenter.initData(getIntent());
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AP");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        amendPhoneNumPresenter.release();
        amendPhoneNumPresenter = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AP");
        MobclickAgent.onPause(this);
    }

    /**
     * 绑定View
     */
    private void findView() {
        TextView mTvTitle = (TextView) findViewById(com.teldalia.kt.R.id.ivTitleName);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(getString(R.string.amend_phonenum_title));
        ImageView mIvLeft = (ImageView) findViewById(com.teldalia.kt.R.id.ivTitleBtnLeftButton);
        mIvLeft.setVisibility(View.VISIBLE);
        mIvLeft.setOnClickListener(this);
        // When the old-number row is hidden, this field stays empty and an empty old number is
        // passed to the presenter.
        mOldNum = (EditText) findViewById(R.id.ed_amendphone_oldnum);
        View amendPhone = findViewById(R.id.amendphone_oldnum_line);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.amendphone_oldnum_layout);
        // 没有旧号码时隐藏旧号码部分
        if (TextUtils.isEmpty(amendPhoneNumPresenter.getPhone())) {
            layout.setVisibility(View.GONE);
            amendPhone.setVisibility(View.GONE);
        } else {// 有旧号码时显示并填入
            layout.setVisibility(View.VISIBLE);
            amendPhone.setVisibility(View.VISIBLE);
            mOldNum.setText(amendPhoneNumPresenter.getPhone());
        }
        mNewNum = (EditText) findViewById(R.id.ed_amendphone_newnum);
        mCode = (EditText) findViewById(R.id.ed_amendphone_code);
        mBtnCode = (TextView) findViewById(R.id.amendphone_btn_code);
        mBtnCode.setOnClickListener(this);
        mBtnAmend = (TextView) findViewById(R.id.amendphone_btn_ok);
        mBtnAmend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.amendphone_btn_code) {
            // Requesting a code sends only the old and new numbers; the code field is read only
            // when confirming.
            amendPhoneNumPresenter.getVerificationCode(mOldNum.getText().toString().trim(), mNewNum.getText().toString().trim());
        } else if (v.getId() == R.id.amendphone_btn_ok) {
            amendPhoneNumPresenter.editPhoneNum(mOldNum.getText().toString().trim(), mNewNum.getText().toString().trim(), mCode.getText().toString().trim());
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }
    }

    private void toBack() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            // Finishes without setResult, so the caller gets no mobile extra, and false keeps the
            // key from the superclass.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void NoticeSuccess(KtAction action) {
        // The waiting dialog is dismissed before the presenter handles the reply, and the base
        // class then gets the action too.
        dismissDialog();
        amendPhoneNumPresenter.handleAction(action);
        super.NoticeSuccess(action);
    }

    /**
     * This and notifyDismissDialog do nothing here, so presenter requests to show or dismiss a
     * dialog have no effect in this activity.
     */
    @Override
    public void notifyShowDialog(String showText) {
    }
    @Override
    public void notifyDismissDialog() {
    }
    @Override
    public void notifyToast(String toast) {
        // A plain short Toast, while notifyShowToast goes through the base class showToast.
        Toast.makeText(AmendPhoneNumActivity.this, toast, Toast.LENGTH_SHORT).show();
    }
    /**
     * Does nothing, so a presenter request to go back leaves the screen open.
     */
    @Override
    public void notifyToBack() {
    }
    @Override
    public void notifyShowToast(String customShowText) {
        showToast(customShowText);
    }
    @Override
    public void notifySetResult() {
        Intent intent = new Intent();
        intent.putExtra("mobile", mNewNum.getText().toString().trim());
        // Result code 0 equals Activity.RESULT_CANCELED, so the caller must read the mobile extra
        // rather than test for RESULT_OK.
        setResult(0, intent);
        finish();
    }
    @Override
    public void notifyEditPhoneNumAction(String oldPhone, String newPhone, String deviceImei, String code) {
        // Each confirm builds a new action, with this activity as both context and second
        // argument, plus the IMEI supplied by the presenter.
        EditPhoneNumAction epn = new EditPhoneNumAction(AmendPhoneNumActivity.this, this, oldPhone, newPhone, deviceImei, code);
        epn.sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
    }
    @Override
    public void notifyEditPhoneVerificationCodeAction(String oldPhone, String newPhone, String deviceImei) {
        // The code request is built the same way, without a code.
        EditPhoneVerificationCodeAction editPhoneVerificationCodeAction = new EditPhoneVerificationCodeAction(AmendPhoneNumActivity.this, this, oldPhone, newPhone, deviceImei);
        editPhoneVerificationCodeAction.sendMessage(true, getString(com.teldalia.kt.R.string.tips_network_waiting));
    }
}
