/*
 * Shows a paged list of picture-message records in one of two modes: a ListView backed by
 * PhotoRecordPublicAdapter for the record list, or a GridView backed by PhotoVideoAdapter for the
 * picture and video lists. The activity is a passive view for PhotoRecordListPresenter. It
 * forwards intent data, scroll-to-end, item clicks, title-bar clicks, the back key and returned
 * results to the presenter. The presenter calls back through the IPhotoRecordListView methods to
 * set the title, create or refresh adapters, open a viewer or finish. Which widget is visible is
 * the shared state that later adapter calls use to pick their adapter, so the visibility set by
 * updateTitle must match the adapter built by notifyCreateAdapter.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.adapter.PhotoRecordPublicAdapter;
import com.teldalia.kt.adapter.PhotoVideoAdapter;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.inf.IPhotoRecordListView;
import com.teldalia.kt.loc.presenter.PhotoRecordListPresenter;
import com.teldalia.kt.res.ConfirmDialog;

import java.util.ArrayList;

/***
 *   照片视频（图片消息）记录列表页
 * */
public class PhotoRecordListActivity extends CustomTitleBarActivity implements View.OnClickListener, PhotoRecordPublicAdapter.IUpdateViewListener, PhotoVideoAdapter.IUpdateViewListener, IPhotoRecordListView {

    /**
     * Created in onCreate and cleared in onDestroy; every user action on this page, from scrolling
     * and clicks to the back key and dialog confirmations, is routed through it.
     */
    private PhotoRecordListPresenter photoRecordListPresenter;

    /**
     * Adapter for the ListView record mode; it stays null until notifyCreateAdapter receives the
     * record-list title.
     */
    private PhotoRecordPublicAdapter mAdapter;

    /**
     * Adapter for the GridView picture and video modes, created by notifyCreateAdapter for any
     * title other than the record-list title.
     */
    private PhotoVideoAdapter mAdapter1;
    private ListView mPhotoRecord_list;
    private GridView gv_list;

