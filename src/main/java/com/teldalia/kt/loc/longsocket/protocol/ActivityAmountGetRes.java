/*
 * Decodes the activity configuration reply: decodeArgs fills status and msg, then respond
 * broadcasts them when the status is "0", so decoding must run first.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.data.response.ActivityTargetResponseData;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;
import com.google.gson.Gson;

public class ActivityAmountGetRes extends Packet {

    public static final String CMD = "R_G_ACT_CFG";
    private String msg;

    public ActivityAmountGetRes() {
        super(9027, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int off, int len) {
        super.decodeArgs(args, off, len);
        // The entry after the status is skipped, so the payload is read at off + 2.
        status = args[off];
        off += 2;
        if (status.equals("0")) {
            String s = args[off++];
            Gson gson = new Gson();
            try {
                ActivityTargetResponseData mApplicationData = gson.fromJson(
                        s, ActivityTargetResponseData.class);
                // For wearerId 12 and stepsTarget 8000 msg becomes "12_8000"; a parse failure is
                // swallowed, leaving msg unset.
                msg = mApplicationData.wearerId + "_" + mApplicationData.stepsTarget;
            } catch (Exception e) {

            }
        } else {
            msg = args[off++];
        }
    }

    @Override
    public Packet respond(SocketManager manager) {
        // Non-zero statuses are decoded but not broadcast.
        if ("0".equals(status)) {
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.actcfgget", SocketManager.context,
                    status, msg);
        }
        return super.respond(manager);
    }
}
