/*
 * Lets the user preview a music item and send it to a device through MusicPushPresenter. onCreate
 * binds the views and only then has the presenter load the intent extras, so updateMusicInfo can
 * fill the title and description right away. The play button passes its current label to the
 * presenter, which reports the playback state back through notifyMusicPlayAnim. The send button
 * calls sendMusic, while cancel and the title back button close the screen. onDestroy releases the
 * presenter and stops both animations.
 */
package com.teldalia.kt.loc.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.common.CustomTitleBarActivity;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.IMusicPushView;
import com.teldalia.kt.loc.presenter.MusicPushPresenter;

public class MusicPushActivity extends CustomTitleBarActivity implements IMusicPushView {

    private MusicPushPresenter musicPushPresenter;

    private ImageView mMusicBg;
    private ImageView mMusicNote;
    private TextView mMusicPlay;
    private TextView mMusicTitle;
    private TextView mMusicDesc;
    private TextView mBtnSend;
    private TextView mBtnCancel;

    private AnimationDrawable musicNoteAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_push);

        // Built with the application context and this activity as its view, before any widget is
        // bound.
        musicPushPresenter = new MusicPushPresenter(getApplicationContext(), MusicPushActivity.this);

        findView();
        musicPushPresenter.loadArguments(getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is released first. Then the frame animation and the disc rotation are
        // stopped, so neither keeps running once the screen is gone.
        musicPushPresenter.release();

        if (musicNoteAD != null) {
            musicNoteAD.stop();
        }
        if (mMusicBg != null) {
            mMusicBg.clearAnimation();
        }
    }

    private void findView() {
        setTitle(getString(R.string.mp_title));

        mMusicBg = (ImageView) findViewById(R.id.mp_music_bg);
        mMusicNote = (ImageView) findViewById(R.id.mp_music_note);

        mMusicPlay = (TextView) findViewById(R.id.btn_music_play);
        mMusicTitle = (TextView) findViewById(R.id.tv_music_title);
        mMusicDesc = (TextView) findViewById(R.id.tv_music_desc);

        // Lets a long description scroll inside its own text view.
        mMusicDesc.setMovementMethod(new ScrollingMovementMethod());

        mBtnSend = (TextView) findViewById(R.id.btn_send_mp);
        mBtnCancel = (TextView) findViewById(R.id.btn_mp_cancel);

        // The background must be an animation-list drawable, because the next line casts it to
        // AnimationDrawable.
        mMusicNote.setBackgroundResource(R.drawable.km_music_note);
        musicNoteAD = (AnimationDrawable) mMusicNote.getBackground();

        mLeftImageView.setOnClickListener(this);
        mMusicPlay.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v.getId() == com.teldalia.kt.R.id.ivTitleBtnLeftButton) {
            MusicPushActivity.this.finish();
        } else if (id == R.id.btn_music_play) {
            // The presenter gets the button's displayed text, so it can work out the play state
            // from the label currently shown.
            musicPushPresenter.onPlayButton(mMusicPlay.getText().toString());
        } else if (id == R.id.btn_send_mp) {
            musicPushPresenter.sendMusic();
        } else if (id == R.id.btn_mp_cancel) {
            finish();
        }
    }

    @Override
    public void notifyShowDialog(String msg) {
        showProgressDlg(msg);
    }

    @Override
    public void notifyDismissDialog() {
        dismissProgressDlg();
    }

    @Override
    public void notifyToast(String str) {
        Toast.makeText(MusicPushActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyToBack() {
        finish();
    }

    /**
     * Statuses 1 and 3 both start the rotation and note animation and show the pause label on a
     * gray background. Status 2 stops both and shows continue, and status 4 stops both and shows
     * listen, on yellow. Any other value leaves the view as it is.
     */
    @Override
    public void notifyMusicPlayAnim(int status) {

        if (status == 1) {
            // A fresh rotation animation is loaded on each start, after clearAnimation removed the
            // old one when playback stopped.
            mMusicBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.km_anim_round));
            musicNoteAD.start();
            mMusicPlay.setText(com.teldalia.kt.R.string.mp_pause);
            mMusicPlay.setBackgroundResource(R.drawable.round_gray_b5_bg);

        } else if (status == 2) {
            musicNoteAD.stop();
            mMusicBg.clearAnimation();
            mMusicPlay.setText(com.teldalia.kt.R.string.mp_continue);
            mMusicPlay.setBackgroundResource(com.teldalia.kt.R.drawable.round_yellow_bg4);
        } else if (status == 3) {
            mMusicBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.km_anim_round));
            musicNoteAD.start();
            mMusicPlay.setText(com.teldalia.kt.R.string.mp_pause);
            mMusicPlay.setBackgroundResource(R.drawable.round_gray_b5_bg);

        } else if (status == 4) {
            musicNoteAD.stop();
            mMusicBg.clearAnimation();
            mMusicPlay.setText(com.teldalia.kt.R.string.mp_listen);
            mMusicPlay.setBackgroundResource(com.teldalia.kt.R.drawable.round_yellow_bg4);

        }
    }

    @Override
    public void updateMusicInfo(String title, String desc) {
        mMusicTitle.setText(title);
        mMusicDesc.setText(desc);
    }

}
