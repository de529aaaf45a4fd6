/*
 * Shows one wearer's profile read-only. The presenter picks the wearer from the position extra and
 * then pushes the profile into the views through the update callbacks: name, sex, height, weight,
 * birthday, phone numbers, IMEI, battery level and photos. The title buttons open the edit page or
 * go back through the presenter. The QR code button calls the presenter's startChat, and the
 * delete button asks for confirmation before the presenter deletes the wearer. Navigation the
 * presenter chooses comes back as notifyIntent request codes. The activity sits in
 * AppUtils.activityS from onCreate until onDestroy.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IChildMessageView;
import com.teldalia.kt.loc.presenter.ChildMessagePresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.res.RoundBGRelativeLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 儿童信息
 */
public class ChildMessageActivity extends CustomTitleBarActivity implements View.OnClickListener, IChildMessageView, MyDialog.OnMyDialogListener {
    private TextView    mTextChildSex;
    private TextView    mTextBatteryNum;
    private RoundBGRelativeLayout mPhotoObject;
    private EditText    mTextChildName;
    private EditText    mTextChildHeight;
    private TextView    mTextChildBirthday;
    private EditText    mTextChildWeight;
    private EditText    mTextChildWatchNum;
    private EditText    mTextChildMobileNum;
    private EditText    mTextChildIMEI;
    private TextView    mTextGuardianName;
    private TextView    mBtnDelete;
    private TextView    mBtnQRCode;
    private ImageView   mPhotoGuardian;
    private RelativeLayout mRelationRl1;
    private TextView    mRelationNameEt;
    /**
     * This field is used only by notifyIntent request code 4; the other branches build local
     * intents.
     */
    private Intent      intent;

    /**
     * Delete confirmation dialog, rebuilt on each tap of the delete button; doOk and doCancel
     * close it.
     */
    private MyDialog    mDeleteObjectDialog;

