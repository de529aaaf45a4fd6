package com.teldalia.kt.account;

import backend.BackEnd;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Another phone that logs in to an account on the long socket, framed as the app frames its REQ. */
final class OtherPhone {

    private OtherPhone() {
    }

    /** Sends the login and returns the server's ARE reply. */
    static String login(String loginName, String password) throws IOException {
        SSLSocket s = (SSLSocket) SSLSocketFactory.getDefault().createSocket("localhost", BackEnd.SOCKET_PORT);
        try {
            s.setSoTimeout(10000);
            byte[] body = ("REQ&1&1.0.2&" + loginName + "&" + password + "&15|1.0|kt01s&en_US&abardeen&&0")
                    .getBytes(StandardCharsets.UTF_8);
            byte[] frame = new byte[7 + body.length];
            frame[0] = 'C';
            frame[1] = 'W';
            frame[2] = 'T';
            for (int i = 0; i < 4; i++) {
                frame[3 + i] = (byte) (body.length >> (8 * i));
            }
            System.arraycopy(body, 0, frame, 7, body.length);
            OutputStream out = s.getOutputStream();
            out.write(frame);
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] head = new byte[7];
                in.readFully(head);
                int n = (head[3] & 0xff) | (head[4] & 0xff) << 8 | (head[5] & 0xff) << 16 | (head[6] & 0xff) << 24;
                byte[] reply = new byte[n];
                in.readFully(reply);
                String text = new String(reply, StandardCharsets.UTF_8);
                if (text.startsWith("ARE&")) {
                    return text;
                }
            }
        } finally {
            s.close();
        }
    }
}
