/*
 * Shows the current wearer's head image and wish list and plays the voice wishes from the server.
 * loadData fills the image, wearer and list, records the newest wish's time as read, and creates a
 * Player. togglePlay then prepares or stops audio on a worker thread. Results reach the view
 * through the handler, which also takes the end-of-playback signal from the Player's one-second
 * timer. release drops pending messages, frees the player and clears the view, after which the
 * handler ignores messages.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.data.WishesData;
import com.teldalia.kt.loc.inf.ISettingMagicLampView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 神灯设置的界面
 */

public class SettingMagicLampPresenter {

    private Context context;
    private ISettingMagicLampView view;
    private Bitmap headBitmap;
    private Wearer wearer;

    /**
     * Created by loadData only when wishes exist, and again by togglePlay whenever it is null or
     * its MediaPlayer was released.
     */
    private Player player;
    private int curPos;

    public SettingMagicLampPresenter(Context context, ISettingMagicLampView view) {
        this.context = context;
        this.view = view;
    }


    public void loadData() {
        try {

            wearer = LoveSdk.getLoveSdk().getCurrentWearer();

            // The cached head image for the wearer id comes first; only without it is a default
            // picture chosen by gender.
            if (LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId()) != null) {
                headBitmap = LoveSdk.mHeadImgMap.get(LoveSdk.getLoveSdk().currentWearer.getWearerId());
            } else if (LoveSdk.getLoveSdk().currentWearer.gender == 1) {// 男
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img);
            } else {// 女
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img_girl);
            }
            final List<WishesData> wishesDatas = LoveSdk.getLoveSdk().wishesMap.get(wearer.imei);
            if (wishesDatas != null && wishesDatas.size() > 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The last list entry's datetime, parsed as "yyyy-MM-dd HH:mm:ss", is saved in
                // milliseconds under "key_wishes_readtime" plus the IMEI; a parse failure jumps to
                // the catch, leaving the list and the player unset.
                long timeStemp = format.parse(wishesDatas.get(wishesDatas.size() - 1).datetime).getTime();
                Utils.setSharedPreferencesAll(SocketManager.context, timeStemp, "key_wishes_readtime" + wearer.imei, 0);

                view.notifyAdapterDataChanged(wishesDatas);
                player = new Player();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 切换语音的播放详情
     * @param wishesDatas
     * @param currentPos
     */
    public void togglePlay(final List<WishesData> wishesDatas, final int currentPos) {
        // Only wishes of type "0" are handled; an out-of-range position or other error is
        // swallowed by the empty catch.
        try {
            if (wishesDatas.get(currentPos).wishesType.equals("0")) {
                //语音
                curPos = currentPos;
                // The dialog is closed by message 3 after a stop, a failed prepare or onPrepared.
                view.notifyShowDialog(context.getString(R.string.is_loading));
                // Work runs off the UI thread because prepareSource calls the blocking prepare().
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // A released Player has a null MediaPlayer and a cancelled Timer, so a
                        // fresh Player is built instead of reusing it.
                        if (player == null || player.mediaPlayer == null) {
                            player = new Player();
                        }

                        // Tapping the item that is playing stops it by releasing the whole Player.
                        if (player.mediaPlayer.isPlaying() && wishesDatas.get(currentPos).isPlay) {
                            wishesDatas.get(currentPos).isPlay = false;
                            player.releasePlayer();
                            handler.sendEmptyMessage(3);
                        } else {
                            // Clearing every flag keeps at most one item marked as playing.
                            for (WishesData data : wishesDatas) {
                                data.isPlay = false;
                            }
                            wishesDatas.get(currentPos).isPlay = true;
                            player.prepareSource(Utils.URL_PIC_DOWNLOAD + wishesDatas.get(currentPos).wishesUrl);
                            // The flag ends up true only if prepare succeeded.
                            wishesDatas.get(currentPos).isPlay = player.sourceReady;
                        }
                        // Message 1 redraws the list after either branch.
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            }
        }catch (Exception e){
        }


    }


    public Wearer getWearer() {
        return wearer;
    }

    public Bitmap getHeadBitmap() {
        return headBitmap;
    }

    /**
     * The worker thread and the timer may still post after this, which is why the handler checks
     * the view for null.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        context = null;
        view = null;
    }

    /**
     * 1 redraws the list, 2 means playback is in its last second, 3 closes the loading dialog
     * once the source is prepared, playback is stopped or preparing failed.
     */
    Handler handler = new Handler() {
        // Built with the no-argument constructor, so it uses the Looper of the thread that creates
        // the presenter, which therefore needs one.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (view != null)
                        view.notifyAdapterFresh();
                    break;
                case 2:
                    if (view != null) {
                        view.notifyAdapterFreshByCurpos(curPos);

                        view.notifyDismissDialog();
                    }
                    break;
                case 3:
                    if (view != null)
                        view.notifyDismissDialog();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 播放服务器路径对应的语音
     */
    public class Player implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener {
        public MediaPlayer mediaPlayer;

        private Timer timer = new Timer();

        private boolean sourceReady;

        public Player() {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The timer runs every second from the start, even if creating the MediaPlayer failed;
            // positionTask then finds it null and does nothing.
            timer.schedule(positionTask, 0, 1000);
        }

        public void play() {
            mediaPlayer.start();
        }

        /**
         * reset() lets one MediaPlayer load a new path; any of the four caught exceptions leaves
         * sourceReady false and sends message 3 to close the dialog.
         */
        public void prepareSource(String path) {
            sourceReady = false;
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                sourceReady = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!sourceReady) {
                handler.sendEmptyMessage(3);
            }

        }

        public void pause() {
            mediaPlayer.pause();
        }

        TimerTask positionTask = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Sends message 2 during the last second: with a duration of 5000 ms, a
                    // position of 4000 ms or more triggers it.
                    if (mediaPlayer.getCurrentPosition() >= (mediaPlayer
                            .getDuration() - 1000))
                        handler.sendEmptyMessage(2);
                }
            }
        };

        /**
         * Frees the MediaPlayer and cancels the timer, which cannot be restarted, so the Player is
         * not reusable and togglePlay replaces it.
         */
        public void releasePlayer() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (timer != null) {
                timer.cancel();
                positionTask.cancel();
                timer = null;
            }

        }

        @Override
        public void onPrepared(MediaPlayer arg0) {
            // Starts playback as soon as the source is ready and closes the loading dialog.
            arg0.start();
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }

    }
}
