// Stand-in for the app's back end: start and stop, and what a test can read or set.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

/**
 * The app's back end on this machine: a TLS socket server on port 18888 (the long socket,
 * protocol 1.0.2) and an HTTP server on port 18080 (message/*Message calls, OkHUtils, pictures);
 * the system properties kt.socket.port and kt.http.port, which the app reads too, change them.
 * Run it with {@code java -cp <class path> backend.BackEnd}, or from a test with
 * {@link #start()} / {@link #stop()}. The JVM of the app trusts its certificate through
 * {@code -Djavax.net.ssl.trustStore=<trustStorePath()>} (password "changeit") and checks the host
 * name with {@link #installHostnameVerifier()}.
 */
public final class BackEnd {

    public static final int SOCKET_PORT = Integer.getInteger("kt.socket.port", 18888);
    public static final int HTTP_PORT = Integer.getInteger("kt.http.port", 18080);

    private static State state = new State();
    private static Commands commands;
    private static SocketServer socketServer;
    private static HttpApi httpApi;
    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Integer> PINGS = new HashMap<String, Integer>();

    private BackEnd() {
    }

    public static void main(String[] args) throws Exception {
        start();
        log("trust store for the app: -Djavax.net.ssl.trustStore=" + trustStorePath()
                + " -Djavax.net.ssl.trustStorePassword=" + Tls.PASSWORD);
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }

