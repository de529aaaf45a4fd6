/*
 * Process-wide singleton that holds at most one RtcCalling and synchronizes all access on the
 * instance. Both create methods return null while the current call can't be replaced. Otherwise
 * they build the calling, attach a fresh AbardeenSignalClient through replaceCurrent and make it
 * current. getRtcCalling matches a CallingId only against the current call and returns null for
 * any other.
 */
package com.teldalia.kt.loc.video.rtc;

import com.teldalia.kt.loc.video.webrtc.CallingId;
import com.teldalia.kt.loc.video.webrtc.RtcCalling;
import com.teldalia.kt.loc.video.webrtc.RtcCallingConnectionListener;

/**
 * 一对一视频通话管理：同一时间只有一个当前通话。A new call replaces the current one only when
 * that one can be replaced (new, hung up or failed); otherwise the create methods return null.
 */
public class One2OneRtcCallingMananger {

    private static One2OneRtcCallingMananger instance;

    private RtcCalling current;

    public static synchronized One2OneRtcCallingMananger getInstance() {
        if (instance == null) {
            instance = new One2OneRtcCallingMananger();
        }
        return instance;
    }

    public synchronized RtcCalling getCurrent() {
        return current;
    }

    public synchronized RtcCalling getRtcCalling(CallingId callingId) {
        // Any id other than the current call's, including when no call exists, yields null.
        if (current != null && current.getCallingId().equals(callingId)) {
            return current;
        }
        return null;
    }

    public synchronized RtcCalling createRtcCalling4Initiator(String localPeer, String remotePeer) {
        if (current != null && !current.canBeReplaced()) {
            return null;
        }
        return replaceCurrent(RtcCalling.instance4Initiator(localPeer, remotePeer));
    }

    public synchronized RtcCalling createRtcCalling4Answer(CallingId callingId) {
        if (current != null && !current.canBeReplaced()) {
            return null;
        }
        // The previous call is kept so that its listener, if it still has one, is handed the new
        // incoming call.
        RtcCalling previous = current;
        RtcCalling calling = replaceCurrent(RtcCalling.instance4Answer(callingId));
        // 通话界面仍在显示上一个通话时，直接把新来电交给它
        if (previous != null && previous.getSignalingClient() != null) {
            RtcCallingConnectionListener listener = previous.getSignalingClient().getRtcCallingConnectionListener();
            if (listener != null) {
                listener.newCallingIncoming(calling);
            }
        }
        return calling;
    }

    private RtcCalling replaceCurrent(RtcCalling calling) {
        // Every calling gets its own signal client, so answer timers and buffered SDP or
        // candidates never move between calls.
        calling.setSignalingClient(new AbardeenSignalClient(calling));
        current = calling;
        return calling;
    }
}
