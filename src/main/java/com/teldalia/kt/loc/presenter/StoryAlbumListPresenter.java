/*
 * Shows the tracks of one album in pages and sends the tracks the user ticks to the current
 * wearer's device. Album pages are fetched over HTTP, parsed into the shared albumBean field and
 * handed to handler, which keeps only tracks with a play_url_64, fills or extends tracks, and
 * tells the IStoryAlbumListView. Sending builds a JSON array from the ticked tracks and queues it
 * on SocketManager, and the outcome comes back as a broadcast that sendStatusReceiver turns into a
 * toast. The receiver is registered in the constructor and unregistered in release, so release
 * must be called once before the context goes away; initFromIntent sets the album id, token and
 * wearer that the other calls use.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.StoryAlbumChildListBean;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IStoryAlbumListView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.OkHUtils;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryAlbumListPresenter {
    private static final String TAG = "AlbumListActivity";
    private IStoryAlbumListView view;
    private Context context;
    private String title;
    private String accessToken;
    private String albumId;
    /**
     * Message codes for handler: 1 for the first page, 2 for a page to append.
     */
    private final int firstPageWhat = 1;
    private final int nextPageWhat = 2;
    private StoryAlbumChildListBean albumBean;
    /**
     * Last page number reported by the server; loadNextPage asks for the one after it.
     */
    private int currentPage = 1;
    private int totalPage;
    /**
     * Tracks given to the adapter, with entries lacking a play_url_64 left out; its indices match
     * the selection list passed to sendSelectedTracks.
     */
    private List<StoryAlbumChildListBean.TracksBean> tracks;
    private String page = "1";
    private boolean firstLoad = true;
    /**
     * Wearer that was current when initFromIntent ran; when it is null, sending does nothing and
     * the offline toast uses an empty name.
     */
    private Wearer wearer;

    public StoryAlbumListPresenter(Context context, IStoryAlbumListView view) {
        this.context = context;
        this.view = view;
        // Registered before initFromIntent, so a broadcast can arrive while wearer is still null.
        registerReceiver();
    }

    public void initFromIntent(Intent intent) {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        title = intent.getStringExtra("title");
        accessToken = intent.getStringExtra("accessToken");
        albumId = intent.getStringExtra("albumId");

        view.updateTitle(title);
    }

    public void checkNetworkAndLoad() {
        // With no network only a toast is shown and no request is made.
        if (!SocketUtils.hasNetwork(context)) {
            view.notifyToast(context.getString(R.string.err_network));
        } else {
            loadFirstPage();
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.sendstoryset");
        // Uses the context given to the constructor; release unregisters from that same context
        // before clearing it.
        context.registerReceiver(sendStatusReceiver, filter);
    }

    /**
     * Handles the "com.teldalia.kt.sendstoryset" broadcast. A status of "0" means success and clears
     * the selection. An offline status names the wearer. Any other status shows the message that
     * was sent.
     */
    BroadcastReceiver sendStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.teldalia.kt.sendstoryset")) {
                if (view != null) {
                    // The sending dialog opened by sendStorySetPkg closes on every reply, whatever
                    // its status.
                    view.notifyDismissDialog();
                }

                String status = intent.getStringExtra("status");
                String msg = intent.getStringExtra("msg");
                if ("0".equals(status)) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = context.getString(R.string.sending_success);
                    }

                    if (null != view) {
                        view.updateAdapterSelectList(false);
                        view.notifyToast(msg);
                    }

                } else if (Utils.isNotOnLine(status)) {
                    // The wearer's name fills the not_online format string, or an empty string
                    // when no wearer was found.
                    String notOnline = String.format(context.getString(R.string.not_online), wearer != null ? wearer.getWearerName() : "");
                    if (view != null) {
                        view.notifyToast(notOnline);
                    }
                } else {
                    if (null != view) {
                        view.notifyToast(msg);
                    }
                }

            }
        }
    };

    /**
     * statusList is read by index alongside tracks, so it may not be longer than tracks. Each true
     * entry becomes an object with n as the title, u as the play_url_64 and s as the download size
     * in text; for example [true, false, true] yields two objects, from tracks 0 and 2. A null
     * list does nothing.
     */
    public void sendSelectedTracks(List<Boolean> statusList) {
        if (!SocketUtils.hasNetwork(context)) {
            view.notifyToast(context.getString(R.string.err_network));
        } else {
            if (null != statusList) {
                JSONArray storySetList = new JSONArray();
                for (int i = 0; i < statusList.size(); i++) {
                    // statusList为false代表没有被选中
                    if (statusList.get(i).equals(true)) {
                        Log.i(TAG, "select position :" + i);
                        String trackTitle = tracks.get(i).getTrack_title();
                        String playUrl = tracks.get(i).getPlay_url_64();
                        String downloadSize = String.valueOf(tracks.get(i).getDownload_size());
                        JSONObject track = new JSONObject();
                        try {
                            track.put("n", trackTitle);
                            track.put("u", playUrl);
                            track.put("s", downloadSize);
                            storySetList.put(track);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                Log.i(TAG, storySetList.toString());
                sendStorySetPkg(storySetList);
            }
        }
    }

    public void loadNextPage() {
        // currentPage itself is not advanced here; it changes only when the handler reads
        // current_page from the reply. With currentPage 2 this asks for page "3", and no dialog is
        // shown.
        OkHUtils.getChildStoryList(context, accessToken, albumId, String.valueOf(currentPage + 1), new GetAlbumListCallBack());
    }

    private void sendStorySetPkg(JSONArray storySetList) {
        // Nothing ticked gives an error toast instead of a send.
        if (storySetList.length() == 0) {
            view.notifyToast(context.getString(R.string.send_error));
        } else {
            if (wearer != null) {
                // Queued under the wearer's IMEI; the dialog stays until the sendstoryset
                // broadcast arrives. Without a wearer nothing is sent and no dialog appears.
                SocketManager.addSendStorySetPkg(wearer.imei, storySetList);
                view.notifyShowDialog(context.getString(R.string.is_sending));
            }
        }
    }

    private void loadFirstPage() {
        view.notifyShowDialog(context.getString(R.string.is_loading));
        OkHUtils.getChildStoryList(context, accessToken, albumId, page, new GetAlbumListCallBack());
    }

    /**
     * Returns the same list object the adapter was given, not a copy.
     */
    public List<StoryAlbumChildListBean.TracksBean> getTracks() {
        return tracks;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        firstLoad = true;
        // Must run once, matching the constructor's registration; view and context are cleared
        // last, and the receiver and callbacks check view before they touch either.
        context.unregisterReceiver(sendStatusReceiver);
        context = null;
        view = null;
    }

    public class GetAlbumListCallBack extends StringCallback {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        @Override
        public void onError(Call call, Exception e) {
            Log.e(TAG, e.getMessage());
            // Checking view also covers context, because release clears both.
            if (view != null) {
                view.notifyDismissDialog();
                view.notifyToast(context.getString(R.string.err_network));
            }
        }

        public void handleResponse(String response) {
            Gson gson = new Gson();
            try {
                albumBean = gson.fromJson(response, StoryAlbumChildListBean.class);
                // The first response fills the list; firstLoad is cleared before the message is
                // handled, so every later response appends.
                if (firstLoad) {
                    handler.sendEmptyMessage(firstPageWhat);
                    firstLoad = false;
                } else {
                    handler.sendEmptyMessage(nextPageWhat);
                }

            } catch (Exception e) {
                e.getCause();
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
                    }
                    // Tracks without a 64 URL are dropped, because that URL is what
                    // sendSelectedTracks sends to the wearer.
                    if (null != albumBean) {
                        List<StoryAlbumChildListBean.TracksBean> tempTracks = new ArrayList<>();
                        for (StoryAlbumChildListBean.TracksBean tracksBean : albumBean.getTracks()) {
                            if(!TextUtils.isEmpty(tracksBean.getPlay_url_64())) {
                                tempTracks.add(tracksBean);
                            }
                        }
                        tracks = tempTracks;
                        //第一次啊就等于或者大于count
                        if (tracks.size() >= albumBean.getTotal_count()) {
                            if(view != null) {
                                view.notifyRemoveFooterView();
                            }
                        }
                        currentPage = albumBean.getCurrent_page();
                        totalPage = albumBean.getTotal_page();
                        if(view != null) {
                            view.notifyCreateAdapter(tracks);
                        }
                    }
                    break;
                case nextPageWhat:
                    // Gson returns null for an empty body; nothing is changed then.
                    if (null == albumBean) {
                        break;
                    }
                    currentPage = albumBean.getCurrent_page();
                    totalPage = albumBean.getTotal_page();
                    List<StoryAlbumChildListBean.TracksBean> tempTracks = new ArrayList<>();
                    for (StoryAlbumChildListBean.TracksBean tracksBean : albumBean.getTracks()) {
                        if(!TextUtils.isEmpty(tracksBean.getPlay_url_64())) {
                            tempTracks.add(tracksBean);
                        }
                    }
                    // Appending needs tracks from a first page.
                    tracks.addAll(tempTracks);
                    // 每次加载更多 刷新adapter
                    int nextPageSize = albumBean.getTracks().size();
                    if(tracks.size() >= albumBean.getTotal_count()) {
                        if(view != null) {
                            view.notifyRemoveFooterView();
                        }
                    }

                    if(view != null) {
                        view.notifyAdapterDataChanged(tracks,nextPageSize);
                    }
                    break;
            }
        }
    };
}
