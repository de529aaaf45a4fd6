/*
 * Browses photo-positioning pictures: the upper ImageView shows the selected picture and the
 * ListView lists the records. All decisions are left to PhotoLocBrowserPresenter, and the activity
 * only turns the presenter's notify/update calls into view changes. Control goes from onCreate
 * through initFromIntent and startLoading, then through list taps (selectPhoto), scrolling to the
 * end (loadNextPage) and the adapter's image callback (showDeleteConfirm). That last callback
 * opens a confirm dialog whose OK button calls deletePhoto. mAdapter exists only after the
 * presenter has called notifyCreateAdapter.
 */
package com.teldalia.kt.loc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.adapter.PhotoLocAdapter;
import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.inf.IPhotoLocBrowserView;
import com.teldalia.kt.loc.presenter.PhotoLocBrowserPresenter;
import com.teldalia.kt.res.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照定位照片浏览：上方显示选中的照片，下方列出该手表的拍照定位记录，可删除。
 */
public class PhotoLocBrowserActivity extends CustomTitleBarActivity implements View.OnClickListener, IPhotoLocBrowserView {

    private PhotoLocBrowserPresenter photoLocBrowserPresenter;
    private ImageView mPhotoView;
    private ListView mPhotoList;
    private PhotoLocAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_loc_browser);
        photoLocBrowserPresenter = new PhotoLocBrowserPresenter(getApplicationContext(), this);
        findView();
        // The presenter reads the intent before startLoading, so loading can use what the intent
        // carried.
        photoLocBrowserPresenter.initFromIntent(getIntent());
        photoLocBrowserPresenter.startLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // mAdapter stays null when notifyCreateAdapter was never called, hence the check
            // before the adapter's listener is cleared.
            mAdapter.clearListener();
        }
        photoLocBrowserPresenter.release();
        photoLocBrowserPresenter = null;
    }

    private void findView() {
        setTitle(getString(R.string.photo_loc));
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        mPhotoView = (ImageView) findViewById(R.id.photo_loc_pic);
        mPhotoList = (ListView) findViewById(R.id.photo_loc_list);
        mPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                photoLocBrowserPresenter.selectPhoto(position);
            }
        });
        mPhotoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到最后一项时加载下一页
                if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                    photoLocBrowserPresenter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            finish();
        }
    }

    @Override
    public void notifyShowDialog(String str) {
        showProgressDlg(str);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    @Override
    public void updatePhotoLocPicUI(int xHeight) {
        // xHeight is handed to setVisibility, so it must be a View visibility constant such as
        // View.VISIBLE or View.GONE.
        mPhotoView.setVisibility(xHeight);
    }

    @Override
    public void updatePhotoLocPic(File file) {
        // Glide is bound to this activity, so the load follows the activity's lifecycle.
        Glide.with(this).load(file).into(mPhotoView);
    }

    @Override
    public void updatePhotoLineUI(int xHeight) {
        mPhotoList.setVisibility(xHeight);
    }

    @Override
    public void notifyAdapterDataChanged(ArrayList<ChatBean> photos) {
        // Needs notifyCreateAdapter to have run first, since mAdapter is used without a null
        // check.
        mAdapter.setChats(photos);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyAdapterSelectPosition(int position) {
        mAdapter.setSelectedPosition(position);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyCreateAdapter(ArrayList<ChatBean> photos, String createTime) {
        // Every call builds a new adapter and replaces the list's adapter, so earlier selection
        // state is not kept.
        mAdapter = new PhotoLocAdapter(this, photos, createTime);
        mAdapter.setListener(new PhotoLocAdapter.IShowImageListener() {
            @Override
            public void showImage(int position) {
                // The adapter's showImage callback is used here to ask the presenter for a delete
                // confirmation of that row.
                photoLocBrowserPresenter.showDeleteConfirm(position);
            }
        });
        mPhotoList.setAdapter(mAdapter);
    }

    @Override
    public void notifyShowConfirmDialog(final int position) {
        // Cancel does nothing. OK deletes the position captured when the dialog was opened, even
        // if the list changed in the meantime.
        new ConfirmDialog(this).createDialog(getString(R.string.text_record_del_hint),
                getString(com.teldalia.kt.R.string.dialog_title), new ConfirmDialog.OnBttonClick() {
                    @Override
                    public void clickcan() {
                    }

                    @Override
                    public void clickOK() {
                        photoLocBrowserPresenter.deletePhoto(position);
                    }
                }).show();
    }
}
