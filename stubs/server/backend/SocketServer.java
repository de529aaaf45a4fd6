// Stand-in for the app's back end: the TLS socket server and the "CWT" framing of the app's long socket.
package backend;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * Frames in both directions are "CWT", a little-endian 4-byte length, then the body (protocol
 * 1.0.2: no encryption). A zero length is the keep-alive: the client's ping is answered with one,
 * and every connection gets one every 30 s, since the client's reader goes out of step after 90 s
 * of silence. The text of a body is UTF-8; "SAU" and "C_WEARER_AVATAR" bodies carry bytes after
 * their 3rd and 5th '&'.
 */
final class SocketServer {

    static final byte[] KEEP_ALIVE = {'C', 'W', 'T', 0, 0, 0, 0};
    private static final int KEEP_ALIVE_SECONDS = 30;

    /** One client connection; uuid is set once its REQ was accepted. */
    static final class Conn {
        final SSLSocket socket;
        final OutputStream out;
        final String name;
        volatile String uuid;
        volatile String loginName;

        Conn(SSLSocket socket, String name) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.name = name;
        }
    }

    private final SSLServerSocket server;
    private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Commands commands;
    private volatile boolean running = true;
    private int count;

    SocketServer(int port, SSLContext context, Commands commands) throws IOException {
        this.commands = commands;
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
    }

    void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "backend-socket-accept");
        t.setDaemon(true);
        t.start();
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (Conn c : conns) {
                    write(c, KEEP_ALIVE);
                }
            }
        }, KEEP_ALIVE_SECONDS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
    }

    void stop() {
        running = false;
        timer.shutdownNow();
        try {
            server.close();
        } catch (IOException e) {
            // closing
        }
        for (Conn c : conns) {
            close(c);
        }
    }

    private void accept() {
        while (running) {
            try {
                final SSLSocket s = (SSLSocket) server.accept();
                final Conn c = new Conn(s, "conn-" + (++count));
                conns.add(c);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(c);
                    }
                }, "backend-" + c.name);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    BackEnd.log("accept failed: " + e);
                }
            }
        }
    }

    private void serve(Conn c) {
        BackEnd.log(c.name + " connected from " + c.socket.getRemoteSocketAddress());
        try {
            InputStream in = new BufferedInputStream(c.socket.getInputStream());
            while (running) {
                int first = in.read();
                if (first == -1) {
                    break;
                }
                if (first != 'C' || in.read() != 'W' || in.read() != 'T') {
                    BackEnd.log(c.name + ": not a protocol 1.0.2 frame (first byte " + first + "), closing");
                    break;
                }
                byte[] len = readFully(in, 4);
                int n = (len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24;
                if (n < 0 || n > 64 * 1024 * 1024) {
                    BackEnd.log(c.name + ": bad length " + n + ", closing");
                    break;
                }
                if (n == 0) {
                    BackEnd.pinged(c.loginName);
                    write(c, KEEP_ALIVE);
                    continue;
                }
                byte[] body = readFully(in, n);
                try {
                    commands.handle(c, body);
                } catch (RuntimeException e) {
                    BackEnd.log(c.name + ": handler failed on " + preview(body) + ": " + e);
                    e.printStackTrace();
                }
            }
        } catch (EOFException | SocketException e) {
            // client went away
        } catch (IOException e) {
            BackEnd.log(c.name + ": " + e);
        } finally {
            BackEnd.log(c.name + " closed" + (c.loginName != null ? " (" + c.loginName + ")" : ""));
            close(c);
        }
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r == -1) {
                throw new EOFException();
            }
            off += r;
        }
        return b;
    }

    /** Drops every client connection, as a restart of the server does; it goes on listening. */
    void dropAll() {
        for (Conn c : conns) {
            close(c);
        }
    }

    private void close(Conn c) {
        conns.remove(c);
        try {
            c.socket.close();
        } catch (IOException e) {
            // closing
        }
    }

    /** Sends one frame: body text (UTF-8), then the bytes (may be null). */
    void send(Conn c, String text, byte[] bytes) {
        byte[] t = text.getBytes(Util.UTF8);
        int n = t.length + (bytes == null ? 0 : bytes.length);
        byte[] frame = new byte[7 + n];
        frame[0] = 'C';
        frame[1] = 'W';
        frame[2] = 'T';
        frame[3] = (byte) n;
        frame[4] = (byte) (n >> 8);
        frame[5] = (byte) (n >> 16);
        frame[6] = (byte) (n >> 24);
        System.arraycopy(t, 0, frame, 7, t.length);
        if (bytes != null) {
            System.arraycopy(bytes, 0, frame, 7 + t.length, bytes.length);
        }
        BackEnd.sent(c.loginName, text, bytes);
        write(c, frame);
    }

    private void write(Conn c, byte[] frame) {
        synchronized (c) {
            try {
                c.out.write(frame);
                c.out.flush();
            } catch (IOException e) {
                close(c);
            }
        }
    }

    /** Open connections of an account. */
    List<Conn> connsOf(String uuid) {
        List<Conn> list = new ArrayList<Conn>();
        for (Conn c : conns) {
            if (uuid != null && uuid.equals(c.uuid)) {
                list.add(c);
            }
        }
        return list;
    }

    static String preview(byte[] body) {
        int n = Math.min(body.length, 200);
        return new String(body, 0, n, Util.UTF8).replaceAll("[\\p{Cntrl}]", ".");
    }
}
