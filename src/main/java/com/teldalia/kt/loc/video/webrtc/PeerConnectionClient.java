/*
 * Runs the offer/answer exchange of one WebRTC connection, with every create or set call reporting
 * back through the single sdpObserver, whose onSetSuccess tells a finished remote set from a
 * finished local set by the settingRemote flag. For the initiator the order is createOffer, local
 * set, report, then setRemoteDescription with the answer; for the callee it is
 * setRemoteDescription with the offer, createAnswer, local set, report. Queuing remote candidates
 * and draining the queue share the instance lock.
 */
package com.teldalia.kt.loc.video.webrtc;

import com.teldalia.kt.utils.Log;

import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Media side of one call: wraps the WebRTC peer connection. The initiator creates the offer, the
 * callee answers the remote offer; local descriptions and ICE candidates go to the signalling
 * through PeerConnectionEvents. Remote candidates wait until the remote description is set.
 */
public class PeerConnectionClient {

    private static final String TAG = "PeerConnectionClient";

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);
    }

    private final PeerConnectionEvents events;
    private final boolean isInitiator;
    private final MediaConstraints sdpConstraints = new MediaConstraints();
    private final PeerConnectionFactory factory;
    private final PeerConnection peerConnection;
    private SessionDescription localSdp;
    /**
     * True from setRemoteDescription until its onSetSuccess, so that callback drains the candidate
     * queue instead of reporting localSdp.
     */
    private boolean settingRemote;
    /**
     * null once the remote description is set.
     */
    private List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();

    public PeerConnectionClient(List<PeerConnection.IceServer> iceServers, boolean isInitiator, PeerConnectionEvents events) {
        this.isInitiator = isInitiator;
        this.events = events;
        factory = new PeerConnectionFactory();
        // pcObserver and sdpObserver are field initializers, which Java runs before the
        // constructor body, so both are already set when used here.
        peerConnection = factory.createPeerConnection(iceServers, sdpConstraints, pcObserver);
    }

    public void createOffer() {
        peerConnection.createOffer(sdpObserver, sdpConstraints);
    }

    public synchronized void setRemoteDescription(SessionDescription sdp) {
        settingRemote = true;
        peerConnection.setRemoteDescription(sdpObserver, sdp);
    }

    /**
     * Holding the same lock as the drain in onSetSuccess means a candidate either joins the list
     * before it is walked or goes straight to the connection afterwards; none is added to a list
     * already drained.
     */
    public synchronized void addRemoteIceCandidate(IceCandidate candidate) {
        if (queuedRemoteCandidates != null) {
            queuedRemoteCandidates.add(candidate);
        } else {
            peerConnection.addIceCandidate(candidate);
        }
    }

    public void close() {
        peerConnection.close();
        factory.dispose();
    }

    private final PeerConnection.Observer pcObserver = new PeerConnection.Observer() {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate);
        }
    };

    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // Kept so the later onSetSuccess of this local set can report it, and so the callee
            // does not create a second answer.
            localSdp = sdp;
            peerConnection.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetSuccess() {
            synchronized (PeerConnectionClient.this) {
                if (settingRemote) {
                    settingRemote = false;
                    if (queuedRemoteCandidates != null) {
                        for (IceCandidate candidate : queuedRemoteCandidates) {
                            peerConnection.addIceCandidate(candidate);
                        }
                        queuedRemoteCandidates = null;
                    }
                    // 被叫方收到对方的 offer 后生成 answer
                    if (!isInitiator && localSdp == null) {
                        peerConnection.createAnswer(this, sdpConstraints);
                    }
                } else if (localSdp != null) {
                    events.onLocalDescription(localSdp);
                }
            }
        }

        @Override
        public void onCreateFailure(String error) {
            // Failures are only logged; no event reaches the signalling.
            Log.e(TAG, "create sdp failed: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            Log.e(TAG, "set sdp failed: " + error);
        }
    };
}
