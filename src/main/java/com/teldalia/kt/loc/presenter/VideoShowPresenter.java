/*
 * Plays a chat message's video into a SurfaceHolder with a MediaPlayer, and acts as that player's
 * completion, prepared, error and seek listener. setArguments must run first to resolve videoPath
 * from the ChatBean. prepareVideo then creates the player and prepares it asynchronously, and
 * onPrepared reports the duration, starts the once-a-second progress task and starts playback a
 * second later. Pause, resume and seek go through savedPosition, and one Handler carries both the
 * progress loop and the delayed actions, which onDestroy clears together.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.inf.IVideoShowView;
import com.teldalia.kt.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class VideoShowPresenter implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

    private MediaPlayer player;

    private ChatBean chatBean;

    private String timeText = "";

    private String videoPath;

    /**
     * Playback position in milliseconds that resumePlayback seeks back to; set on pause and on a
     * seekbar seek.
     */
    private int savedPosition;

    /**
     * Taken from the "position" argument and only handed back through getPosition.
     */
    private int position = 0;
    int counter = 0;

    private boolean autoPlay = true;

    private Context context;
    private IVideoShowView view;

    /**
     * Updates the seek bar and the current time every second.
     */
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {

            // Errors reading the player, for example after release, are ignored so the loop keeps
            // running.
            try {
                view.updatePlayerSeek(player.getCurrentPosition());
                view.updateVideoCurTime(formatTime(player.getCurrentPosition()));
            } catch (Throwable e) {
            }
            // Reposting itself keeps the updates going until removeCallbacks or onDestroy clears
            // them.
            handler.postDelayed(progressTask, 1000);
        }
    };

    Handler handler = new Handler();

    public VideoShowPresenter(Context context, IVideoShowView view) {
        this.context = context;
        this.view = view;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Expects a "chatbean" Serializable in the bundle, since videoPath is always resolved from it
     * afterwards.
     */
    public void setArguments(Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey("chatbean")) {
                chatBean = (ChatBean) arguments.getSerializable("chatbean");
                timeText = chatBean.getTimeString();
            }

            if (arguments.containsKey("position")) {
                position = arguments.getInt("position");
            }
        }
        videoPath = chatBean.getVideoFile(context).getAbsolutePath();
        view.updateTitle(timeText);

    }

    /**
     * Formats in UTC so a millisecond length is shown as plain mm:ss with no local offset: 75000
     * gives "01:15", and anything from an hour up wraps the minutes, so 3661000 gives "01:01".
     */
    public String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeString;
        if (time <= 0) {
            timeString = "00:00";
        } else {
            Date date = new Date(time);
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTime(date);
            timeString = format.format(gregorianCalendar.getTime());
        }
        return timeString;
    }

    /**
     * Pauses the video and remembers the current position.
     */
    private void pausePlayback() {
        player.pause();
        savedPosition = player.getCurrentPosition();
        handler.removeCallbacks(progressTask);
    }

    private void resumePlayback() {
        // Seeking first restores the position saved by pausePlayback or seekToProgress before
        // playback restarts.
        player.seekTo(savedPosition);
        player.start();
        handler.post(progressTask);
    }

    /**
     * Releases the player when playback ends and notifies the view.
     */
    private void finishPlayback() {
        try {
            player.stop();
            player.release();

        } catch (Throwable e1) {
        }

        // ODM builds only report completion, while other builds report the end and then go back
        // after 1500 ms, unless onDestroy clears that callback first.
        if (Utils.isODM) {
            if (view != null) {
                view.notifyPlayComplete();
            }
        } else {
            if (view != null) {
                view.notifyPlayEnd();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.notifyToBack();
                    }
                }, 1500);
            }
        }
    }

    /**
     * Creates the player and prepares the video asynchronously.
     */
    public void prepareVideo(SurfaceHolder surfaceHolder) {
        // Listeners are set before prepareAsync so that onPrepared and the error and completion
        // callbacks reach this presenter.
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnErrorListener(this);

        try {
            player.setDataSource(videoPath);
            player.setDisplay(surfaceHolder); // attach video to surfaceholder
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning false lets MediaPlayer go on to call onCompletion, so an error also ends up in
        // finishPlayback.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        finishPlayback();
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {

        try {

            view.notifyOnPrepared(mediaPlayer.getDuration());
            // Progress updates begin right away, while start is delayed by 1000 ms on the same
            // handler.
            handler.post(progressTask);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mediaPlayer.start();
                    } catch (Throwable e) {

                    }
                }
            }, 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void stopProgressUpdates() {
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * Seekbar progress is taken as milliseconds, the unit of the duration given to
     * notifyOnPrepared, and playback starts even if it was paused.
     */
    public void seekToProgress(SeekBar seekBar) {
        player.seekTo(seekBar.getProgress());
        savedPosition = seekBar.getProgress();
        player.start();
        handler.post(progressTask);
    }

    public void releasePlayer() {
        try {
            player.stop();
            player.release();
        } catch (Throwable e) {
        }
    }

    /**
     * The button shows the action it will perform next: play while playing is paused, pause while
     * playing; exceptions such as a missing player are ignored.
     */
    public void togglePlayPause() {
        try {
            if (player.isPlaying()) {
                view.updatePlayBtnBackground(R.drawable.play_video);
                pausePlayback();
            } else {
                view.updatePlayBtnBackground(R.drawable.pause_video);
                resumePlayback();
            }
        } catch (Exception e) {
            e.getCause();
        }
    }


    public void onDestroy() {
        // Removing every callback and message also cancels a pending delayed start or notifyToBack
        // before the view is dropped.
        handler.removeCallbacksAndMessages(null);
        try {
            player.stop();
            player.release();
        } catch (Throwable e) {
        }
        context = null;
        view = null;
    }
}
