/*
 * Wraps one MediaRecorder and one MediaPlayer for recording AMR voice clips to files and playing
 * them back. A single instance, created by getInstance, holds the first Context passed and owns
 * the recorder, while the player sits in a static field. Recording runs prepareRecording or
 * startRecording, then beginRecording, then stopRecording, and each prepare first stops any
 * recording or playback in progress. Playback goes through startPlaying, which replaces any
 * current player and reports to an OnSetPress listener.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class MyMediaPlayer {

    /**
     * Set once by whichever getInstance overload runs first, and never reset in this class.
     */
    private static MyMediaPlayer play;

    /**
     * 录音完成
     */
    public static final String EXTRA_RECORDER_STATE = "recorder_state";
    public static final int RECORDER_STATE_BEGING = 0;
    public static final int RECORDER_STATE_FINISH = 1;

    /**
     * mediaplayer播放状态
     */
    public static final String EXTRA_MEDIA_STATE = "media_state";
    public static final int MEDIA_STATE_START = 0;
    public static final int MEDIA_STATE_STOP = 1;
    public static final int MEDIA_STATE_COMPLETE = 2;

    /**
     * Static, so isPlaying, stopPlaying and getPlayer all see the most recently created player.
     */
    private static MediaPlayer mPlayer = null;
    /**
     * recordFile is the target of the current prepare attempt and becomes null when file creation
     * fails. lastRecordFile keeps the last file actually created, which getRecordFile returns.
     */
    private File recordFile;
    private File lastRecordFile;
    private MediaRecorder recorder;
    public int state;
    private Context context;
    private boolean playing;
    private String folderName;
    private double amplitudeAverage = 0;
    public final static double EMA_FILTER = 0.6;
    public static int count = 0;

    private MyMediaPlayer() {
    }

    private MyMediaPlayer(Context context) {
        this.context = context;
    }

    public File getRecordFile() {
        return lastRecordFile;
    }

    /**
     * Returns the recorder's peak amplitude since the previous call, or 0 when no recorder exists
     * or it is not recording, because the exception is caught.
     */
    public int getMaxAmplitude() {
        int maxAmplitude;
        try {
            maxAmplitude = recorder.getMaxAmplitude();
        } catch (Exception e) {
            e.printStackTrace();
            maxAmplitude = 0;
        }
        return maxAmplitude;
    }


    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    @SuppressWarnings("unused")
    public synchronized static MyMediaPlayer getInstance(Context c) {
        // Keeps the Context from the first call; later calls with another Context get the same
        // instance unchanged.
        if (play == null) {
            play = new MyMediaPlayer(c);
        }
        return play;
    }


    /**
     * 获取单例，并设置录音文件夹名称
     */
    @SuppressWarnings("unused")
    public synchronized static MyMediaPlayer getInstance(Context c, String name) {
        if (play == null) {
            // count grows only when this overload creates the instance.
            count++;
            play = new MyMediaPlayer(c);
        }
        // Runs on every call, so the most recent name decides the folder for the next
        // prepareRecording.
        play.folderName = name;
        return play;
    }

    /**
     * 判断是否在播放
     */
    public boolean isPlaying() {
        if (mPlayer != null && mPlayer.isPlaying())
            return true;
        else
            return false;
    }

    // -----------------录音-------------------------------------------------------------------

    /**
     * 准备录音，文件名取当前时间
     */
    public boolean startRecording(int time, MediaRecorder.OnInfoListener onInfo) {
        return prepareRecording(null, time, onInfo);
    }

    /**
     * 准备录音
     */
    public boolean prepareRecording(String name, int time, MediaRecorder.OnInfoListener onInfo) {
        try {
            stopRecording();
            stopPlaying();
            // Without a name, the file name is the current epoch milliseconds as a string. A null
            // file from Utils.getRecorderFile returns false before lastRecordFile is touched.
            recordFile = Utils.getRecorderFile(folderName, name == null ? (System.currentTimeMillis() + "") : name);
            if (recordFile == null)
                return false;
            lastRecordFile = recordFile;

            recorder = new MediaRecorder();
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            Log.e("Jarvis", "输出文件路径:" + recordFile.getAbsolutePath());
            // Converts seconds to milliseconds and adds 500 ms of slack: time 60 gives 60500,
            // after which the recorder stops and reports to onInfo.
            recorder.setMaxDuration(time * 1000 + 500);
            recorder.setOnInfoListener(onInfo);
            // prepare only readies the recorder; beginRecording must be called to start capture.
            recorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recorder.reset();
            recorder.release();
            recorder = null;
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            recorder.reset();
            recorder.release();
            recorder = null;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * 准备完成，开始录音
     */
    public void beginRecording() {
        // Requires a recorder from a successful prepareRecording. If start throws, the recorder is
        // released and cleared, so a later stopRecording does nothing.
        try {
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        // 当前系统时间
        Log.e("record", "start record:" + System.currentTimeMillis());
    }

    //-----------------------播放---------------------------------------------------------------------

    /**
     * 播放
     */
    public void playRecord(OnSetPress onSetPress) {
        // Plays recordFile, which is null after a failed prepare; in that case the listener gets
        // onError and a toast is shown.
        startPlaying(onSetPress, recordFile);
    }

    /**
     * A listener that ignores every callback, used by playFile when the caller wants no feedback.
     */
    public static final OnSetPress nullPress = new OnSetPress() {

        @Override
        public void onStart() {
            // 开始播放
        }

        @Override
        public void onProgress(int duration) {
            // 正在播放
        }

        @Override
        public void onPrepared2(int duration) {
            // 准备完成
        }

        @Override
        public void onError() {
            // 播放错误
        }

        @Override
        public void onCompletion2() {
            // 播放完毕
        }
    };

    /**
     * 播放本地录音
     * 判断当前文件是否存在，如果存在，开始播放
     */
    public void playFile(File file) {
        startPlaying(nullPress, file);
    }

    /**
     * Replaces any current player and plays file, reporting to onSetPress. A null or missing file
     * triggers onError and a toast. Only an IOException from setDataSource or prepare is caught
     * and reported as onError; other exceptions reach the caller.
     */
    public synchronized void startPlaying(final OnSetPress onSetPress, File file) {
        stopPlaying();
        // The new player is stored before the file checks, so after a null or missing file mPlayer
        // holds an idle player until the next stopPlaying.
        mPlayer = new MediaPlayer();
        try {
            if (file == null) {
                onSetPress.onError();
                Toast.makeText(context, "当前音频文件为空，请先录音后在播放", Toast.LENGTH_SHORT).show();
            } else if (!file.exists()) {
                onSetPress.onError();
                Toast.makeText(context, "当前音频文件不存在！", Toast.LENGTH_SHORT).show();
            } else {
                mPlayer.setDataSource(file.getAbsolutePath());
                final AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
                // The volumes are read before prepare and kept final so that the prepared listener
                // can use them.
                final float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                final float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                mPlayer.prepare();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer arg0) {
                        // Start, volume and the duration report all happen inside the prepared
                        // callback, which also sets playing to true; the completion callback
                        // clears it.
                        mPlayer.start();
                        mPlayer.setVolume(currentVolume / 2, maxVolume);
                        onSetPress.onPrepared2(mPlayer.getDuration());
                        Log.e("MyMediaPlaye", "mPlayer.getDuration()=" + mPlayer.getDuration());
                        playing = true;
                    }

                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playing = false;
                        onSetPress.onCompletion2();
                    }

                });
            }

        } catch (IOException e) {
            onSetPress.onError();
            Log.e("startPlaying", "prepare() failed");
        }
    }

    /**
     * stop throws IllegalStateException on a player that was never started, as after a missing
     * file. The exception is caught so that release still runs and the static field is cleared.
     */
    public void stopPlaying() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * stop throws RuntimeException when nothing valid was recorded, for example right after start,
     * and the partial file is then deleted. Release always follows, and clearing the field makes
     * the next call to this method do nothing.
     */
    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                recordFile.delete();
            }
            recorder.release();
            recorder = null;
        }
    }
    /**
     * 监听mediaplayer状态
     */
    public static interface OnSetPress {
        /** 开始播放 */
        public void onStart();

        /** 准备完成 */
        public void onPrepared2(int duration);

        /** 播放完毕 */
        public void onCompletion2();

        /** 播放中... */
        public void onProgress(int progress);

        /** 播放错误 */
        public void onError();
    }
}
