/*
 * Decodes the acknowledgement to a command sent with TrackerCMDSendReq. It reads a status and the
 * command key, takes the imei from the part of the key after CMD_SEPARATOR, and builds a message
 * of the form key-detail. respond broadcasts status, message and imei only when that imei matches
 * the current wearer.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.SendBroadcasts;

import org.apache.commons.lang3.StringUtils;

public class TrackerCMDSendRes extends Packet {
    public static final String CMD = "ACM";
    /**
     * This private status hides the status inherited from Packet, so only this class sees the
     * value decoded below.
     */
    private String status;
    private String jsonID;
    private String msg;
    private String imei;

    public TrackerCMDSendRes(){
        super(9010,CMD);

    }

    @Override
    protected Packet dup() {
        return this;
    }

    @Override
    protected void decodeArgs(String[] argSplist, int startIndex, int length) {
        super.decodeArgs(argSplist, startIndex, length);

        int index = startIndex;
        status = argSplist[index++];
        jsonID = argSplist[index++];

        // If jsonID lacks CMD_SEPARATOR, substringAfter returns an empty string. The broadcast
        // then happens only if the wearer's imei is also empty.
        imei  = StringUtils.substringAfter(jsonID,LongSocketCmd.CMD_SEPARATOR);
        try {
            // 状态为0或其他值时，消息取命令编号后第二个字段
            if ("0".equals(status)) {
                // index already points past the key, so index + 1 skips one field. With startIndex
                // 0, fields [s, key, a, b] give msg key-b.
                if (argSplist.length > index + 1) {
                    msg = jsonID+"-"+argSplist[index + 1];
                } else {
                    msg = jsonID;
                }
            }else if("1".equals(status)){
                // For status 1, an array of exactly five fields uses field 4. Otherwise it uses
                // the field right after the key.
                if(argSplist.length == 5){
                    msg = jsonID + "-" + argSplist[4];
                }else {
                    msg = jsonID + "-" + argSplist[index++];
                }
            } else {
                msg = jsonID+"-"+argSplist[index + 1];
            }
        } catch (Exception e) {
            e.getCause();
        }
    }

    @Override
    public Packet respond(SocketManager socket) {
        // The wearer is checked for null before its imei is compared.
        if(LoveSdk.getLoveSdk().getCurrentWearer()!= null){
            if(imei.equals(LoveSdk.getLoveSdk().getCurrentWearer().imei)){
                SendBroadcasts.sendBoastcasts("com.teldalia.kt.wearerparaset", SocketManager.context, status,
                        msg, imei);
            }
        }

        return super.respond(socket);
    }
}