    /** Starts both servers with an empty state; returns once both ports listen. */
    public static synchronized void start() throws Exception {
        if (socketServer != null) {
            return;
        }
        state = new State();
        SENT.clear();
        commands = new Commands(state);
        SocketServer s = new SocketServer(SOCKET_PORT, Tls.serverContext(), commands);
        commands.setServer(s);
        HttpApi h;
        try {
            h = new HttpApi(HTTP_PORT, state);
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        s.start();
        h.start();
        socketServer = s;
        httpApi = h;
        log("listening: TLS socket on " + SOCKET_PORT + ", HTTP on " + HTTP_PORT);
    }

    public static synchronized void stop() {
        if (socketServer != null) {
            socketServer.stop();
            httpApi.stop();
            socketServer = null;
            httpApi = null;
            log("stopped");
        }
    }

    /** The server restarts: every open socket connection is dropped, the ports stay open. */
    public static synchronized void dropConnections() {
        socketServer.dropAll();
        log("all connections dropped");
    }

    /** The trust store (JKS, password "changeit") holding the server's certificate. */
    public static String trustStorePath() {
        return Tls.trustStorePath();
    }

    public static String trustStorePassword() {
        return Tls.PASSWORD;
    }

    /** Checks a host against the peer certificate's subjectAltName entries, as Android does. */
    public static HostnameVerifier hostnameVerifier() {
        return Tls.VERIFIER;
    }

    /** Makes it the default of HttpsURLConnection, which the app's socket uses for its host check. */
    public static void installHostnameVerifier() {
        Tls.installHostnameVerifier();
    }

    /** All that the server keeps. Read (and change) it under synchronized (BackEnd.state()). */
    public static State state() {
        return state;
    }

    /** The last verification code handed out (SMS, picture, reset, watch or share code). */
    public static String lastCode() {
        return state.lastCode;
    }

    /** The last code sent to a login name, phone number or imei. */
    public static String lastCode(String to) {
        synchronized (state) {
            String c = state.codes.get(to);
            if (c == null) {
                c = state.imageCodes.get(to);
            }
            State.Watch w = state.watch(to);
            if (w != null && w.dynamicCode != null) {
                c = w.dynamicCode;
            }
            return c;
        }
    }

    /** Frames sent on the socket so far, as "login: text" (binary parts shown as their size). */
    public static List<String> sent() {
        synchronized (SENT) {
            return new ArrayList<String>(SENT);
        }
    }

    /** Keep-alive (empty) frames received so far on the connections of a login. */
    public static int pings(String login) {
        synchronized (PINGS) {
            Integer n = PINGS.get(login);
            return n != null ? n : 0;
        }
    }

    static void pinged(String login) {
        synchronized (PINGS) {
            PINGS.put(login, pings(login) + 1);
        }
    }

    /** Makes a watch known (model and software as given, null for the defaults); returns its bind code. */
    public static String addWatch(String imei, String productId, String sVer) {
        synchronized (state) {
            State.Watch w = state.watchOrNew(imei);
            if (w == null) {
                throw new IllegalArgumentException("an IMEI has 15 digits: " + imei);
            }
            if (productId != null) {
                w.productId = productId;
            }
            if (sVer != null) {
                w.sVer = sVer;
            }
            log("watch " + imei + " (" + w.productId + ", " + w.sVer + ") bind code " + w.bindCode);
            return w.bindCode;
        }
    }

    /** The bind code of a watch (the c= value of the QR code on its box). */
    public static String bindCode(String imei) {
        return addWatch(imei, null, null);
    }

    /** The watch moves: it reports the new position (TLD) to its members and checks its fences. */
    public static void moveWatch(String imei, double lat, double lon) {
        synchronized (state) {
            State.Watch w = known(imei);
            w.moveTo(lat, lon);
            commands.report(w);
        }
    }

    /** The watch feels a collision of the level (1 to 4) and reports it with its position (TLD hit). */
    public static void watchCollides(String imei, int level) {
        synchronized (state) {
            State.Watch w = known(imei);
            w.data.put("hit", new JsonPrimitive(Util.locTime() + "-" + level));
            commands.report(w);
        }
    }

    /** The watch is taken off (or put on again) and reports it with its position (TLD belt value). */
    public static void watchTakenOff(String imei, boolean off) {
        synchronized (state) {
            State.Watch w = known(imei);
            w.setEnabled.put("beltSwh", off ? 1 : 0);
            commands.report(w);
        }
    }

    /** The watch is switched off: it goes offline and every member gets P_TSTP (imei, cause, text). */
    public static void watchSwitchedOff(String imei) {
        synchronized (state) {
            State.Watch w = known(imei);
            w.online = false;
            commands.toMembers(w, "P_TSTP&" + imei + "&0& was switched off");
        }
    }

    /** The watch (an X2) raises an alert with the text: every member gets P_X2_ALERT_MESSAGE. */
    public static void watchAlerts(String imei, String text) {
        synchronized (state) {
            commands.toMembers(known(imei), "P_X2_ALERT_MESSAGE&" + text);
        }
    }

    /** The watch gets a new SIM with the number: every member gets TRACKER_CHANGED_SIM. */
    public static void watchSimChanged(String imei, String number) {
        synchronized (state) {
            State.Watch w = known(imei);
            w.mobile = number;
            commands.toMembers(w, "TRACKER_CHANGED_SIM&" + imei);
        }
    }

    /**
     * The watch makes a Bluetooth friend (another child's watch, by its imei and the child's name):
     * the friend is kept and every member gets P_FRI with the watch's friend list.
     */
    public static void watchMakesFriend(String imei, String friendImei, String friendName) {
        synchronized (state) {
            State.Watch w = known(imei);
            JsonObject friend = new JsonObject();
            friend.addProperty("id", state.newId());
            friend.addProperty("imei", friendImei);
            friend.addProperty("picId", 0);
            friend.addProperty("pic", "");
            friend.addProperty("name", friendName);
            friend.addProperty("friendMobile", Device.simNumber(friendImei));
            w.friends.add(friend);
            JsonObject list = Commands.friendsOut(w);
            JsonObject o = new JsonObject();
            String name = w.profile.has("name") ? w.profile.get("name").getAsString() : imei;
            o.addProperty("reason", 0);
            o.addProperty("message", name + " made a new friend: " + friendName);
            JsonArray friends = new JsonArray();
            friends.add(list);
            o.add("friends", friends);
            commands.toMembers(w, "P_FRI&" + Util.json(o));
        }
    }

    /**
     * The watch leaves a notice for each member (P_TRACKER_NOTICE_TO_MEMBER): the function it is
     * about, a title, the text, a type (9 a tariff result) and where it was (0, 0 for nowhere).
     */
    public static void watchNotice(String imei, String functionName, String title, String content, int type,
                                   double lat, double lon) {
        synchronized (state) {
            State.Watch w = known(imei);
            for (State.Binding b : w.bindings) {
                State.Account a = state.accountByUuid(b.uuid);
                JsonObject o = new JsonObject();
                o.addProperty("imei", imei);
                o.addProperty("memberId", a != null ? a.loginName : b.uuid);
                o.addProperty("functionName", functionName);
                o.addProperty("title", title);
                o.addProperty("content", content);
                o.addProperty("operationTime", System.currentTimeMillis());
                o.addProperty("latitude", lat);
                o.addProperty("longitude", lon);
                o.addProperty("type", type);
                commands.toAccount(b.uuid, "P_TRACKER_NOTICE_TO_MEMBER&" + Util.json(o));
            }
        }
    }

    private static State.Watch known(String imei) {
        State.Watch w = state.watch(imei);
        if (w == null) {
            throw new IllegalArgumentException("unknown watch " + imei);
        }
        return w;
    }

    /** The watch sends a message (type DF voice, PI/DI picture, TM text ...) to its members; returns its id. */
    public static String watchSends(String imei, String type, byte[] bytes, long recordTimeMs) {
        synchronized (state) {
            State.Watch w = known(imei);
            return commands.watchSends(w, type, bytes, recordTimeMs);
        }
    }

    /** The watch starts a video call to its members; returns the offer id. */
    public static String watchCalls(String imei) {
        synchronized (state) {
            State.Watch w = known(imei);
            return commands.watchCalls(w);
        }
    }

    /** The child makes a wish on the watch (type "0" voice with its audio, "1" text), which the watch pushes to its members. */
    public static void watchWishes(String imei, String type, String text, byte[] audio) {
        synchronized (state) {
            State.Watch w = known(imei);
            commands.watchWishes(w, type, text, audio);
        }
    }

    /** Sets the emoticon pack (a zip) the server hands to apps that have an older version. */
    public static void setEmoticonPack(int version, byte[] zip) {
        synchronized (state) {
            state.emoticonVersion = version;
            state.emoticonPack = zip;
        }
    }

    /** Pushes a music of the day to the watches of a model (its audio served under /pic/); returns its id. */
    public static String addDailyMusic(String productId, String title, String description, byte[] audio) {
        synchronized (state) {
            String id = state.newId();
            String name = id + "_music.mp3";
            state.files.put(name, audio);
            JsonObject m = new JsonObject();
            m.addProperty("id", Long.parseLong(id));
            m.addProperty("tag", productId);
            m.addProperty("title", title);
            m.addProperty("sendTimer", System.currentTimeMillis());
            m.addProperty("type", "music");
            m.addProperty("audioName", title);
            m.addProperty("audioSize", String.valueOf(audio.length));
            m.addProperty("description", description);
            m.addProperty("audioUrl", Device.IMAGE_SERVER + name);
            m.addProperty("picUrl", "");
            state.dailyMusic.add(m);
            return id;
        }
    }

    /** Adds a home advert: its picture (served under /pic/) opens the link; returns its id. */
    public static String addAdvert(String link, byte[] picture) {
        synchronized (state) {
            String id = state.newId();
            String name = id + "_adv.jpg";
            state.files.put(name, picture);
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("link", link);
            a.addProperty("imgUrl", Device.IMAGE_SERVER + name);
            state.adverts.add(a);
            return id;
        }
    }

    /** Publishes a release of the app (its package served under /pic/), which the update check then offers. */
    public static void publishApp(int versionCode, String desc, byte[] apk) {
        synchronized (state) {
            String name = state.newId() + "_app.apk";
            state.files.put(name, apk);
            JsonObject r = new JsonObject();
            r.addProperty("versionCode", versionCode);
            r.addProperty("desc", desc);
            r.addProperty("link", Device.IMAGE_SERVER + name);
            state.appRelease = r;
        }
    }

    /** Adds a story album to the catalogue; returns its id. */
    public static String addStoryAlbum(String tag, String title) {
        synchronized (state) {
            JsonObject a = new JsonObject();
            String id = state.newId();
            a.addProperty("id", Long.parseLong(id));
            a.addProperty("album_title", title);
            a.addProperty("tag", tag);
            a.addProperty("cover_url_large", "");
            a.addProperty("cover_url_middle", "");
            state.storyAlbums.add(a);
            return id;
        }
    }

    /** Adds a track (its audio served under /pic/) to an album of the catalogue. */
    public static void addStoryTrack(String albumId, String title, int seconds, byte[] audio) {
        synchronized (state) {
            String name = state.newId() + "_track.mp3";
            state.files.put(name, audio);
            JsonObject t = new JsonObject();
            t.addProperty("track_title", title);
            t.addProperty("cover_url_middle", "");
            t.addProperty("duration", seconds);
            t.addProperty("favorite_count", 0);
            t.addProperty("play_url_64", Device.IMAGE_SERVER + name);
            t.addProperty("download_size", audio.length);
            List<JsonObject> list = state.storyTracks.get(albumId);
            if (list == null) {
                list = new ArrayList<JsonObject>();
                state.storyTracks.put(albumId, list);
            }
            list.add(t);
        }
    }

    static void code(String to, String code, String what) {
        state.lastCode = code;
        log("CODE " + code + " : " + what);
    }

    static void sent(String login, String text, byte[] bytes) {
        String line = (login != null ? login : "-") + ": " + (text.length() > 2000 ? text.substring(0, 2000) + "..." : text)
                + (bytes != null ? "[" + bytes.length + " bytes]" : "");
        SENT.add(line);
        log("-> " + line);
    }

    static void log(String msg) {
        System.out.println("[backend] " + msg);
    }
}
