/*
 * Frames messages for the long-lived socket. Subclasses supply a command and '&'-separated
 * arguments through encodeArgs. encode writes them as the three-byte title, a four-byte
 * little-endian length, the command and the arguments, sometimes preceded by a flag byte and three
 * reserved bytes and followed by a raw payload. decode reverses this: it reads the seven-byte
 * header and then the body, decrypts the body with the key from Utils.get3DesCode unless the
 * protocol version is 1.0.2, splits it on '&', and fills the matching packet from
 * SocketManager.PACKET_FACTORY. Both sides read the version and key from Utils on every call, so
 * they must agree on them.
 */
package com.teldalia.kt.loc.longsocket.protocol;

import android.text.TextUtils;

import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SCHK;
import com.teldalia.kt.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

public abstract class Packet {

    /**
     * Shared zero-length array used as the default payload.
     */
    public static final byte[] NULL_BUF = new byte[0];

    public static final String TAG = "PACKET";
    public static final String TITLE = "CWT";
    public static final byte[] SEP = new byte[]{'&'};
    /**
     * Message id from the subclass constructor; encode never writes it.
     */
    public long id;
    public String cmd;
    public String status;
    public String mResponse;
    /**
     * Raw bytes sent after the arguments. encode replaces null with NULL_BUF, and decode fills
     * this only for SAU and a few response commands.
     */
    public byte[] payload;
    public static String memberID;
    public Packet(String cmd) {
        this(cmd, NULL_BUF);
    }

    public Packet(int msgid, String cmd){
        this(msgid, cmd, NULL_BUF);
    }

    /**
     * cmd must be non-null; payload may be null and becomes NULL_BUF when encoded.
     */
    public Packet(String cmd, byte[] payload) {
        if (cmd == null) {
            throw new NullPointerException("cmd can not be null");
        }
        this.cmd = cmd;
        this.payload = payload;
    }

    public Packet(int id, String cmd, byte[] payload) {
        if (cmd == null) {
            throw new NullPointerException("cmd can not be null");
        }
        this.id = id;
        this.cmd = cmd;
        this.payload = payload;
    }

