// Stand-in for the WebRTC class of this name: keeps the remote description, answers its observers at once.
package org.webrtc;

public class PeerConnection {

    public static class IceServer {
        public IceServer(String uri, String username, String password) {
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);
    }

    private final long sessionId = System.currentTimeMillis();
    private int sessionVersion;
    private SessionDescription remoteDescription;
    private boolean closed;

    PeerConnection() {
    }

    /**
     * Answers on the calling thread before returning; the real library calls the observer later on
     * its signaling thread.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("closed");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("closed");
        } else if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer");
        } else {
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildSdp()));
        }
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        sdpObserver.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return !closed && remoteDescription != null;
    }

    public void close() {
        closed = true;
    }

    /**
     * Session-level lines only, with no media sections or ICE credentials, unlike a real offer or
     * answer.
     */
    private String buildSdp() {
        sessionVersion++;
        return "v=0\r\n"
                + "o=- " + sessionId + " " + sessionVersion + " IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n";
    }
}
