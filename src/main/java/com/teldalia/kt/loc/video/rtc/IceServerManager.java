/*
 * Process-wide singleton whose methods are all synchronized. Both the setter and the getter copy
 * the list, so callers never share the stored list.
 */
package com.teldalia.kt.loc.video.rtc;

import org.webrtc.PeerConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ICE servers last received from the server (R_G_ICE_SERVERS) for every later call.
 */
public class IceServerManager {

    private static IceServerManager instance;

    /**
     * Empty until setIceServers runs, so hasIceServers returns false and getIceServers returns an
     * empty list.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();

    public static synchronized IceServerManager getInstance() {
        if (instance == null) {
            instance = new IceServerManager();
        }
        return instance;
    }

    public synchronized boolean hasIceServers() {
        return !iceServers.isEmpty();
    }

    public synchronized void setIceServers(List<PeerConnection.IceServer> iceServers) {
        this.iceServers = new ArrayList<>(iceServers);
    }

    public synchronized List<PeerConnection.IceServer> getIceServers() {
        return new ArrayList<>(iceServers);
    }
}