    /**
     * Writes one frame under the stream's monitor so that concurrent encoders cannot interleave
     * bytes; the flush happens after the lock is released. A null stream is only logged. When
     * encryption is needed and no key is available, this throws InterruptedException before
     * anything is written.
     */
    public final void encode(OutputStream os) throws IOException, InterruptedException {
        if (os == null) {
            Log.e(TAG,os == null ? "true":"false");
        } else {
            synchronized (os) {

                byte[] data;

                String args= encodeArgs();
                Log.e(TAG, "args==>" + args + "cmd==>" + cmd + "payload==>" + payload);
                if (payload == null) {
                    payload = NULL_BUF;
                }

                int length = 0;
                byte[] des = null;

                // Under 1.0.2 the arguments are sent in plain text and the length is arguments
                // plus command plus payload. For example, args "&5&x" (4 bytes) with cmd "ABC" and
                // no payload gives 7.
                if (Utils.PROTOCAL_VERSION.equals("1.0.2")){
                    //1.0.2协议不加密
                    des = args.getBytes();
                    length = des.length+cmd.length()+payload.length;
                }
                else if (!TextUtils.isEmpty(cmd)){
                    // REQ is also sent unencrypted and uses the same length formula as 1.0.2.
                    if ("REQ".equals(cmd)){
                        des = args.getBytes();
                        length = des.length+cmd.length()+payload.length;
                    }else {
                        // These two commands keep command and arguments in plain text, and their
                        // length is those bytes plus payload plus 4. This matches getDesFlag,
                        // which also exempts them from encryption.
                        if ("SAU".equals(cmd) || "C_WEARER_AVATAR".equals(cmd)){
                            //不加密
                            des = (cmd+args).getBytes();
                            length = des.length+payload.length+4;
                        }else {
                            // All other commands encrypt command and arguments together, so the
                            // length counts the encrypted size rather than the text size.
                            String key = Utils.get3DesCode();
                            if (TextUtils.isEmpty(key)){
                                throw new InterruptedException();
                            }
                            des = SCHK.getEncString(cmd+args,key);
                            length = des.length + payload.length+4;
                        }
                    }
                }
                //命令长度计算结束

                byte b1 = int0(length);
                byte b2 = int1(length);
                byte b3 = int2(length);
                byte b4 = int3(length);

                // The length goes out lowest byte first: 300 becomes 44, 1, 0, 0, which getCount
                // turns back into 300 in decode.
                byte[] byLength = {b1,b2,b3,b4};

                // Under 1.0.2 the title and length are written here only for a frame with neither
                // command nor arguments; frames with a command get their header in the block
                // below.
                if (Utils.PROTOCAL_VERSION.equals("1.0.2")){
                    if (TextUtils.isEmpty(cmd) && TextUtils.isEmpty(args)){
                        data = byteMerger(TITLE.getBytes(),byLength);
                        os.write(data);
                    }

                }else if (!TextUtils.isEmpty(cmd)){
                    // REQ frames are prefixed with the bare command text. Every other command gets
                    // the flag byte from getDesFlagByte and three reserved zero bytes ahead of the
                    // title.
                    if ("REQ".equals(cmd)){
                        data = cmd.getBytes();
                        os.write(data);
                    }else {
                        os.write(getDesFlagByte());
                        os.write(getExtraBype());
                        os.write(getExtraBype());
                        os.write(getExtraBype());
                    }
                }

                Log.v(TAG,"发送的命令："+TITLE+""+b1+b2+b3+b4+cmd+args.toString()+(payload.length == 0 ? "":payload.length+"个语音字节"));

                // Frames with a command carry the title, the length, the plain command and then
                // des. Depending on the branch above, des holds the plain arguments, the plain
                // command plus arguments, or their encrypted form.
                if (!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(args)){
                    byte[] tem = byteMerger(byteMerger(TITLE.getBytes(), byLength), cmd.getBytes());
                    if (Utils.PROTOCAL_VERSION.equals("1.0.2")){
                        os.write(byteMerger3(byteMerger(TITLE.getBytes(), byLength),cmd.getBytes(),des));
                    }else {
                        os.write(byteMerger(tem,des));
                    }
                }else if (!TextUtils.isEmpty(args)){
                    data = byteMerger(byteMerger(TITLE.getBytes(),byLength),des);
                    os.write(data);
                }
                // The payload follows the text unchanged and is never passed through encryption
                // here.
                if (payload.length > 0) {
                    os.write(payload);
                }
            }

            os.flush();
        }
    }

