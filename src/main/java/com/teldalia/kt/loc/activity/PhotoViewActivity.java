/*
 * Shows a single image file in a zoomable PhotoView, reports page visits and time to Umeng
 * analytics, and offers extra actions on long press. PhotoViewPresenter reads the launch extras,
 * loads the file and handles the chosen action. It answers through updatePhotoView, notifyToast
 * and the two close methods, one of which returns an id with RESULT_OK.
 */
package com.teldalia.kt.loc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IPhotoView;
import com.teldalia.kt.loc.presenter.PhotoViewPresenter;
import com.teldalia.kt.loc.widget.FunctionTypeDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片查看界面
 */
public class PhotoViewActivity extends CustomTitleBarActivity implements IPhotoView, FunctionTypeDialog.OnClickListener {

    private PhotoView mPhotoView;
    private PhotoViewPresenter photoViewPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        photoViewPresenter = new PhotoViewPresenter(getApplicationContext(), this);
        mPhotoView = (PhotoView) findViewById(R.id.photoview);
        // The extras bundle is handed to the presenter before findView sets the title and the
        // long-press listener.
        photoViewPresenter.readExtras(getIntent().getExtras());
        findView();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Page start and end are paired in onResume and onPause under the same name, so each
        // visible stretch counts as one visit.
        MobclickAgent.onPageStart("PV"); //统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("PV");
        MobclickAgent.onPause(this);
    }

    private void findView() {

        //初始化标题
        setTitle(R.string.text_photoview_title);
        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Same long-press flow as the photo show page: the user's choice comes back
                // through onClick(int) to the presenter.
                new FunctionTypeDialog(PhotoViewActivity.this, PhotoViewActivity.this).show();
                return false;
            }
        });

        mLeftImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int vid = v.getId();
        // Only the left title button is handled; it closes the page without a result.
        if (vid == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoViewPresenter.release();
        photoViewPresenter = null;
    }

    @Override
    public void onClick(int type) {
        photoViewPresenter.onFunctionClick(type);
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
    public void notify2BackByResult(int id) {

        Intent intent = new Intent();
        intent.putExtra("id", id);
        // The id extra is returned with RESULT_OK to whichever activity started this one for a
        // result.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void updatePhotoView(File file) {
        // Unlike PhotoShowActivity, this page uses Glide's default decoding and caching.
        Glide.with(this).load(file).into(mPhotoView);
    }

}
