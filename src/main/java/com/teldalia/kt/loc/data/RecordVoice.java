/*
 * Reassembles a message that travels in chunks. The array holds one slot per chunk and is created
 * empty from the announced count. setByte fills slots by index, getNeed reports the gaps, and
 * saveFile or getPosition concatenate the slots that are present. Slots still null are skipped, so
 * completeness must be checked with getNeed before the result is trusted.
 */
package com.teldalia.kt.loc.data;

import com.google.gson.Gson;
import com.teldalia.kt.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * A message file moving to or from the watch in chunks; target is the watch imei, type the wire
 * type (DF, DI, PO, TM ...), recordTime the voice length in ms and sendTime the sender's time.
 */
public class RecordVoice {
    private static final String TAG = "RecordVoice";
    private byte[][] chunks;
    private String target;
    private long recordTime;
    private int fileLength;
    private String type;
    private long sendTime;
    public PositionMsg mPositionMsg = new PositionMsg();

    /**
     * allCount fixes the number of slots for good; a negative count throws
     * NegativeArraySizeException.
     */
    public RecordVoice(int allCount) {
        chunks = new byte[allCount][];
    }

    public int getAllCount() {
        return chunks.length;
    }

    public void setByte(List<byte[]> records) {
        // Chunks beyond the slot count are ignored, and slots past the list's end stay null.
        for (int i = 0; i < records.size() && i < chunks.length; i++) {
            chunks[i] = records.get(i);
        }
    }

    public void setByte(int index, byte[] data) {
        // Out-of-range indexes are dropped silently, so a bad index looks the same as a chunk that
        // never came.
        if (index >= 0 && index < chunks.length) {
            chunks[index] = data;
        }
    }

    public byte[] getByte(int index) {
        // Returns null for a chunk not yet received; an index outside the array throws.
        return chunks[index];
    }

    /**
     * The indexes of the chunks still missing joined by "-", such as "2-5"; "" when all arrived.
     */
    public String getNeed() {
        // With 6 slots and slots 2 and 5 null, this yields "2-5". A full array yields "".
        StringBuilder need = new StringBuilder();
        for (int i = 0; i < chunks.length; i++) {
            if (chunks[i] == null) {
                if (need.length() > 0) {
                    need.append("-");
                }
                need.append(i);
            }
        }
        return need.toString();
    }

    public void saveFile(File file) {
        if (file == null) {
            return;
        }
        // Parent folders are created first; if that fails, the FileOutputStream below throws and
        // the error is only logged.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Null slots are skipped, so an incomplete transfer writes a shorter file without any
            // error.
            for (byte[] chunk : chunks) {
                if (chunk != null) {
                    fos.write(chunk);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads the body of a position or text message into mPositionMsg (the JSON built by
     * ChatBean.getLocInfoBytes()); a body that is not such JSON is taken as plain text.
     */
    public void getPosition() {
        StringBuilder body = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            if (chunk != null) {
                bytes.write(chunk, 0, chunk.length);
            }
        }
        // Decoded as UTF-8, matching how ChatBean.getLocInfoBytes encodes the body.
        body.append(new String(bytes.toByteArray(), Charset.forName("UTF-8")));
        PositionMsg msg = null;
        try {
            // A body that is not JSON throws here, and the error is logged. An empty body makes
            // Gson return null instead of throwing.
            msg = new Gson().fromJson(body.toString(), PositionMsg.class);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // On either failure the raw text becomes the content, so mPositionMsg is never left null.
        if (msg == null) {
            msg = new PositionMsg();
            msg.content = body.toString();
        }
        mPositionMsg = msg;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Position and text of a PO, TM or IM message.
     */
    public static class PositionMsg {
        /**
         * Field names match the JSON keys written by ChatBean.getLocInfoBytes, so Gson fills them
         * by name.
         */
        public String address;
        public String lat;
        public String lon;
        public String content;
        public int txtType;
    }
}
