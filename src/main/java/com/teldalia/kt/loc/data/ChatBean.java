/*
 * Carries one chat message between the app and a watch, is Serializable so it can be passed whole,
 * and derives display text and files from its raw fields. The creation time is the key: it formats
 * the date and, with the logged-in uuid from LoveSdk, names the voice, picture and video files.
 * Position and text messages are sent as the JSON body built by getLocInfoBytes.
 */
package com.teldalia.kt.loc.data;

import android.content.Context;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One chat message with a watch (voice, picture, position, text, video ...).
 * sourceSend is 1 for a message sent from this phone and 0 for a received one; recordeTime is the
 * length of a voice message in ms and time the creation time in ms, which also names the message's
 * file. fileType is the kind of content (0 voice, 1 expression, 2 picture, 5 position, 8 text,
 * 9 live chat text), voiceType the message type stored in the database.
 */
public class ChatBean implements Serializable {
    /**
     * Public UI flags, apart from the message data and set from outside.
     */
    public boolean isMultiDel = false;
    public boolean isPlay = false;

    private int id;
    private String imei;
    private String user;
    private int sourceSend;
    private long recordeTime;
    private long time;
    private int hasRead;
    private int fileType;
    private String sourceID;
    private int voiceType;
    private int sendState;
    private int delAuto;
    private String expressIndex;
    private String positionAddr;
    private String positionLat;
    private String positionLon;
    private String content;
    private int contentType;

    /**
     * sourceID stays null with this constructor.
     */
    public ChatBean(int id, String imei, String user, int sourceSend, long recordeTime, long time, int hasRead,
                    int fileType) {
        this.id = id;
        this.imei = imei;
        this.user = user;
        this.sourceSend = sourceSend;
        this.recordeTime = recordeTime;
        this.time = time;
        this.hasRead = hasRead;
        this.fileType = fileType;
    }

    /**
     * A received message; sourceID is the id the server gave it.
     */
    public ChatBean(int id, String imei, String user, int sourceSend, long recordeTime, long time, int hasRead,
                    String sourceID) {
        // fileType is not set here, so it stays 0, the voice kind.
        this.id = id;
        this.imei = imei;
        this.user = user;
        this.sourceSend = sourceSend;
        this.recordeTime = recordeTime;
        this.time = time;
        this.hasRead = hasRead;
        this.sourceID = sourceID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public String getUser() {
        return user;
    }

    public int getSourceSend() {
        return sourceSend;
    }

    public boolean getSourceSendBoolean() {
        return sourceSend == 1;
    }

    public long getRecordeTime() {
        return recordeTime;
    }

    /**
     * The voice length in whole seconds, at least 1.
     */
    public int getRecordeTimeIntsss() {
        // Rounds to the nearest second: 1499 ms gives 1999 / 1000 = 1 and 1500 ms gives 2. A
        // length of 0 ms gives 0, which is raised to 1.
        int seconds = (int) ((recordeTime + 500) / 1000);
        return seconds < 1 ? 1 : seconds;
    }

    public String getRecordeTimeString() {
        // 3200 ms gives 3 followed by a double quote, the seconds mark shown in the chat.
        return getRecordeTimeIntsss() + "\"";
    }

    public long getTime() {
        return time;
    }

    public String getTimeString() {
        // A new SimpleDateFormat is made per call because the class is not thread-safe, and it
        // uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getDelAuto() {
        return delAuto;
    }

    public void setDelAuto(int delAuto) {
        this.delAuto = delAuto;
    }

    public String getExpressIndex() {
        return expressIndex;
    }

    public void setExpressIndex(String expressIndex) {
        this.expressIndex = expressIndex;
    }

    public String getPositionAddr() {
        return positionAddr;
    }

    public void setPositionAddr(String positionAddr) {
        this.positionAddr = positionAddr;
    }

    public String getPositionLat() {
        return positionLat;
    }

    public void setPositionLat(String positionLat) {
        this.positionLat = positionLat;
    }

    public String getPositionLon() {
        return positionLon;
    }

    public void setPositionLon(String positionLon) {
        this.positionLon = positionLon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * The voice file, named by the creation time in the folder of the logged-in user.
     */
    public File getRecordeFile(Context context) {
        // The path depends only on the current uuid and time, so a message read under another
        // login resolves to that user's folder.
        return Utils.getRecorderFile(LoveSdk.getLoveSdk().getUuid(), String.valueOf(time));
    }

    public File getPicFile(String imei) {
        // Uses the imei argument, not this message's imei field.
        return Utils.getImageFilePath(LoveSdk.getLoveSdk().getUuid(), String.valueOf(time), imei);
    }

    public File getVideoFile(Context context) {
        return Utils.getVideoFile(LoveSdk.getLoveSdk().getUuid(), String.valueOf(time));
    }

    /**
     * The body of a position or text message as sent to the watch:
     * {"address","lat","lon","content","txtType"} in UTF-8, read back by RecordVoice.getPosition().
     */
    public byte[] getLocInfoBytes() {
        // org.json drops a key whose value put with null, so an unset address, lat, lon or content
        // is absent from the body, not a null.
        JSONObject obj = new JSONObject();
        try {
            obj.put("address", positionAddr);
            obj.put("lat", positionLat);
            obj.put("lon", positionLon);
            obj.put("content", content);
            obj.put("txtType", contentType);
        } catch (JSONException e) {
        }
        // Encoded as UTF-8 explicitly, so the bytes do not depend on the device's default charset.
        return obj.toString().getBytes(Charset.forName("UTF-8"));
    }
}
