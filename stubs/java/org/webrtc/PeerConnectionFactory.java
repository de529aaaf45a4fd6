// Stand-in for the WebRTC class of this name: makes stand-in peer connections, no media engine and no ICE gathering.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

    public PeerConnectionFactory() {
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints constraints, PeerConnection.Observer observer) {
        // Arguments ignored here; WebRTC configures the connection from them.
        return new PeerConnection();
    }

    public void dispose() {
    }
}
