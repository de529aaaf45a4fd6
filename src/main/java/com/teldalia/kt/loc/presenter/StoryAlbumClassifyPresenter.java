/*
 * Drives a paged list of story albums for one tag: it reads the title, tag and access token from
 * the launching intent, fetches pages over HTTP and pushes results to an IStoryAlbumClassifyView.
 * Network callbacks parse the JSON into the shared classifyBean field and post a message to
 * handler, whose handleMessage runs on the looper of the thread that built the presenter and is
 * where albums is filled. The firstLoad flag decides whether a response replaces the list or is
 * appended to it, so initFromIntent and loadAlbums must run before loadNextPage. Scroll callbacks
 * from the list decide when to show the "show more" control, and release detaches the view and
 * drops queued messages.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.StoryAlbumClassifyBean;
import com.teldalia.kt.loc.inf.IStoryAlbumClassifyView;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.OkHUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class StoryAlbumClassifyPresenter {
    private static final String TAG = "AlbumClassifyActivity";
    private IStoryAlbumClassifyView view;
    private Context context;
    private String title;
    private String tag;
    private String accessToken;
    /**
     * Message codes for handler: 1 means the parsed response is the first page, 2 means a later
     * page to append.
     */
    private final int firstPageWhat = 1;
    private final int nextPageWhat = 2;
    private List<StoryAlbumClassifyBean.AlbumsBean> albums;
    private StoryAlbumClassifyBean classifyBean;
    private int totalPage;
    /**
     * Page asked for by loadAlbums; it stays "1", while later page numbers come from currentPage.
     */
    private String page = "1";
    /**
     * True until the first response is parsed; release sets it back so that the next load starts
     * as a first page.
     */
    private boolean firstLoad = true;
    private int currentPage = 1;

    /**
     * First visible item index at the previous onScroll call, compared with the new one to tell
     * the scroll direction.
     */
    private int lastScrollPos = 0;

    private boolean isScrolling = false;

    /**
     * Set by onScroll when the last item is on screen during a touch scroll; read and cleared once
     * scrolling stops.
     */
    private boolean reachedEnd = false;

    public StoryAlbumClassifyPresenter(Context context, IStoryAlbumClassifyView view) {
        this.context = context;
        this.view = view;
    }

    public void initFromIntent(Intent intent) {
        title = intent.getStringExtra("title");
        tag = intent.getStringExtra("tag");
        accessToken = intent.getStringExtra("accessToken");

        view.updateTitle(title);
    }

    public void loadAlbums() {
        // The dialog is closed by the handler when the first page arrives, or by onError.
        view.notifyShowDialog(context.getString(R.string.is_loading));
        OkHUtils.getChildStoryClassify(context, tag, accessToken, page, new GetAlbumClassifyCallBack());
    }


    /**
     * Expects a page to have loaded, because the idle branch reads classifyBean and albums. When
     * scrolling stops at the end, the control is shown while fewer albums are held than the
     * server's total_count: 20 held of 45 shows it, while 45 of 45 hides it only when
     * totalItemCount is 0.
     */
    public void onScrollStateChanged(int scrollState, int totalItemCount) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isScrolling = true;
        }

        if (reachedEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            isScrolling = false;

            int lastAlubmSize = classifyBean.getTotal_count();

            if (albums.size() >= lastAlubmSize) {
                if (totalItemCount == 0) {
                    view.updateShowMoreGvVisible(View.GONE);
                }
            } else {
                view.updateShowMoreGvVisible(View.VISIBLE);
            }
            reachedEnd = false;
        }
    }

    /**
     * The end counts as reached when the last visible index meets the item count: first 12,
     * visible 8, total 20 gives 12 + 8 = 20. Moving back up away from the end cancels that and
     * hides the control when lastItemCount is 0. Nothing here runs unless a touch scroll has
     * started.
     */
    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount, int lastItemCount) {
        if (isScrolling) {
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                reachedEnd = true;
            }

            if (firstVisibleItem > lastScrollPos) {
                Log.d("dc", "上滑");
            }
            if (firstVisibleItem < lastScrollPos) {
                if ((firstVisibleItem + visibleItemCount != totalItemCount) && totalItemCount > 0) {
                    reachedEnd = false;

                    if (lastItemCount == 0) {
                        view.updateShowMoreGvVisible(View.GONE);
                    }
                }

                Log.d("dc", "下滑");
            }
            //记录刚才的位置
            if (firstVisibleItem != lastScrollPos) {
                lastScrollPos = firstVisibleItem;
            }
        }
    }

    public void onAlbumClick(int position) {
        String album_title = albums.get(position).getAlbum_title();
        // Titles longer than 10 characters keep their first 9 followed by "...", so a 12-character
        // title is shown as 9 characters and the ellipsis; a title of exactly 10 is left whole.
        if (album_title.length() > 10) {
            album_title = album_title.substring(0, 9) + "...";
        }
        view.notifyGo2StoryAlbumListActivity(album_title, accessToken,String.valueOf(albums.get(position).getId()));
    }

    public void goToSearch() {
        view.notifyGo2SearchActivity(accessToken);
    }

    public void loadNextPage() {
        // The counter moves before the request so that it names the page asked for; onError steps
        // it back, and the handler overwrites it with the server's current_page. No dialog is
        // shown for later pages.
        currentPage++;
        OkHUtils.getChildStoryClassify(context, tag, accessToken, String.valueOf(currentPage), new GetAlbumClassifyCallBack());
    }

    public void release() {
        // Drops queued page messages so none reach a detached view; firstLoad is reset so the next
        // response is treated as a first page.
        handler.removeCallbacksAndMessages(null);
        firstLoad = true;
        context = null;
        view = null;
    }

    public class GetAlbumClassifyCallBack extends StringCallback {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        @Override
        public void onError(Call call, Exception e) {
            Log.i(TAG, e.getMessage());
            // A failed next-page request gives its page number back so it is requested again.
            if (!firstLoad) {
                currentPage--;
            }
            if (view != null) {
                view.notifyDismissDialog();
            }
        }

        public void handleResponse(String response) {
            Log.i(TAG, response);
            try {
                Gson gson = new Gson();
                // Parsing happens on the callback thread, and the result is handed over through
                // the shared field that handler reads. A parse failure goes through onError, so a
                // failed next page also gets its page number back.
                classifyBean = gson.fromJson(response, StoryAlbumClassifyBean.class);
                if (firstLoad) {
                    handler.sendEmptyMessage(firstPageWhat);
                    // Cleared here, before the message is handled, so any later response is
                    // appended.
                    firstLoad = false;
                } else {
                    handler.sendEmptyMessage(nextPageWhat);
                }
            } catch (Exception e) {
                onError(null, e);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case firstPageWhat:
                    if (view != null) {
                        view.notifyDismissDialog();
                        // The first page replaces the list, and this same list object goes to the
                        // adapter, so later addAll calls change what it shows.
                        albums = classifyBean.getAlbums();
                        currentPage = classifyBean.getCurrent_page();
                        totalPage = classifyBean.getTotal_page();

                        view.notifyCreateAdapter(albums);
                    }
                    break;
                case nextPageWhat:
                    // Gson returns null for empty input; the page counter is then stepped back as
                    // it is on an error.
                    if (null == classifyBean) {
                        currentPage--;
                        break;
                    }
                    currentPage = classifyBean.getCurrent_page();
                    totalPage = classifyBean.getTotal_page();
                    List<StoryAlbumClassifyBean.AlbumsBean> albumsBeen = classifyBean.getAlbums();
                    // Appending needs albums from a first page.
                    albums.addAll(albumsBeen);
                    if (view != null) {
                        view.notifyAdapterDataChanged(albums);
                    }
                    break;
            }
        }
    };
}
