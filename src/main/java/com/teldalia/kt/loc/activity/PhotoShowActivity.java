/*
 * Displays one photo full screen in a zoomable PhotoView and lets the user delete it or pick
 * another action. PhotoShowPresenter reads the launching intent, supplies the title and the image
 * file, and carries out actions. The activity only renders results and closes itself, either
 * plainly or with a result carrying the item's position back to the record list.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IPhotoShowView;
import com.teldalia.kt.loc.presenter.PhotoShowPresenter;
import com.teldalia.kt.loc.widget.FunctionTypeDialog;
import com.teldalia.kt.res.ConfirmDialog;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/***
 * 查看照片
 */

public class PhotoShowActivity extends CustomTitleBarActivity implements View.OnClickListener, IPhotoShowView, FunctionTypeDialog.OnClickListener {

    private PhotoView mPhotoView;
    private PhotoShowPresenter photoShowPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_show);
        photoShowPresenter = new PhotoShowPresenter(getApplicationContext(), this);
        mPhotoView = (PhotoView) findViewById(R.id.photoshow);
        // findView asks the presenter for the title text, so it runs after readIntent.
        photoShowPresenter.readIntent(getIntent());
        findView();
    }

    private void findView() {
        this.setTitle(photoShowPresenter.getTitleText());
        rlCommenTitle.setBackgroundResource(com.teldalia.kt.R.color.black);
        ivTitleBtnRightTText.setVisibility(View.VISIBLE);
        // The right title text acts as a delete button, and its label is a fixed string rather
        // than a resource.
        ivTitleBtnRightTText.setText("删除");
        ivTitleBtnRightTText.setOnClickListener(this);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press opens the function dialog, whose choice arrives in onClick(int);
                // returning false reports the press as not consumed.
                new FunctionTypeDialog(PhotoShowActivity.this, PhotoShowActivity.this).show();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        } else if (viewId == R.id.ivTitleBtnRightTText) {
            ConfirmDialog d = new ConfirmDialog(PhotoShowActivity.this).createDialog(getString(R.string.text_record_del_hint),
                    getString(com.teldalia.kt.R.string.dialog_title), new ConfirmDialog.OnBttonClick() {

                        @Override
                        public void clickcan() {

                        }

                        @Override
                        public void clickOK() {
                            // Confirmed deletion goes through the same presenter call as a dialog
                            // choice of type 0.
                            photoShowPresenter.onFunctionClick(0);
                        }
                    });
            d.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoShowPresenter.release();
        photoShowPresenter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the page without setting a result, so the caller receives
            // RESULT_CANCELED.
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onClick(int type) {
        photoShowPresenter.onFunctionClick(type);
    }

    @Override
    public void updatePhotoView(File file) {
        // Glide decodes the file as a bitmap, scales it to fit inside the view and caches only the
        // source data on disk.
        Glide.with(this).load(file).asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mPhotoView);
    }

    @Override
    public void notifyToast(String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notify2Back() {
        finish();
    }

    @Override
    public void notify2BackByResult(int pointNum) {

        Intent intent = new Intent();
        intent.putExtra("position", pointNum);
        // Result code 1100 with the position extra reaches
        // PhotoRecordListActivity.onActivityResult, which forwards both to its presenter.
        this.setResult(1100, intent);
        //销毁当前页面
        finish();
    }
}
