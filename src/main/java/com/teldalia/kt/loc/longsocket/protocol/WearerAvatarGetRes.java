/*
 * Decodes the reply to an avatar request: the status and wearer id come from the text fields, and
 * the picture bytes come from payload. On success, respond writes the bytes to "<wearer id>.jpg"
 * under Utils.HEAD_PATH, caches the decoded bitmap in LoveSdk.mHeadImgMap under the same id, and
 * then broadcasts status and msg. decodeArgs resets payload so that only bytes attached to this
 * reply are ever saved.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.graphics.BitmapFactory;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FileUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;

/**
 * 平台:根据用户名获取佩戴者头像之应答: "0&<wearer id>&<file type>&" followed by the picture bytes,
 * which Packet.decode puts in payload. The picture is saved and cached by wearer id.
 */
public class WearerAvatarGetRes extends Packet {
    public static final String CMD = "R_G_WEARER_AVATAR";
    private String msg;
    private String wearerId;

    public WearerAvatarGetRes() {
        super(SocketConstant.SOCKET_GET_WEARER_AVATAR_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        super.decodeArgs(args, offset, limit);
        // Packet.decode sets the picture bytes after this call, and only when there are some.
        payload = NULL_BUF;
        status = offset < limit ? args[offset] : null;
        wearerId = offset + 1 < limit ? args[offset + 1] : "";
        // On success msg carries the wearer id, which tells listeners whose picture was just
        // cached. For example, the fields 0 and 42 give msg 42. On failure msg is the third field,
        // or empty.
        msg = "0".equals(status) ? wearerId : (offset + 2 < limit ? args[offset + 2] : "");
    }

    @Override
    public Packet respond(SocketManager socketManager) {
        // Saving happens only on status 0 with at least one byte. A reply with no attached bytes
        // keeps NULL_BUF and skips both the file and the cache.
        if ("0".equals(status) && payload != null && payload.length > 0) {
            try {
                FileUtils.byte2File(payload, Utils.HEAD_PATH, wearerId + ".jpg");
                LoveSdk.mHeadImgMap.put(wearerId, BitmapFactory.decodeByteArray(payload, 0, payload.length));
            } catch (Exception e) {
                Log.e("SocketManager", e.toString());
            }
        }
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.weareravatarget", SocketManager.context, status, msg);
        return super.respond(socketManager);
    }
}