    /**
     * Blocks until a frame has been read and returns the matching packet, or
     * SocketManager.NULL_PACKET for an empty body or an unknown command. Throws IOException if the
     * stream ends or fails inside the header, or if the length is negative.
     */
    public static final Packet decode(InputStream is) throws NullPointerException, IOException {
        if (is == null) {
            throw new NullPointerException("InputStream can not be null");
        }

        // read header
        boolean isHeaderReady = false;
        // header= title(3 bytes) + length(4 bytes)

        byte[] header = new byte[7];
        int length = 0;
        int len = 0;
        while (true) {
            try {
                len = is.read();
            } catch (SocketTimeoutException e) {
                // Silence before a frame starts is counted as a retry by processPackets.
                if (length == 0) {
                    throw e;
                }
                // Once a header byte has arrived, a timeout ends the read like end of stream, so
                // the partial header is reported as an IOException.
                len = -1;
            } catch (Exception e) {
                e.printStackTrace();
                len = -1;
            }

            if (-1 == len) {
                isHeaderReady = false;
                break;
            } else {
                if (length == header.length - 1) {
                    isHeaderReady = true;
                    break;
                } else {
                    header[length++]  = (byte)(len);
                }
            }
        }
        if (!isHeaderReady) {
            throw new IOException("header too long or reset by peer, length=" + length);
        }

        // decode data length
        int count = getCount(header[3+0],header[4+0],header[5+0],header[6+0]);

        // read data
        Log.v(TAG,"收到命令头"+new String(header,0,length));
        Log.v(TAG,"命令的长度："+count);
        // The length bytes follow the three title bytes, lowest first. A top byte of 128 or more
        // overflows getCount to a negative value, which is rejected here.
        if (count < 0) {
            throw new IOException("invalid data length, count=" + count);
        }
        if (count != 0) {
            // Reads in chunks of at most 8192 bytes until count bytes arrive. If the stream ends
            // first, the shorter body is still parsed.
            byte[] readBuf = new byte[Math.min(count, 8192)];
            ByteArrayOutputStream bodyStream = new ByteArrayOutputStream(readBuf.length);
            int remaining = count;
            while (remaining > 0) {
                int tempLength = is.read(readBuf, 0, Math.min(readBuf.length, remaining));
                if (-1 == tempLength) {
                    break;
                }
                bodyStream.write(readBuf, 0, tempLength);
                remaining -= tempLength;
            }
            byte[] bytes = bodyStream.toByteArray();

            // exact a packet from the data read

            if (!Utils.PROTOCAL_VERSION.equals("1.0.2")){
                // When getDesCode returns null, the body is used exactly as received.
                byte[] bytesDecrypt = SCHK.getDesCode(bytes, Utils.get3DesCode());
                if (bytesDecrypt != null) {
                    bytes = bytesDecrypt;
                }
            }

            String body = new String(bytes,0,bytes.length);
            // Fields are split on every '&', so an argument containing '&' arrives in several
            // pieces.
            String[] args = body.split("[&]");
            Log.v(TAG,"收到命令的文本："+body);
            Packet packet = null;
            // Video-call commands are matched by substring on the first field before the exact
            // factory lookup, and they receive every field including the command.
            packet = dealVideoProtocol(args);
            if (packet != null) {
                return packet;
            }

            // The factory lookup uses the exact first field; the returned packet is filled in
            // place, with decodeArgs starting at index 1.
            packet = SocketManager.PACKET_FACTORY.get(args[0]);

            if (packet != null) {
                packet.cmd = args[0];
                packet.decodeArgs(args, 1, args.length);
                if (packet.cmd.equals("SAU")){
                    // The offset counts the characters of the first three fields plus three
                    // separators, so "SAU&12&ab&" gives 3+2+2+3 = 10. Because it is used as a byte
                    // index, these fields must be single-byte text.
                    int headerLength = (args[0]+args[1]+args[2]).length()+3;
                    byte[] temBytes = new byte[bytes.length-headerLength];
                    System.arraycopy(bytes,headerLength,temBytes,0,temBytes.length);
                    packet.payload = temBytes;
                }else {
                    if (packet.cmd.equals("R_G_WEARER_AVATAR") || packet.cmd.equals("R_CHECK_INSURANCE_INFO") || packet.cmd.equals("R_GET_ALL_EMOTICON")){
                        // These responses carry binary data after four text fields only when the
                        // second field is "0"; otherwise their payload is left as it was.
                        if ("0".equals(args[1])){
                            // 从bytes数据里面截取头信息之后的字节，写到一个新的byte数组中
                            int headerLength = (args[0]+args[1]+args[2]+args[3]).length()+4;
                            if (bytes.length > headerLength){
                                byte[] temBytes = new byte[bytes.length-headerLength];
                                System.arraycopy(bytes,headerLength,temBytes,0,temBytes.length);
                                packet.payload = temBytes;
                            }
                        }
                    }else {
                        // Every other command gets an empty payload, because its whole body is in
                        // the text arguments.
                        packet.payload = new byte[0];
                    }
                }
            } else {
                packet = SocketManager.NULL_PACKET;
                Log.v("tag", args[0] + ",命令不存在，不处理此命令...");
            }
            return packet;
        }
        else {
            return SocketManager.NULL_PACKET;
        }
    }




    /**
     * Subclasses override this to act on a decoded packet; the base returns the shared
     * NULL_PACKET.
     */
    public Packet respond(SocketManager socketManager) {
        return SocketManager.NULL_PACKET;
    }

    /**
     * Every subclass here returns itself rather than a copy.
     */
    protected abstract Packet dup();

    /**
     * Text appended after the command, normally starting with '&'; empty by default.
     */
    protected String encodeArgs() {
        return "";
    }

    /**
     * offset is 1 for factory packets and 0 for packets built by dealVideoProtocol.
     */
    protected void decodeArgs(String[] args, int offset, int limit) {
    }
    
    protected void decodeArgs(String str){
    }

