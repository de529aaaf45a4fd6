package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.MusicPushData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.response.MusicPushListResp;
import com.teldalia.kt.loc.data.response.MusicPushResp;
import com.teldalia.kt.loc.inf.IMusicPushView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 每日推送音乐：按推送列表给出的 "url" 和 "id" 取音乐详情，可试听，并像故事一样下发给手表
 * （M_DOWN_RESOURCE）。没有传入时取手表最新一条推送（Q_PUSH_MUSIC）。Play states passed to the view:
 * 1 playing, 2 paused, 3 resumed, 4 stopped.
 */
public class MusicPushPresenter {

    private static final String TAG = "MusicPushPresenter";

    private Context context;
    private IMusicPushView view;
    private Wearer wearer;
    private MusicPushData music;
    private MediaPlayer mediaPlayer;

    public MusicPushPresenter(Context context, IMusicPushView view) {
        this.context = context;
        this.view = view;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldalia.kt.sendstoryset");
        filter.addAction("com.teldalia.kt.pushmusicget");
        context.registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            view.notifyDismissDialog();
            String status = intent.getStringExtra("status");
            String msg = intent.getStringExtra("msg");
            if ("0".equals(status) && "com.teldalia.kt.pushmusicget".equals(intent.getAction())) {
                loadLatest(msg);
            } else if ("0".equals(status)) {
                view.notifyToast(TextUtils.isEmpty(msg) ? context.getString(R.string.sending_success) : msg);
                view.notifyToBack();
            } else if (Utils.isNotOnLine(status)) {
                view.notifyToast(String.format(context.getString(R.string.not_online), wearer != null ? wearer.getWearerName() : ""));
            } else if (!TextUtils.isEmpty(msg)) {
                view.notifyToast(msg);
            }
        }
    };

    /**
     * @param args "id"（推送项 id）、"title" 和 "url"（推送列表返回的详情地址）
     */
    public void loadArguments(Bundle args) {
        wearer = LoveSdk.getLoveSdk().getCurrentWearer();
        if ((args == null || TextUtils.isEmpty(args.getString("url"))) && wearer != null) {
            view.notifyShowDialog(context.getString(R.string.is_loading));
            SocketManager.addTrackerPushMusicGetPkg(wearer.imei, 1, 1);
            return;
        }
        if (args == null || TextUtils.isEmpty(args.getString("url"))) {
            view.notifyToBack();
            return;
        }
        loadMusic(args.getLong("id"), args.getString("title"), args.getString("url"));
    }

    /**
     * @param list 推送列表（MusicPushListResp），最新的一条在前
     */
    private void loadLatest(String list) {
        MusicPushListResp resp = null;
        try {
            resp = new Gson().fromJson(list, MusicPushListResp.class);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        if (resp == null || resp.data == null || resp.data.isEmpty()) {
            view.notifyToast(context.getString(R.string.operation_faild));
            return;
        }
        loadMusic(resp.data.get(0).id, resp.data.get(0).title, resp.url);
    }

    private void loadMusic(long id, String title, String url) {
        view.updateMusicInfo(title, "");
        view.notifyShowDialog(context.getString(R.string.is_loading));
        OkHttpUtils.get().url(url).addParams("id", String.valueOf(id)).tag(this).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                        if (view != null) {
                            view.notifyDismissDialog();
                            view.notifyToast(context.getString(R.string.operation_faild));
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (view == null) {
                            return;
                        }
                        view.notifyDismissDialog();
                        try {
                            music = new Gson().fromJson(response, MusicPushResp.class).data;
                        } catch (Exception e) {
                            music = null;
                        }
                        if (music != null) {
                            view.updateMusicInfo(music.audioName, music.description);
                        } else {
                            view.notifyToast(context.getString(R.string.operation_faild));
                        }
                    }
                });
    }

    /**
     * @param label 播放按钮当前的文字：试听、暂停或继续
     */
    public void onPlayButton(String label) {
        if (music == null || TextUtils.isEmpty(music.audioUrl)) {
            return;
        }
        if (label.equals(context.getString(com.teldalia.kt.R.string.mp_pause)) && mediaPlayer != null) {
            mediaPlayer.pause();
            view.notifyMusicPlayAnim(2);
        } else if (label.equals(context.getString(com.teldalia.kt.R.string.mp_continue)) && mediaPlayer != null) {
            mediaPlayer.start();
            view.notifyMusicPlayAnim(3);
        } else {
            play();
        }
    }

    private void play() {
        stopPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (view != null) {
                    view.notifyMusicPlayAnim(1);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (view != null) {
                    view.notifyMusicPlayAnim(4);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(music.audioUrl);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            view.notifyToast(context.getString(R.string.operation_faild));
        }
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void sendMusic() {
        if (music == null || wearer == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            JSONObject track = new JSONObject();
            track.put("n", music.audioName);
            track.put("u", music.audioUrl);
            track.put("s", music.audioSize);
            array.put(track);
        } catch (Exception e) {
            e.getCause();
        }
        SocketManager.addSendStorySetPkg(wearer.imei, array);
        view.notifyShowDialog(context.getString(R.string.is_sending));
    }

    public void release() {
        OkHttpUtils.getInstance().cancelTag(this);
        stopPlayer();
        context.unregisterReceiver(receiver);
        context = null;
        view = null;
    }
}
