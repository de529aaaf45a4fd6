/*
 * Shows a camera preview screen with a fixed crop frame and an endlessly sliding scan line, and
 * hands the scanning work to a ScanCodeAddPresenter created in onCreate. The presenter gets the
 * preview SurfaceHolder in onResume and onPause. It calls back through the IScanCodeAddView
 * methods to read the crop frame's size and window position, show toasts and dialogs, start
 * activities and set results. The dialog from notifyShowMyDialog reports back through doOk and
 * doCancel. The presenter is released and nulled in onDestroy, so nothing may call into it after
 * that.
 */
package com.teldalia.kt.loc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IScanCodeAddView;
import com.teldalia.kt.loc.presenter.ScanCodeAddPresenter;
import com.teldalia.kt.res.AppUtils;
import com.teldalia.kt.res.MyDialog;
import com.teldalia.kt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class ScanCodeAddActivity extends CustomTitleBarActivity implements View.OnClickListener, IScanCodeAddView, MyDialog.OnMyDialogListener {

    private RelativeLayout scanCropView;
    private SurfaceView scanPreview;
    private RelativeLayout scanContainer;
    private ImageView scanLine;
    private ImageView mBtn_Photo;
    private MyDialog mEditMessageDialog;
    /**
     * Shared by doOk, doCancel and notifyGo2HandAddChildActivity; each builds a fresh Intent here
     * before starting the next screen.
     */
    private Intent intent;

    private ScanCodeAddPresenter scanCodeAddPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scancode_add);
        WindowManager manager = getWindowManager();
        // The presenter must exist before findView and before onResume, which passes it the
        // preview holder.
        scanCodeAddPresenter = new ScanCodeAddPresenter(getApplicationContext(), this, this);
        scanCodeAddPresenter.initDisplay(manager);
        findView();
        setOnClickListener();
        // Registered here and removed again in onDestroy, so the activityS list only holds the
        // activity while it is alive.
        AppUtils.activityS.add(this);
    }

    /**
     * 组件初始化
     */
    private void findView() {
        setTitle("" + getResources().getString(R.string.add_qrcode_title));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setText(getString(R.string.add_child_hand));
        rightViewText.setOnClickListener(this);

        mBtn_Photo = findViewById(R.id.capture_ecode_image);
        scanPreview = findViewById(R.id.capture_preview);
        scanPreview.setKeepScreenOn(true);
        scanPreview.setFocusable(true);

        scanContainer = findViewById(R.id.capture_container);
        scanCropView = findViewById(R.id.capture_crop_view);
        scanLine = findViewById(R.id.capture_scan_line);
        // The line moves from its own top to 0.9 of the parent's height, lasts 4500 ms and
        // restarts from the top; a repeat count of -1 is Animation.INFINITE.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(4500);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }

    private void setOnClickListener() {
        mBtn_Photo.setOnClickListener(this);

    }

    @Override
    public void doOk() {
        // The dialog is only dismissed while the activity is not already finishing and the dialog
        // is still showing.
        if (!isFinishing()) {
            if (mEditMessageDialog != null && mEditMessageDialog.isShowing()) {
                mEditMessageDialog.dismiss();
            }
        }
        intent = new Intent(this, HandAddChildActivity.class);
        // The index points at the last wearer; for example, with 3 wearers it is 2.
        intent.putExtra("index", LoveSdk.getLoveSdk().trackerData.mWearers.size() - 1);
        intent.putExtra("isEdit", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void doCancel() {
        if (!isFinishing()) {
            if (mEditMessageDialog != null && mEditMessageDialog.isShowing()) {
                mEditMessageDialog.dismiss();
            }
        }
        // Only when Utils.IS_SDK is true does cancel open LocationAMapActivity and call
        // AppUtils.removeAllActivitys; otherwise it just finishes.
        if (Utils.IS_SDK) {
            intent = new Intent(this, LocationAMapActivity.class);
            startActivity(intent);
            AppUtils.removeAllActivitys();
        }
        // The flag is set on both paths, before this activity finishes.
        LoveSdk.getLoveSdk().alertEnabledFlag = true;
        finish();
    }

    @SuppressLint({"InlinedApi", "ShowToast"})
    @Override
    public void onClick(View v) {
        // The title-bar ids come from com.teldalia.kt.R, while the photo button id comes from this
        // module's R.
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            scanCodeAddPresenter.openHandAddActivity();
        } else if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            toBack();
        } else if (v.getId() == R.id.capture_ecode_image) {
            scanCodeAddPresenter.openImageChooser();
        }
    }

    private void toBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Returning false after finish() means super.onKeyDown is never called for the back
            // key.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results never reach the presenter.
        if (resultCode == RESULT_OK) {
            scanCodeAddPresenter.onActivityResult(requestCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("T");
        MobclickAgent.onResume(this);
        scanCodeAddPresenter.onResume(scanPreview.getHolder());
    }

    @Override
    protected void onPause() {
        // The presenter gets the holder before super.onPause runs, mirroring onResume, which hands
        // it over after super.onResume.
        scanCodeAddPresenter.onPause(scanPreview.getHolder());
        super.onPause();
        MobclickAgent.onPageEnd("T");
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanCodeAddPresenter.release();
        // After this, any presenter callback such as notifyIsFinish would hit a null reference.
        scanCodeAddPresenter = null;
        AppUtils.activityS.remove(this);
    }

    @Override
    public void notifyShowDialog(String content) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyShowMyDialog() {
        mEditMessageDialog = new MyDialog(this).createDialog(ScanCodeAddActivity.this.getString(com.teldalia.kt.R.string.dialog_title), ScanCodeAddActivity.this.getString(R.string.add_code_success_hint));
        mEditMessageDialog.setMyDialogListener(this);
        mEditMessageDialog.show();
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    @Override
    public void notifySetResult(int resultCode, Intent data) {
        // Sets the result and also closes the screen, whereas the single-argument overload below
        // only records RESULT_OK and leaves the activity open.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void notifySetResult(Intent data) {
        setResult(RESULT_OK, data);
    }

    @Override
    public void notifyGo2HandAddChildActivity() {
        intent = new Intent(this, HandAddChildActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void notifyIsFinish(AlertDialog.Builder builder) {
        // The builder is only shown while the activity is not finishing, so no dialog is attached
        // to a window that is going away.
        if (!isFinishing()) {
            scanCodeAddPresenter.showDialog(builder);
        }
    }

    @Override
    public int[] scanCropViewInfo() {
        // Returns {width, height}; both are 0 until the view has been laid out.
        return new int[]{scanCropView.getWidth(), scanCropView.getHeight()};
    }

    @Override
    public int[] scanContainerInfo() {
        return new int[]{scanContainer.getWidth(), scanContainer.getHeight()};
    }

    @Override
    public int[] notifyLocationInWindow(int[] location) {
        // getLocationInWindow writes x into location[0] and y into location[1] of the caller's
        // array, and that same array is returned.
        scanCropView.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        return location;
    }

    @Override
    public void notifyStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

}
