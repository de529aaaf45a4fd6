/*
 * Pages ChatBean rows returned by getPagedVoiceType6 for the imei and accountName read in
 * initFromIntent, and shows their pictures in a browser. A PageLoadThread reads one page of rows
 * and hands it to the handler. On its thread, the handler appends the page to photos, and either
 * builds the adapter (first page) or refreshes it (later pages). selectPhoto, showDeleteConfirm
 * and deletePhoto keep selectedPosition and the large picture in step with the list.
 * initFromIntent must run before loading, because it creates photos.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.inf.IPhotoLocBrowserView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import java.util.ArrayList;

public class PhotoLocBrowserPresenter {

    private IPhotoLocBrowserView view;
    private String imei;
    private Context context;
    private String accountName;

    public PhotoLocBrowserPresenter(Context context, IPhotoLocBrowserView view) {
        this.context = context;
        this.view = view;
    }

    public void initFromIntent(Intent intent) {
        photos = new ArrayList<>();
        //从上级读取imei
        imei = intent.getStringExtra("imei");
        //从SharedPreferences中获取当前的accountName
        accountName = Utils.getStringSharedPreferences(context, "key_nameex", SocketManager.loginMethod);
    }

    /**
     * Set by each page load; an empty page stops loadNextPage from advancing pageIndex.
     */
    private boolean noMoreData = false;
    private PageLoadThread loadThread = null;
    private int pageSize = 10;
    private int pageIndex = 0;
    private ArrayList<ChatBean> photos;
    private static final int GET_NEXT_PAGE_INFO = 1;
    private static final int INIT_GET_INFO = 2;
    private static final int DELETE_PIC_ITEM = 3;
    private static final int CHANGE_CURRENT_IMAGE = 4;

    public void startLoading() {
        // Starts only the first page, at pageIndex 0; later pages go through loadNextPage.
        if (loadThread == null) {
            loadThread = new PageLoadThread();
            loadThread.start();
        }
    }

    public void selectPhoto(int position) {
        this.selectedPosition = position;
        view.notifyAdapterSelectPosition(selectedPosition);
        // position must be a valid index, since photos.get runs before the size check below.
        view.updatePhotoLocPic(photos.get(position).getPicFile(imei));

        if (position < photos.size()) {
            LoveAroundDataBase.getInstance(context).markVoicePlayed(accountName, imei, photos.get(position).getId() + "", null);
        }
    }

    private boolean firstLoad = true;

    class PageLoadThread extends Thread {
        @Override
        public void run() {
            // Gives the offset and count. For example, pageIndex 2 with pageSize 10 gives {20,
            // 10}.
            int[] limit = new int[]{pageIndex * pageSize, pageSize};
            ArrayList<ChatBean> noticeList = LoveAroundDataBase.getInstance(context).getPagedVoiceType6(accountName, imei, limit);
            if (noticeList.size() == 0) {
                noMoreData = true;
            } else {
                noMoreData = false;
            }
            // The page is handed to the handler, which appends it to photos on the main thread.
            if (firstLoad) {
                //记录初次加载
                handler.obtainMessage(INIT_GET_INFO, noticeList).sendToTarget();
                firstLoad = false;
            } else {
                handler.obtainMessage(GET_NEXT_PAGE_INFO, noticeList).sendToTarget();
            }
        }
    }

    public void loadNextPage() {
        // A page that is still loading is allowed to finish before the next one starts.
        if (loadThread != null && loadThread.isAlive()) {
            return;
        }
        // By here the old thread has finished, so dropping it lets a new thread be started.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        // A short but non-empty page still allows another request; only an empty page stops
        // paging.
        if (!noMoreData) {
            pageIndex++;
            loadThread = new PageLoadThread();
            loadThread.start();
        }
    }

    public void showDeleteConfirm(int position) {
        this.selectedPosition = position;
        view.notifyAdapterSelectPosition(selectedPosition);
        view.updatePhotoLocPic(photos.get(position).getPicFile(imei));
        view.notifyShowConfirmDialog(position);
    }

    /**
     * After removal, a remaining row at the same index is shown. If the list is now empty, the
     * line and picture are hidden. If the last row was deleted, the one before it is selected. For
     * example, deleting index 2 of 3 leaves size 2, so index 1 is selected.
     */
    public void deletePhoto(int position) {
        if (photos == null || photos.size() < 1) {
            return;
        } else {
            LoveAroundDataBase.getInstance(context).deleteType6ByTime(accountName, imei, String.valueOf(photos.get(position).getTime()));
            photos.remove(position);
            view.notifyAdapterDataChanged(photos);
            if (position <= photos.size() - 1) {
                view.updatePhotoLocPic(photos.get(position).getPicFile(imei));
            } else if (photos.size() == 0) {
                handler.sendEmptyMessage(DELETE_PIC_ITEM);
            } else if (position > photos.size() - 1) {
                selectedPosition = position - 1;
                view.notifyAdapterSelectPosition(selectedPosition);
                view.updatePhotoLocPic(photos.get(position - 1).getPicFile(imei));
            }
        }
    }

    private int selectedPosition = 0;
    /**
     * Ignores messages once release has cleared view. A message with a page object is appended
     * before the switch, so both page messages add their rows; DELETE_PIC_ITEM carries no object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (view == null) {
                return;
            }
            if (msg.obj != null) {
                photos.addAll((ArrayList<ChatBean>) msg.obj);
            }
            switch (msg.what) {
                case GET_NEXT_PAGE_INFO:
                    view.notifyAdapterDataChanged(photos);
                    break;
                case INIT_GET_INFO:
                    // An empty first page creates no adapter. Otherwise the first row is shown and
                    // marked in the database, as selectPhoto does for later choices.
                    if (photos.size() != 0) {
                        view.updatePhotoLineUI(View.VISIBLE);
                        view.notifyCreateAdapter(photos, imei);
                        if (photos.get(0).getPicFile(imei) != null) {
                            view.updatePhotoLocPicUI(View.VISIBLE);
                            view.updatePhotoLocPic(photos.get(0).getPicFile(imei));
                        } else {
                            view.updatePhotoLocPicUI(View.INVISIBLE);
                        }
                        LoveAroundDataBase.getInstance(context).markVoicePlayed(accountName, imei, photos.get(0).getId() + "", null);
                    }
                    break;
                case DELETE_PIC_ITEM:
                    view.updatePhotoLineUI(View.GONE);
                    view.updatePhotoLocPicUI(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes queued messages, so no page is appended after the view is gone. It also resets
     * firstLoad, so a later first page takes the INIT_GET_INFO path again.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        selectedPosition = 0;
        firstLoad = true;
        context = null;
        view = null;
    }

}
