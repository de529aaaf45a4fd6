/*
 * Plays a single video on a SurfaceView, with a play/pause button, a seek bar and an elapsed-time
 * label, while VideoShowPresenter runs the playback. The presenter gets the Intent extras in
 * onCreate but starts preparing only once the surface exists, then drives the controls through
 * notifyOnPrepared, updatePlayerSeek, updateVideoCurTime and updatePlayBtnBackground. Leaving
 * through the back key, the title back button or notifyToBack sets result 1200. Confirming
 * deletion instead sets 1100 with the presenter's position as an extra.
 */
package com.teldalia.kt.loc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IVideoShowView;
import com.teldalia.kt.loc.presenter.VideoShowPresenter;
import com.teldalia.kt.res.ConfirmDialog;

public class VideoShowActivity extends CustomTitleBarActivity implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, IVideoShowView {

    private SurfaceView videoSurface;
    private ImageView playBtn;
    private SeekBar player_seek;
    private RelativeLayout video_opera_rl;
    private TextView video_cur_time;
    private SurfaceHolder holder;
    private VideoShowPresenter videoShowPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);
        videoShowPresenter = new VideoShowPresenter(getApplicationContext(),this);
        videoShowPresenter.setArguments(getIntent().getExtras());
        findView();
    }

    private void findView() {
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setOnClickListener(this);
        videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams player_layout_params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
        player_layout_params.width = dm.widthPixels;
        // The height is the width divided by 1.22 and truncated, so a 1080-pixel-wide screen gives
        // an 885-pixel-high surface.
        player_layout_params.height = (int) (dm.widthPixels / 1.22);
        videoSurface.setLayoutParams(player_layout_params);
        videoSurface.setOnClickListener(this);
        // Taps on the surface stay disabled, and the control overlay hidden, until
        // notifyOnPrepared enables both.
        videoSurface.setClickable(false);
        video_opera_rl = (RelativeLayout) findViewById(R.id.video_opera_rl);
        video_opera_rl.setVisibility(View.GONE);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        playBtn.setOnClickListener(this);
        player_seek = (SeekBar) findViewById(R.id.player_seek);
        player_seek.setOnSeekBarChangeListener(this);
        video_cur_time = (TextView) findViewById(R.id.video_cur_time);
        holder = videoSurface.getHolder();
        holder.addCallback(this);
        // The callback registered here drives preparation. Only surfaceCreated acts, while
        // surfaceChanged and surfaceDestroyed do nothing.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Preparation waits for this callback so the presenter receives a holder whose surface has
        // actually been created.
        videoShowPresenter.prepareVideo(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows the bar's progress for both user drags and presenter-driven
        // updatePlayerSeek calls.
        video_cur_time.setText(videoShowPresenter.formatTime(seekBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Presenter progress updates stop while the finger is down, so they cannot move the thumb
        // mid-drag. seekToProgress is then called when the drag ends.
        videoShowPresenter.stopProgressUpdates();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            playBtn.setImageResource(com.teldalia.kt.R.drawable.pause_video);
            // The pause icon is shown before seeking. Any Throwable from either call is caught and
            // ignored.
            videoShowPresenter.seekToProgress(seekBar);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoShowPresenter.onDestroy();
        videoShowPresenter = null;
        setResult(1200);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The player is released before finishing. The event is then returned as not consumed.
            videoShowPresenter.releasePlayer();
            setResult(1200);
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            videoShowPresenter.releasePlayer();
            setResult(1200);
            this.finish();
        } else if (id == R.id.playBtn) {
            videoShowPresenter.togglePlayPause();
        } else if (id == R.id.videoSurface) {
            if (video_opera_rl.getVisibility() == View.VISIBLE) {
                video_opera_rl.setVisibility(View.GONE);
            } else {
                video_opera_rl.setVisibility(View.VISIBLE);
            }
        } else if (id== R.id.ivTitleBtnRightTText) {
            new ConfirmDialog(this)
                    .createDialog(getString(R.string.text_record_del_hint), getString(com.teldalia.kt.R.string.dialog_title),
                    new ConfirmDialog.OnBttonClick() {

                        @Override
                        public void clickcan() {

                        }

                        @Override
                        public void clickOK() {
                            Intent intent = new Intent();
                            // The delete result, 1100, carries the presenter's position under the
                            // key "position". Cancel does nothing and leaves the screen open.
                            intent.putExtra("position",videoShowPresenter.getPosition());
                            setResult(1100, intent);
                            finish();
                        }
                    }
            ).show();
        }

    }

    @Override
    public void notifyShowDialog(String message) {

    }

    @Override
    public void notifyDismissDialog() {

    }

    @Override
    public void notifyToast(String message) {

    }

    @Override
    public void notifyToBack() {
        setResult(1200);
        this.finish();
    }

    @Override
    public void updateTitle(String string) {
        setTitle(string);
        rlCommenTitle.setBackgroundResource(com.teldalia.kt.R.color.black);
        ivTitleBtnRightTText.setVisibility(View.VISIBLE);
        ivTitleBtnRightTText.setText("删除");
        ivTitleBtnRightTText.setOnClickListener(this);
    }

    @Override
    public void notifyPlayComplete() {
        // Once playback completes, the play button is no longer clickable and the seek bar's touch
        // listener is cleared.
        playBtn.setClickable(false);
        player_seek.setClickable(false);
        player_seek.setOnTouchListener(null);
    }

    @Override
    public void updatePlayerSeek(int progress) {
        player_seek.setProgress(progress);
    }

    @Override
    public void updateVideoCurTime(String time) {
        video_cur_time.setText(time);
    }

    @Override
    public void notifyOnPrepared(int time) {
        // The maximum is the duration the presenter reports, in the same units it later passes to
        // updatePlayerSeek and formatTime.
        player_seek.setMax(time);
        video_opera_rl.setVisibility(View.VISIBLE);
        videoSurface.setClickable(true);

    }

    @Override
    public void notifyPlayEnd() {

    }

    @Override
    public void updatePlayBtnBackground(int flag) {
        // flag is a drawable resource id chosen by the presenter, not a boolean.
        playBtn.setImageResource(flag);
    }
}
