/*
 * Identifies one call by local account, remote account, offer id and which side started it, and
 * serves as a value key through equals and hashCode.
 */
package com.teldalia.kt.loc.video.webrtc;

import java.io.Serializable;

public class CallingId implements Serializable {
    /**
     * 本机账号
     */
    private String localPeer;
    /**
     * 对方账号
     */
    private String remotePeer;
    private String offerId;
    private boolean initiator;


    public CallingId(String localPeer, String remotePeer, String offerId, boolean initiator) {
        this.localPeer = localPeer;
        this.remotePeer = remotePeer;
        this.offerId = offerId;
        this.initiator = initiator;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        CallingId calling = (CallingId) other;

        // All four fields take part, so one offer id seen as initiator and as answerer gives two
        // distinct ids. The string fields are dereferenced, so they must be non-null.
        return initiator == calling.initiator && localPeer.equals(calling.localPeer) && remotePeer.equals(calling.remotePeer) && offerId.equals(calling.offerId);
    }

    @Override
    public int hashCode() {
        int result = localPeer.hashCode();
        result = 31 * result + remotePeer.hashCode();
        result = 31 * result + offerId.hashCode();
        // Folds the fields in the same order that equals compares them, so equal ids always have
        // equal hashes.
        result = 31 * result + (initiator ? 1 : 0);
        return result;
    }

    public String getLocalPeer() {
        return localPeer;
    }

    public String getRemotePeer() {
        return remotePeer;
    }

    public String getOfferId() {
        return offerId;
    }

    public boolean isInitiator() {
        return initiator;
    }
}