    /**
     * The order of checks matters: R_WEBRTC_RS is tested before WEBRTC_RS because the latter is a
     * substring of the former.
     */
    public static Packet dealVideoProtocol(String[] args) {
        Packet pk = null;
        if (args != null && args.length > 0) {
            if (args[0].contains("R_G_ICE_SERVERS")) {
                pk = SocketManager.PACKET_FACTORY.get("R_G_ICE_SERVERS");
            } else if (args[0].contains("R_WEBRTC_RS")) {
                pk = SocketManager.PACKET_FACTORY.get("R_WEBRTC_RS");
            } else if (args[0].contains("WEBRTC_RS")){
                pk = SocketManager.PACKET_FACTORY.get("WEBRTC_RS");
            }
            if (pk != null) {
                pk.decodeArgs(args, 0, args.length);
            }
        }
        return pk;
    }

    /**
     * 高8位
     */
    public static byte int3(int paramInt) {
        return (byte) (paramInt >> 24);
    }

    /**
     * 23-16 位
     */
    public static byte int2(int paramInt) {
        return (byte) (paramInt >> 16);
    }

    /**
     * 15-8 位
     */
    public static byte int1(int paramInt) {
        return (byte) (paramInt >> 8);
    }

    /**
     * 低8位
     */
    public static byte int0(int paramInt) {
        return (byte) paramInt;
    }

    /**
     * The two-byte form reads its first byte as the high byte, the reverse of the four-byte form.
     */
    public static int getCount(byte bVal1, byte bVal2) {
        return changNum(bVal1) * 256 + changNum(bVal2);
    }

    /**
     * 4个字节转换成整数
     */
    public static int getCount(byte bVal1, byte bVal2, byte bVal3, byte bVal4) {
        // Little-endian, with bVal1 as the lowest byte: 44, 1, 0, 0 gives 44 + 256 = 300.
        return changNum(bVal1) + changNum(bVal2) * 256 + changNum(bVal3) * 256 * 256
                + changNum(bVal4) * 256 * 256 * 256;
    }

    /**
     * 将有符号byte转换成0~255之间的无符号值
     */
    public static int changNum(byte bVal) {
        // For example, -1 gives -1 % 256 = -1, then +256 = 255. Non-negative bytes never exceed
        // 127, so they come back unchanged.
        int iVal = bVal % 256;
        if (bVal < 0) {
            if (iVal >= -128) {
                iVal += 256;
            }
        } else {
            if (iVal > 127) {
                iVal -= 256;
            }
        }
        return iVal;
    }

    /**
     * 返回头部标志位
     * 0x80：启用加密
     * 0x40：携带附加数据
     * @return
     */
    public byte getDesFlagByte(){
        return (getDesFlag() && getContentFlag()) ? (byte) 0xC0 : (getDesFlag() && !getContentFlag()) ? (byte) 0x80 : (!getDesFlag() && getContentFlag()) ? (byte) 0x40 : 0x00;
    }

    public boolean getDesFlag(){
        // Must agree with the unencrypted branches in encode: false under 1.0.2 and for SAU and
        // C_WEARER_AVATAR.
        return !(Utils.PROTOCAL_VERSION.equals("1.0.2")) && !cmd.equals("SAU") && !cmd.equals("C_WEARER_AVATAR");
    }

    public boolean getContentFlag(){
        boolean contentFlag = payload != null && payload.length > 0;

        return contentFlag;
    }

    /**
     * 预留头部标志字节
     */
    public byte getExtraBype(){
        return 0x00;
    }

    /**
     * Decompresses a whole gzip buffer and decodes the result with the platform default charset.
     */
    public static String unGZip(byte[] data) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        GZIPInputStream gzip = new GZIPInputStream(bis);
        byte[] buf = new byte[1024];
        int num = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((num = gzip.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, num);
        }

        byte[] result = baos.toByteArray();
        String str = new String(result,0,result.length);

        baos.flush();
        baos.close();
        gzip.close();
        bis.close();
        return str;
    }

    /**
     * Returns a new array holding bt1 followed by bt2; neither input may be null.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Same as byteMerger, but joins three arrays in order.
     */
    public static byte[] byteMerger3(byte[] bt1, byte[] bt2,byte[] btd) {
        byte[] bt3 = new byte[bt1.length + bt2.length+btd.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        System.arraycopy(btd, 0, bt3, bt1.length+bt2.length, btd.length);
        return bt3;
    }
}