    private ChildMessagePresenter childMessagePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_childmessage);
        childMessagePresenter = new ChildMessagePresenter(getApplicationContext(), ChildMessageActivity.this);
        findView();
        setOnClickListener();
        // Both extras are optional; without position or ISFROMGETMORE the presenter keeps whatever
        // index and delete behaviour it already had. They are set before refresh so that the data
        // loaded belongs to the chosen wearer.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("position")) {
                childMessagePresenter.setWearerIndex(bundle.getInt("position"));
            }
            if (bundle.containsKey("ISFROMGETMORE")) {
                childMessagePresenter.setFinishOnDelete(bundle.getBoolean("ISFROMGETMORE"));
            }
        }
        childMessagePresenter.refresh();
        // Added after setup and removed in onDestroy, keeping the shared list in step with live
        // instances.
        AppUtils.activityS.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking under the name O, paired with the end call in onPause.
        MobclickAgent.onPageStart("O");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("O");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any progress dialog left from a pending delete is closed before the presenter is
        // released and its reference cleared.
        dismissProgressDlg();
        childMessagePresenter.release();
        childMessagePresenter = null;
        AppUtils.activityS.remove(this);
    }

    private void findView() {
        setTitle(getString(R.string.objectmsg_title));
        // The left button goes back and the right button, given an edit icon, opens editing; both
        // are handled in onClick.
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        setRightButton(this);
        mRightImageView.setImageResource(R.drawable.btn_shebei__bianji_n);
        ((ImageView) findViewById(R.id.objectmsg_photo_add)).setVisibility(View.GONE);
        mPhotoObject = (RoundBGRelativeLayout) findViewById(R.id.objectmsg_photo);
        mTextChildName = (EditText) findViewById(R.id.objectmsg_name);
        mTextBatteryNum = (TextView) findViewById(R.id.objectmsg_battery_num);
        mTextBatteryNum.setVisibility(View.VISIBLE);
        mBtnQRCode = (TextView) findViewById(R.id.objectmsg_qrcode);
        mTextChildSex = (TextView) findViewById(R.id.objectmsg_gender);
        mTextChildHeight = (EditText) findViewById(R.id.objectmsg_height);
        mTextChildBirthday = (TextView) findViewById(R.id.objectmsg_birthday);
        mTextChildWeight = (EditText) findViewById(R.id.objectmsg_weight);
        mTextChildWatchNum = (EditText) findViewById(R.id.objectmsg_watchphone);
        mTextChildMobileNum = (EditText) findViewById(R.id.objectmsg_phone);
        mTextChildIMEI = (EditText) findViewById(R.id.objectmsg_imei);
        mTextGuardianName = (TextView) findViewById(R.id.objectmsg_relation);
        mBtnDelete = (TextView) findViewById(R.id.objectmsg_delete);
        mPhotoGuardian = (ImageView) findViewById(R.id.objectmsg_myphoto);
        mRelationRl1 = (RelativeLayout) findViewById(R.id.relation_rl1);
        mRelationNameEt = (EditText) findViewById(R.id.objectmsg_phone_relation_et);
        setEditText();

    }

    private void setEditText() {
        // Every text entry is disabled and stripped of its hint, so empty values show as blank
        // rather than as prompts; sex and birthday are plain TextViews and need no such step.
        mTextChildName.setEnabled(false);
        mTextChildName.setHint("");
        mTextChildHeight.setEnabled(false);
        mTextChildHeight.setHint("");
        mTextChildWeight.setEnabled(false);
        mTextChildWeight.setHint("");
        mTextChildWatchNum.setEnabled(false);
        mTextChildWatchNum.setHint("");
        mTextChildMobileNum.setEnabled(false);
        mTextChildMobileNum.setHint("");
        mTextChildIMEI.setEnabled(false);
        mTextChildIMEI.setHint("");
        mRelationNameEt.setEnabled(false);
    }

    private void setOnClickListener() {
        mBtnQRCode.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The right title button asks the presenter to open the edit page, and the QR code button
        // triggers the presenter's startChat.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightButton) {
            childMessagePresenter.openEditPage();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.objectmsg_qrcode) {
            childMessagePresenter.startChat();
        } else if (v.getId() == R.id.objectmsg_delete) {
            mDeleteObjectDialog = new MyDialog(this).createDialog(getString(com.teldalia.kt.R.string.dialog_title), getString(R.string.delete_objecthint));
            mDeleteObjectDialog.setMyDialogListener(this);
            mDeleteObjectDialog.show();
        }
    }

    private void toBack() {
        // The title bar back button lets the presenter choose between finishing and navigating,
        // whereas hardware back in onKeyDown simply finishes.
        childMessagePresenter.finishOrNavigate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doOk() {
        if (mDeleteObjectDialog != null && mDeleteObjectDialog.isShowing()) {
            mDeleteObjectDialog.dismiss();
        }
        showProgressDlg(getString(com.teldalia.kt.R.string.tips_network_waiting));
        childMessagePresenter.deleteWearer();
    }

    @Override
    public void doCancel() {
        if (mDeleteObjectDialog != null && mDeleteObjectDialog.isShowing()) {
            mDeleteObjectDialog.dismiss();
        }
    }

    @Override
    public void notifyFinish() {
        finish();
    }

    @Override
    public void updateTextSignal(boolean bSupportOD) {

    }

    @Override
    public void notifyShowDialog(String msg) {

    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String text) {
        // Presenter messages appear as short toasts.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyIntent(int requestCode, int index) {
        // Request code 1 opens ScanCodeAddActivity and code 2 opens LocationAMapActivity, each
        // followed by AppUtils.removeAllActivitys over the shared list. Code 3 returns RESULT_OK
        // (-1) to the caller with isDeleted set to true and finishes. Code 4 opens
        // HandAddChildActivity in edit mode for the given index and finishes. Any other code does
        // nothing.
        if (requestCode == 1) {
            Intent intent = new Intent(ChildMessageActivity.this, ScanCodeAddActivity.class);
            startActivity(intent);
            AppUtils.removeAllActivitys();
        } else if (requestCode == 2) {
            Intent intent = new Intent(ChildMessageActivity.this, LocationAMapActivity.class);
            startActivity(intent);
            AppUtils.removeAllActivitys();
        } else if (requestCode == 3) {
            Intent intent = new Intent();
            intent.putExtra("isDeleted", true);
            setResult(-1, intent);
            finish();
        } else if (requestCode == 4) {
            intent = new Intent(ChildMessageActivity.this, HandAddChildActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("isEdit", true);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void notifyIntent(String imeiChild) {
        // The child's IMEI is the only extra QRCodeActivity receives.
        Intent intent = new Intent(this, QRCodeActivity.class);
        intent.putExtra("imei", imeiChild);
        startActivity(intent);
    }

    @Override
    public void updateTextChildSex(String source) {
        mTextChildSex.setText(source);
    }

    @Override
    public void updateTextBattery(Drawable background, int source, String language) {
        // Only the numeric level is shown, so a source of 85 gives the text 85%; the drawable and
        // language arguments are not used here.
        mTextBatteryNum.setText(source + "%");
    }


    @Override
    public void updateTextSignal(Drawable background, String source) {

    }

    @Override
    public void updatePhotoObject(Bitmap photoBit) {
        // The photo goes in as the background of the rounded layout, either as a bitmap here or as
        // a resource below.
        mPhotoObject.setBGBitmap(photoBit);
    }

    @Override
    public void updatePhotoObject(int bgResId) {
        mPhotoObject.setBGResource(bgResId);

    }

    @Override
    public void updateTextChildName(String childName) {
        mTextChildName.setText(childName);
    }

    @Override
    public void updateTextChildHeight(String stature) {
        mTextChildHeight.setText(stature);
    }

    @Override
    public void updateTextChildBirthday(String birthday) {
        mTextChildBirthday.setText(birthday);
    }

    @Override
    public void updateTextChildWeight(String weight) {
        mTextChildWeight.setText(weight);
    }

    @Override
    public void updateTextChildWatchNum(String watchNum) {
        mTextChildWatchNum.setText(watchNum);
    }

    @Override
    public void updateTextChildMobileNum(String mobileNum) {
        mTextChildMobileNum.setText(mobileNum);
    }

    @Override
    public String updateTextChildIMEI(String imei) {
        mTextChildIMEI.setText(imei);
        // Returns the text as displayed, trimmed, so an IMEI passed as " 12345 " comes back as
        // "12345".
        return mTextChildIMEI.getText().toString().trim();
    }

    @Override
    public void updateClidePhotoGuardian(String photoUrl) {
        // Glide ties the load to this activity and shows the same default avatar both while
        // loading and when the URL fails.
        Glide.with(this).load(photoUrl).placeholder(com.teldalia.kt.R.drawable.icon_new_fn0).error(com.teldalia.kt.R.drawable.icon_new_fn0).into(mPhotoGuardian);
    }

    @Override
    public void updateSourcePhotoGuardian(int bgResId) {
        // Sets a bundled drawable directly, without going through Glide.
        mPhotoGuardian.setImageResource(bgResId);

    }

    @Override
    public void updateTextGuardianName(String name) {
        mTextGuardianName.setText(name);
    }
}
