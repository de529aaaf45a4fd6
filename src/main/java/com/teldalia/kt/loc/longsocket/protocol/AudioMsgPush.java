/*
 * Handles a voice recording pushed from a watch. decodeArgs parses the JSON argument into a
 * throwaway AudioMsgPush and keeps its para and status. respond saves the packet's payload bytes
 * as an .amr file and stores a ChatBean through the database. Once the insert reports a change, it
 * broadcasts the message and posts a notification unless the voice chat screen is on top. respond
 * ends with the base respond on every path, even after an exception.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.loc.data.response.AudioMsgResponseData;
import com.teldalia.kt.loc.db.LoveAroundDataBase;
import com.teldalia.kt.loc.longsocket.SocketConstant;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.FileUtils;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;
import com.google.gson.Gson;

/**
 * 类：协议AudioMsgPush.
 * Description: 【协议】【PAU】表示上报手表上传的录音数据
 */
public class AudioMsgPush extends Packet {

    public static final String CMD = "PAU";
    private AudioMsgResponseData para;

    public AudioMsgPush() {
        super(SocketConstant.SOCKET_PUSH_AUDIO_MSG_ID, CMD);
    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] args, int offset, int limit) {
        Gson gson = new Gson();
        try {
            // Gson fills a temporary instance from args[offset]; if the JSON has no para, the
            // exception is swallowed and status and para keep their previous values.
            final AudioMsgPush push = gson.fromJson(args[offset], AudioMsgPush.class);
            status = push.para.status;
            para = push.para;
        } catch (Exception ex) {
        }
    }

    @Override
    public Packet respond(final SocketManager sc) {
        try {
            if (this.payload != null) {
                // Replies through the base respond and stops here when the IMEI is missing or maps
                // to no wearer name.
                if (para.imei == null || TextUtils.isEmpty(LoveSdk.getLoveSdk().getWearerNameByImei(para.imei))) {
                    return super.respond(sc);
                }
                // The same millisecond timestamp names the .amr file and is stored as the ChatBean
                // time, which ties the record to its file.
                long currTime = System.currentTimeMillis();
                // The stored "key_nameex" value picks the sub-folder under Utils.AMR_PATH and is
                // also stored on the ChatBean.
                String familyName = Utils.getStringSharedPreferences(SocketManager.context, "key_nameex", SocketManager.loginMethod);
                FileUtils.byte2File(payload, Utils.AMR_PATH + familyName, currTime + ".amr");
                // playTime is multiplied by 1000, so 5 becomes 5000; zero or negative falls back
                // to 1000.
                final ChatBean chatBean = new ChatBean(0 , para.imei, familyName, 0,
                        para.playTime > 0 ? para.playTime * 1000 : 1000L, currTime, 0, para.audioID);
                LoveAroundDataBase.getInstance(SocketManager.context).insertVoice(SocketManager.context, chatBean, new LoveAroundDataBase.InotifyDBhasChange() {
                    @Override
                    public void onChange(Object... objects) {
                        SendBroadcasts.receiverVoiceOk(SocketManager.context, chatBean);

                        if (!ActivityTaskUtil.isTopActivity(SocketManager.context, "com.teldalia.kt.loc.activity.VoiceChatActivity")) {
                            String imei = para.imei;

                            // The last four IMEI characters become the notification id, e.g. an
                            // IMEI ending in 0042 gives 42, so each watch reuses one slot.
                            int id = Integer.parseInt(imei.substring(imei.length() - 4, imei.length()));
                            NotifiMessage.notifyVoice(SocketManager.context, id, imei);
                        }
                    }

                    @Override
                    public void err(int... i) {

                    }
                });
            }
        } catch (Exception e) {

        }
        return super.respond(sc);
    }
}
