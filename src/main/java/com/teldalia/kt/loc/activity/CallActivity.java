/*
 * Shows a video call that is already connected. It takes the current RtcCalling from
 * One2OneRtcCallingMananger, registers itself as its connection listener, starts the call on the
 * signaling client and updates a mm:ss timer every second. Hanging up with the button, with back,
 * after a disconnect or by the peer all end in finishWithDuration, which returns the elapsed time
 * to the caller.
 */
package com.teldalia.kt.loc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.inf.ICallView;
import com.teldalia.kt.loc.presenter.CallPresenter;
import com.teldalia.kt.loc.video.rtc.AbardeenSignalClient;
import com.teldalia.kt.loc.video.rtc.One2OneRtcCallingMananger;
import com.teldalia.kt.loc.video.webrtc.RtcCalling;
import com.teldalia.kt.loc.video.webrtc.RtcCallingConnectionListener;
import com.teldalia.kt.loc.video.webrtc.RtcCallingStatus;

import java.util.Locale;

/**
 * 视频通话中界面：接通后由 ConnectActivity 打开，开始通话媒体并显示通话时长。
 * Returns result 11 with the "duration" extra when the call ends.
 */
public class CallActivity extends Activity implements View.OnClickListener, ICallView, RtcCallingConnectionListener {

    private static final int RESULT_CALL_END = 11;

    private CallPresenter callPresenter;
    private RtcCalling calling;
    private TextView callStateTextView;
    private long startTime;
    /**
     * Created with the activity on the main thread, so the ticker updates the TextView on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    private final Runnable durationTicker = new Runnable() {
        @Override
        public void run() {
            callStateTextView.setText(getDuration());
            // Reposts itself every 1000 ms until onDestroy removes it; without that removal it
            // would keep running after the screen closes.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_call_video);
        callPresenter = new CallPresenter(getApplicationContext(), getClass().getName(), this);
        calling = One2OneRtcCallingMananger.getInstance().getCurrent();
        // With no current call there is nothing to show; returning right after finish skips the
        // view and listener setup.
        if (calling == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.object_name)).setText(LoveSdk.getLoveSdk().getWearerDisplayName(calling.getRemotePeer()));
        callStateTextView = (TextView) findViewById(R.id.callStateTextView);
        findViewById(R.id.incomeView).setVisibility(View.GONE);
        findViewById(R.id.answerBtn).setVisibility(View.GONE);
        findViewById(R.id.refuseBtn).setVisibility(View.GONE);
        findViewById(R.id.reCallBtn).setVisibility(View.GONE);
        findViewById(R.id.outcomeView).setVisibility(View.VISIBLE);
        findViewById(R.id.hangupBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.hangupBtn).setOnClickListener(this);

        calling.getSignalingClient().setRtcCallingConnectionListener(this);
        ((AbardeenSignalClient) calling.getSignalingClient()).startCall();
        // elapsedRealtime does not change when the wall clock is changed; it is read right after
        // startCall, so the timer counts from that moment.
        startTime = SystemClock.elapsedRealtime();
        handler.post(durationTicker);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(durationTicker);
        callPresenter.release();
        callPresenter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hangupBtn) {
            hangup();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hangup();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hangup() {
        RtcCallingStatus status = calling.getRtcCallingStatus();
        // The signaling client is told to hang up only if neither side has done so yet, so a call
        // the peer ended is not hung up twice; the screen closes either way.
        if (status != RtcCallingStatus.HANGUP && status != RtcCallingStatus.HANGUP_BY_PEER) {
            ((AbardeenSignalClient) calling.getSignalingClient()).hangup(0, calling.getOfferId());
        }
        finishWithDuration();
    }

    private void finishWithDuration() {
        // Stops a second finish when a peer hang-up and a local hang-up both arrive; the first
        // one's duration is the one returned.
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("duration", getDuration());
        setResult(RESULT_CALL_END, data);
        finish();
    }

    private String getDuration() {
        // Whole seconds: 125000 ms gives 125 s, printed as 02:05. Minutes are not capped at 59, so
        // 80 minutes shows 80:00, and Locale.US keeps the digits ASCII.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void notifyGo2LoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void notifyDisconnect() {
        // A lost connection ends the call the same way as the hang-up button.
        hangup();
    }

    @Override
    public void onStatusChanged(final RtcCallingStatus rtcCallingStatus, String description) {
        // The finish is moved onto the UI thread; only HANGUP_BY_PEER closes the screen here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcCallingStatus == RtcCallingStatus.HANGUP_BY_PEER) {
                    finishWithDuration();
                }
            }
        });
    }

    @Override
    public void newCallingIncoming(RtcCalling calling) {
    }

    @Override
    public void onStatusChangingTimeOut(RtcCallingStatus oldStatus, RtcCallingStatus rtcCallingStatus, String description) {
    }
}
