/*
 * Runs a keyword search for story albums over HTTP and pages through the results for an
 * IStorySearchView. search() checks input and network, then requestAlbums() shows a loading dialog
 * and sends the query with a GetSearchAlbumCallBack. The callback parses the JSON into the shared
 * response field and posts a first-page or next-page message to the handler, which fills or
 * extends the album list and toggles the footer. firstLoad picks which message is posted, and
 * currentPage drives later requests made through onAlbumClick() on the footer position.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.SearchStoryBean;
import com.teldalia.kt.loc.inf.IStorySearchView;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.OkHUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class StorySearchPresenter {
    private Context context;
    private IStorySearchView view;
    private static final String TAG = "StorySearchActivity";
    /**
     * Latest parsed reply, written by the callback just before it posts a message and read by the
     * handler when that message runs.
     */
    private SearchStoryBean response;
    private String accessToken;
    private final int msgFirstPage = 1;
    private final int msgNextPage = 2;
    private List<SearchStoryBean.AlbumsBean> albums;
    private String pageNo = "1";
    private String keyword;
    /**
     * True until the first reply of a search is parsed, so that reply builds the list and every
     * later reply is appended to it.
     */
    private boolean firstLoad = true;
    /**
     * Page number of the last reply; loadNextPage() raises it before a request and onError()
     * lowers it again if that request fails.
     */
    private int currentPage;
    private int totalPage;


    public StorySearchPresenter(Context context, IStorySearchView view) {
        this.context = context;
        this.view=view;
    }


    public void loadAccessToken(Intent intent){
        accessToken = intent.getStringExtra("accessToken");
    }

    public void search(String key){
        this.keyword=key;
        // A null or empty keyword only gives a toast, and nothing is sent.
        if (keyword == null || keyword.isEmpty()) {
            view.notifyToast(context.getString(R.string.notify_null));
        } else {
            if (!SocketUtils.hasNetwork(context)) {
                view.notifyToast(context.getString(R.string.err_network));
            } else {
                // Reset so the reply to a fresh search replaces the list instead of being appended
                // to the previous one.
                firstLoad = true;
                requestAlbums(keyword, pageNo);
            }
        }
    }




    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the presenter; the HTTP callback posts here instead of touching the view itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgFirstPage:
                    try {
                        view.notifyDismissDialog();
                        albums = new ArrayList<>();
                        albums = response.getAlbums();
                        // An empty or missing album list shows the "no result" view and hides the
                        // list and footer.
                        if (albums == null || albums.size() == 0){
                            view.updateSearchNullVisible(View.VISIBLE);
                            view.updateSearchListVisible(View.GONE);
                            view.notifyRemoveFooterView();
                        }else {
                            view.updateSearchNullVisible(View.GONE);
                            view.updateSearchListVisible(View.VISIBLE);
                            // The footer is always removed first and added back only while fewer
                            // albums are held than total_count; for example 10 albums of a
                            // total_count of 25 keep the footer, 25 of 25 drop it.
                            if (albums.size() >= response.getTotal_count()) {
                                view.notifyRemoveFooterView();
                            } else {
                                view.notifyRemoveFooterView();
                                view.notifyAddFooterView();
                            }
                            currentPage = response.getCurrent_page();
                            totalPage = response.getTotal_page();
                            view.notifyCreateAdapter(albums);
                            break;
                        }
                    } catch (Exception e) {

                    }
                    break;
                case msgNextPage:
                    try {
                        view.notifyDismissDialog();
                        currentPage = response.getCurrent_page();
                        totalPage = response.getTotal_page();
                        // New albums are appended to the list the adapter already holds, and then
                        // the adapter is told the data changed.
                        albums.addAll(response.getAlbums());
                        if (albums.size() >= response.getTotal_count()) {
                            view.notifyRemoveFooterView();
                        } else {
                            view.notifyRemoveFooterView();
                            view.notifyAddFooterView();
                        }


                        view.notifyAdapterDataChanged(albums);
                    } catch (Exception e) {

                    }
                    break;

            }
        }
    };



    public class GetSearchAlbumCallBack extends StringCallback {

        @Override
        public void onResponse(Object response) {
            parseResponse((String) response);
        }

        @Override
        public void onError(Call call, Exception e) {
            Log.e(TAG, e.getMessage());
            // A failed next-page request gives its page number back so it is requested again.
            if (!firstLoad) {
                currentPage--;
            }
            if (view != null) {
                view.notifyDismissDialog();
            }
        }

        /**
         * Gson turns the JSON string into a SearchStoryBean, stored in the outer response field
         * before the handler message is sent so the handler reads this reply.
         */
        public void parseResponse(String response) {
            Log.e(TAG, response);
            Gson gson = new Gson();
            try {
                StorySearchPresenter.this.response = gson.fromJson(response, SearchStoryBean.class);
                if (!firstLoad) {
                    handler.sendEmptyMessage(msgNextPage);
                } else {
                    handler.sendEmptyMessage(msgFirstPage);
                    // Cleared only after the first-page message is queued, so the next reply of
                    // this search takes the next-page path.
                    firstLoad = false;
                }
            } catch (Exception e) {
                // A reply that cannot be parsed takes the error path, which dismisses the dialog
                // and gives back the page number.
                onError(null, e);
            }
        }

    }



    /**
     * Every request clears the list state in the view and shows the loading dialog; the callback
     * dismisses it on success or error.
     */
    private void requestAlbums(String key, String pageNO) {
        view.updateListUI();
        view.notifyShowDialog(context.getString(R.string.is_loading));
        OkHUtils.getSearchStoryAlbumList(context, accessToken, key, pageNO, new GetSearchAlbumCallBack());
    }

    private void openAlbum(int index) {
        String album_title = albums.get(index).getAlbum_title();
        String title = null;
        // Titles over 10 characters keep their first 9 plus "...": a 12-character title becomes 9
        // characters and "...", and one of exactly 10 is kept whole.
        if (album_title.length() > 10){
            String substring = album_title.substring(0, 9);
            title = substring+"...";
        }else{
            title = album_title;
        }

        view.notifyGo2StoryAlbumListActivity(title,accessToken,String.valueOf(albums.get(index).getId()));
    }

    private void loadNextPage() {
        // With current_page 1 from the last reply, this requests page "2".
        currentPage++;
        requestAlbums(keyword, String.valueOf(currentPage));
    }

    public void onAlbumClick(int position){
        // The position just past the list is the "load more" footer
        if (position == albums.size()){
            if (!SocketUtils.hasNetwork(context)) {
                view.notifyToast(context.getString(R.string.err_network));
                return;
            }
            loadNextPage();
        }else{
            if (!SocketUtils.hasNetwork(context)) {
                view.notifyToast(context.getString(R.string.err_network));
                return;
            }
            openAlbum(position);
        }

    }


    public void  release(){
        // Pending messages are dropped so the handler does not use the view after it is set to
        // null below.
        handler.removeCallbacksAndMessages(null);
        pageNo = "1";
        context=null;
        view=null;
    }
}
