/*
 * Opens its own TLS connection to the server and sends a login frame, then possibly one command.
 * It reads frames until one starts with the expected prefix, then closes the socket.
 */
package com.teldalia.kt;

import backend.BackEnd;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Another phone on the long socket, framing its requests as the app frames them: it logs in to an account and may send one request. */
public final class OtherPhone {

    private OtherPhone() {
    }

    /** Sends the login and returns the server's ARE reply. */
    public static String login(String loginName, String password) throws IOException {
        return exchange(loginName, password, null, null);
    }

    /** Logs in, sends the request and returns the server's reply to it (the frame starting with "R_" and its command). */
    public static String send(String loginName, String password, String cmd, String args) throws IOException {
        return exchange(loginName, password, cmd, args);
    }

    private static String exchange(String loginName, String password, String cmd, String args) throws IOException {
        // Uses the default SSL socket factory, which trusts the server's certificate through the
        // trust store AppTestRunner sets.
        SSLSocket s = (SSLSocket) SSLSocketFactory.getDefault().createSocket("localhost", BackEnd.SOCKET_PORT);
        try {
            // A read blocks for at most 10 s before it throws SocketTimeoutException.
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            DataInputStream in = new DataInputStream(s.getInputStream());
            write(out, "REQ&1&1.0.2&" + loginName + "&" + password + "&15|1.0|kt01s&en_US&abardeen&&0");
            if (cmd == null) {
                // With no command, the first ARE reply is returned whatever its result.
                return read(in, "ARE&");
            }
            // A command is sent only after a reply starting "ARE&0&"; other ARE replies are
            // skipped, so a failed login ends in the read timeout.
            read(in, "ARE&0&");
            write(out, cmd + "&" + args);
            return read(in, "R_" + cmd + "&");
        } finally {
            s.close();
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // A frame is "CWT", four length bytes lowest first, then the UTF-8 body: body "abc" gives
        // C W T 3 0 0 0 a b c.
        byte[] frame = new byte[7 + body.length];
        frame[0] = 'C';
        frame[1] = 'W';
        frame[2] = 'T';
        for (int i = 0; i < 4; i++) {
            frame[3 + i] = (byte) (body.length >> (8 * i));
        }
        System.arraycopy(body, 0, frame, 7, body.length);
        out.write(frame);
        out.flush();
    }

    /** The next frame that begins with the text (others are passed over). */
    private static String read(DataInputStream in, String start) throws IOException {
        while (true) {
            byte[] head = new byte[7];
            in.readFully(head);
            // Rebuilds the body length from the four header bytes, lowest first, masking each byte
            // so none carries a sign.
            int n = (head[3] & 0xff) | (head[4] & 0xff) << 8 | (head[5] & 0xff) << 16 | (head[6] & 0xff) << 24;
            byte[] reply = new byte[n];
            in.readFully(reply);
            String text = new String(reply, StandardCharsets.UTF_8);
            // Frames that do not start with the prefix are read fully and dropped, so the stream
            // stays aligned on frame boundaries.
            if (text.startsWith(start)) {
                return text;
            }
        }
    }
}