    /**
     * Display size in pixels, written by getScreenWidthAndWidth each time an adapter is created;
     * zero before that.
     */
    private int SCREEN_WIDTH;
    private int SCREEN_HEIGHT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_record_list);
        photoRecordListPresenter = new PhotoRecordListPresenter(getApplicationContext(), PhotoRecordListActivity.this.getClass().getName(), this);
        // Views are bound before the presenter reads the intent and starts loading, because the
        // view callbacks below dereference mPhotoRecord_list and gv_list.
        findView();
        photoRecordListPresenter.readIntent(this.getIntent());
        photoRecordListPresenter.startLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoRecordListPresenter.onDestroy();
        photoRecordListPresenter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handed to the presenter and super is skipped, so the default back handling
            // does not close the page here; closing is left to the presenter, for example through
            // notifySetResult.
            photoRecordListPresenter.finishWithResult();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void findView() {

        // The grid is the widget used for the picture and video modes.
        gv_list = (GridView) findViewById(R.id.gv_list);
        gv_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 如果停止滚动，并且滚动到最后一项
                if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                    // The next page is requested once scrolling stops with the last item visible:
                    // with 20 items, last visible position 19 equals getCount() - 1 = 19, so the
                    // load fires, while a fling that is still moving does not.
                    photoRecordListPresenter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The adapter position is passed unchanged to the presenter; the viewers it can
                // open are started by notifyGo2PhotoShowActivity and notifyGo2VideoShowActivity
                // below.
                photoRecordListPresenter.openItem(position);
            }
        });

        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        // The right title text is set to R.string.empty but stays visible and clickable; onClick
        // maps it to confirmDelete.
        this.rightViewText.setText(R.string.empty);
        rightViewText.setVisibility(View.VISIBLE);
        rightViewText.setOnClickListener(this);
        // The record-mode ListView uses the same paging and click rules as the grid, so both modes
        // drive the presenter the same way.
        mPhotoRecord_list = (ListView) findViewById(R.id.photoRecord_list);
        mPhotoRecord_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 如果停止滚动，并且滚动到最后一项
                if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                    photoRecordListPresenter.loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mPhotoRecord_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                photoRecordListPresenter.openItem(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result code and data are forwarded, and the request code is dropped; both
        // viewers are started with the same code 100 in any case. PhotoShowActivity, for instance,
        // returns 1100 with a position extra from notify2BackByResult.
        photoRecordListPresenter.onActivityResult(resultCode, data);
    }

    /**
     * 列表项删除请求回调 位置和类型
     */
    @Override
    public void updateView(final int position, final String type) {

        // Deleting one row is requested only after the user confirms, and cancel does nothing.
        // position and type are final so the anonymous button handler can capture them.
        ConfirmDialog d = new ConfirmDialog(PhotoRecordListActivity.this).createDialog(
                getString(R.string.text_record_del_hint),
                getString(com.teldalia.kt.R.string.dialog_title), new ConfirmDialog.OnBttonClick() {

                    @Override
                    public void clickcan() {

                    }

                    @Override
                    public void clickOK() {
                        photoRecordListPresenter.deleteItem(position,type);
                    }
                });

        d.show();
    }

    @Override
    public void updateTitle(String titleName) {

        // The mode is chosen by comparing the title with string resources. The record-list title
        // shows the ListView, and the picture or video title shows the GridView. Any other title
        // leaves visibility unchanged while still being set as the title.
        if (titleName.equals(getString(com.teldalia.kt.R.string.function_record_list))) {
            mPhotoRecord_list.setVisibility(View.VISIBLE);
            gv_list.setVisibility(View.GONE);
        } else if (titleName.equals(getString(com.teldalia.kt.R.string.function_pic_list))) {
            mPhotoRecord_list.setVisibility(View.GONE);
            gv_list.setVisibility(View.VISIBLE);
        } else if (titleName.equals(getString(com.teldalia.kt.R.string.function_video_list))) {
            mPhotoRecord_list.setVisibility(View.GONE);
            gv_list.setVisibility(View.VISIBLE);
        }

        this.setTitle(titleName);
    }

    @Override
    public void notifySetResult(int returnData) {

        // The presenter's value becomes the result code, with no data Intent, and the page closes.
        this.setResult(returnData);
        this.finish();
    }

    @Override
    public void notifyToast(String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyShowConfirmDialog(String msg) {

        ConfirmDialog d = new ConfirmDialog(PhotoRecordListActivity.this).createDialog(
                msg,
                getString(com.teldalia.kt.R.string.dialog_title), new ConfirmDialog.OnBttonClick() {

                    @Override
                    public void clickcan() {
                    }

                    @Override
                    public void clickOK() {
                        // Confirming here clears all records through the presenter, unlike
                        // updateView, which deletes one item.
                        photoRecordListPresenter.deleteAll();
                    }
                });

        d.show();
    }

    @Override
    public void notifyGo2PhotoShowActivity(ChatBean chatBean, int position) {

        // Started for a result with request code 100; the outcome comes back through
        // onActivityResult to the presenter.
        Intent intent = new Intent(PhotoRecordListActivity.this, PhotoShowActivity.class);
        intent.putExtra("chatbean", chatBean);
        intent.putExtra("position", position);
        startActivityForResult(intent, 100);
    }

    @Override
    public void notifyGo2VideoShowActivity(ChatBean chatBean, int position) {

        // Same extras and request code as the photo viewer, so the two cannot be told apart by
        // request code when they return.
        Intent intent = new Intent(PhotoRecordListActivity.this, VideoShowActivity.class);
        intent.putExtra("chatbean", chatBean);
        intent.putExtra("position", position);
        startActivityForResult(intent, 100);
    }

    @Override
    public void notifyAdapterDataChanged(ArrayList<ChatBean> msgs) {

        // The visible widget decides the target: a gone ListView means grid mode and mAdapter1,
        // otherwise mAdapter. The adapter for that mode must already exist from
        // notifyCreateAdapter.
        if (mPhotoRecord_list.getVisibility() == View.GONE) {
            mAdapter1.setChatBeans(msgs);
            mAdapter1.notifyDataSetChanged();
        } else {
            mAdapter.setChatBeans(msgs);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyAdapterFresh() {

        // Same choice of adapter as notifyAdapterDataChanged but without new data; it only redraws
        // the current adapter's items.
        if (mPhotoRecord_list.getVisibility() == View.VISIBLE) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter1.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyCreateAdapter(ArrayList<ChatBean> msgs, String titleName, String userId) {

        // Only the record-list title builds the list adapter; every other title, picture and video
        // included, builds the grid adapter.
        if (titleName.equals(getString(com.teldalia.kt.R.string.function_record_list))) {
            mAdapter = new PhotoRecordPublicAdapter(PhotoRecordListActivity.this, msgs, titleName, userId);
            // getScreenWidthAndWidth must run before SCREEN_HEIGHT is read, since it refreshes
            // both fields. On a 1080 x 1920 display this passes setSize(1080, 1920).
            int width = getScreenWidthAndWidth();
            mAdapter.setSize(width, SCREEN_HEIGHT);
            // Registering this activity lets the adapter send delete requests back here, where a
            // confirm dialog guards them.
            mAdapter.setUpdateListener(PhotoRecordListActivity.this);
            mPhotoRecord_list.setAdapter(mAdapter);
        } else {
            mAdapter1 = new PhotoVideoAdapter(PhotoRecordListActivity.this, msgs, titleName, userId);
            int width = getScreenWidthAndWidth();
            mAdapter1.setSize(width, SCREEN_HEIGHT);
            mAdapter1.setUpdateListener(PhotoRecordListActivity.this);
            gv_list.setAdapter(mAdapter1);
        }

    }

    public int getScreenWidthAndWidth() {

        // Reads the default display's current pixel size, which follows orientation, caches it in
        // both fields and returns the width; despite the name, only the width is returned.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        return SCREEN_WIDTH;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The right title text asks the presenter to confirm deleting, while the left title button
        // calls release on the presenter rather than finishing the page directly.
        if (viewId == com.teldalia.kt.R.id.ivTitleBtnRightText) {
            photoRecordListPresenter.confirmDelete();
        } else if (viewId == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            photoRecordListPresenter.release();
        }
    }

    /***
     * 来自GridView的删除请求回调 位置和类型
     * */
    @Override
    public void updatePVView(final int position, final String type) {

        // Same confirm-then-delete flow as updateView, for requests raised by the grid adapter.
        ConfirmDialog d = new ConfirmDialog(PhotoRecordListActivity.this).createDialog(
                getString(R.string.text_record_del_hint),
                getString(com.teldalia.kt.R.string.dialog_title), new ConfirmDialog.OnBttonClick() {
                    @Override
                    public void clickcan() {

                    }

                    @Override
                    public void clickOK() {
                        photoRecordListPresenter.deleteItem(position, type);
                    }
                });

        d.show();
    }
}
