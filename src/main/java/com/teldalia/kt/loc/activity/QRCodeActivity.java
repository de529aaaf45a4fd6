/*
 * Shows a QR code with its creation time and lets the user refresh or share it; a QRCodePresenter
 * does the work and pushes results back through the IQRCodeView callbacks. The intent's extras
 * seed the presenter only after the views are looked up, and the share button stays disabled until
 * the presenter calls updateRightImageView. The back key, activity results and the update button
 * are all handed to the presenter. While alive, the activity is registered in AppUtils.activityS
 * and reports page start and end to Umeng analytics.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IQRCodeView;
import com.teldalia.kt.loc.presenter.QRCodePresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class QRCodeActivity extends CustomTitleBarActivity implements View.OnClickListener, IQRCodeView {


    private ImageView mIv_QRCode;
    private TextView mTv_CreatedTime;
    private TextView mBtn_Update;
    private RelativeLayout mRL_EditCode;


    private QRCodePresenter qrCodePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodeview);
        qrCodePresenter = new QRCodePresenter(getApplicationContext(),this);
        findView();
        // Placed after findView so the update callbacks this may trigger find the QR image and
        // time views assigned.
        qrCodePresenter.loadFromBundle(getIntent().getExtras());
        setOnClickListener();
        // Added here and removed in onDestroy, so the shared list holds this activity only between
        // those two calls.
        AppUtils.activityS.add(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page "QR" is opened in onResume and closed in onPause, so each visible span is reported
        // as one pair.
        MobclickAgent.onPageStart("QR");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QR");
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        qrCodePresenter.onDestroy();
        qrCodePresenter = null;
        AppUtils.activityS.remove(this);
    }




    private void findView() {
        setTitle(getString(R.string.qrcode_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        // The share button is hidden on SDK or ODM builds and on the foreign version, shown
        // otherwise; its listener and icon are set either way.
        if (Utils.IS_SDK || Utils.isODM) {
            mRightImageView.setVisibility(View.GONE);
        } else {
            if (Utils.IS_FOREIGN_VERSION) {
                mRightImageView.setVisibility(View.GONE);
            } else {
                mRightImageView.setVisibility(View.VISIBLE);
            }
        }
        mRightImageView.setOnClickListener(this);
        mRightImageView.setImageResource(com.teldalia.kt.R.drawable.ic_share);
        // Stays disabled until the presenter calls updateRightImageView, so sharing cannot start
        // before the presenter signals it.
        mRightImageView.setEnabled(false);

        mIv_QRCode = (ImageView) findViewById(R.id.iv_show_qrcode);
        mTv_CreatedTime = (TextView) findViewById(R.id.qrcode_time);
        mBtn_Update = (TextView) findViewById(R.id.qrcode_update);

    }

    private void setOnClickListener() {
        mIv_QRCode.setOnClickListener(this);
        mBtn_Update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightButton) {
            // Share passes the activity itself, while the presenter was built with the application
            // context.
            qrCodePresenter.shareQRCode(this);
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        }else if (v.getId() == R.id.qrcode_update) {
            qrCodePresenter.requestBindCode();
        }
    }

    private void toBack(){
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded after the superclass call, and every request code reaches the
        // presenter.
        qrCodePresenter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Back the superclass is not called, so the framework's default back handling is
        // skipped and the presenter's onBackPressed decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            qrCodePresenter.onBackPressed();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void notifyShowDialog(String msg) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToast(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        toBack();
    }

    @Override
    public void updateRightImageView() {
        mRightImageView.setEnabled(true);
    }

    @Override
    public void updateIvQRCode(Bitmap bmp) {
        mIv_QRCode.setImageBitmap(bmp);
    }

    @Override
    public void updateTvCreatedTime(String createdTime) {
        mTv_CreatedTime.setText(createdTime);
    }

    @Override
    public void updateRLEditCode() {
        // mRL_EditCode is never looked up in findView, so it may be null here and is then skipped.
        if (mRL_EditCode != null) {
            mRL_EditCode.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateRightViewText(String str) {
        // The right text view is made visible here as well, because findView never shows it.
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(str);
    }


}
