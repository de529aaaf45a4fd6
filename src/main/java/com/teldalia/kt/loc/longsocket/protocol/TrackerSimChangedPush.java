/*
 * Reacts to a tracker SIM change push by queueing a wearer query through SocketManager. The
 * payload is kept in mResponse but not parsed, and respond adds nothing to the base behaviour.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;

import java.util.List;

public class TrackerSimChangedPush extends Packet {

    public static final String CMD = "TRACKER_CHANGED_SIM";

    public TrackerSimChangedPush() {
        super(CMD);
    }

    public TrackerSimChangedPush(String batteryType, String id, String msg, List<FamilyNumber> mFamilyNums) {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int count, int len) {
        super.decodeArgs(args, count, len);
        try {
            mResponse = args[count++];
            // The payload is read first, so a push with no argument throws before the query is
            // queued and only the log line results.
            SocketManager.addWearerQueryPkg();
        } catch (Exception e) {
            Log.e(CMD, "exception");
        }
    }

    @Override
    public Packet respond(SocketManager t) {
        return super.respond(t);
    }
}
