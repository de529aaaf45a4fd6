/*
 * Handles the reply to the emoticon request: decodeArgs reads a status and then a version or an
 * error message, and respond saves the binary payload as a zip and broadcasts it, using the
 * version decodeArgs stored.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.FileUtils;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;

public class EmotionGetRes extends Packet {
    public static final String CMD = "R_GET_ALL_EMOTICON";
    private String version;
    private String msg;//错误信息或 zip 文件名称

    public EmotionGetRes() {
        super(CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    /**
     * payload里面解析的是表情包二进制
     */
    @Override
    protected void decodeArgs(String[] cmdArgs, int defaultOffset, int cmdArgsLen) {
        super.decodeArgs(cmdArgs,defaultOffset,cmdArgsLen);
        // Any index error from a short argument array is swallowed, leaving version or msg null.
        try {
            int offset = defaultOffset;
            status = cmdArgs[offset++];
            // 跳过状态后的一个字段
            offset++;
            if ("0".equals(status)) {
                //0 成功
                version = cmdArgs[offset++];
            } else {
                msg = cmdArgs[offset++];
            }
        }catch (Exception e){

        }
    }

    @Override
    public Packet respond(SocketManager srv) {
        try {
            if (payload != null && payload.length > 0) {//将表情包二进制保存到zip文件
                // A null or non-numeric version makes Integer.valueOf throw, which skips both the
                // zip and the broadcast.
                Utils.setSharedPreferencesAll(SocketManager.context, Integer.valueOf(version), "key_emotion_ver", SocketManager.loginMethod);
                // The current time names the zip and replaces msg in the broadcast.
                msg = Utils.getCurrentTime();
                FileUtils.byte2File(payload,Utils.ZIP_PATH,msg+".zip");
                SendBroadcasts.sendBoastcasts("com.teldalia.kt.emotionget",SocketManager.context,status,msg);
                // Clearing payload makes later respond calls on this instance skip saving again.
                payload = null;
            }
        }catch (Exception e){
        }
        return super.respond(srv);
    }
}
