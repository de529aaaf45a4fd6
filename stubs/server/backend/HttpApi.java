// Stand-in for the app's back end: the HTTP calls (message/*Message, OkHUtils, picture upload and download) and the map's geocode call.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Every call is told by the last part of its path (the bases of Utils are all
 * http://localhost:18080/), so "…/api/adList" is "adList" and "…/phoneRegistration?" is
 * "phoneRegistration". Parameters come from the query, a JSON body, the "opt" envelope's
 * requestInfo, a form body or multipart parts. Replies are {"code":0,"desc":…,"data":…}; a refusal
 * has code 1 and the reason in desc.
 */
final class HttpApi implements HttpHandler {

    private final State st;
    private final HttpServer server;
    private final KeyPair rsa;

    HttpApi(int port, State st) throws Exception {
        this.st = st;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        rsa = gen.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    /** One request: what the path names and the parameters, whichever way they came. */
    private static final class Call {
        String method;
        String name;
        String path;
        JsonObject p = new JsonObject();
        byte[] file;
        String fileName = "";
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Call call = read(ex);
            BackEnd.log("HTTP " + call.method + " " + ex.getRequestURI() + " " + trim(call.p.toString()));
            synchronized (st) {
                route(ex, call);
            }
        } catch (Exception e) {
            BackEnd.log("HTTP " + ex.getRequestURI() + " failed: " + e);
            e.printStackTrace();
            reply(ex, 500, "text/plain", ("server error: " + e).getBytes(Util.UTF8));
        } finally {
            ex.close();
        }
    }

    private static String trim(String s) {
        return s.length() > 400 ? s.substring(0, 400) + "..." : s;
    }

    private Call read(HttpExchange ex) throws IOException {
        Call call = new Call();
        call.method = ex.getRequestMethod();
        call.path = ex.getRequestURI().getPath();
        String path = call.path;
        while (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        call.name = path.substring(path.lastIndexOf('/') + 1);
        form(call.p, ex.getRequestURI().getRawQuery());
        byte[] body = Util.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/")) {
            multipart(call, body, type);
        } else if (body.length > 0) {
            String text = new String(body, Util.UTF8);
            JsonObject o = Util.obj(text);
            if (o != null) {
                Util.merge(call.p, o);
                JsonElement info = o.get("requestInfo");
                if (info != null && info.isJsonPrimitive()) {
                    info = Util.parse(info.getAsString());
                }
                if (info != null && info.isJsonObject()) {
                    Util.merge(call.p, info.getAsJsonObject());
                }
            } else if (text.indexOf('=') > 0) {
                form(call.p, text);
            }
        }
        return call;
    }

    private static void form(JsonObject p, String query) throws IOException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            String v = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            if (k.length() > 0) {
                p.addProperty(k, v);
            }
        }
    }

    /** Text parts go to the parameters, the "file" part to call.file. */
    private static void multipart(Call call, byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] sep = ("--" + boundary).getBytes(Util.UTF8);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(Util.UTF8), start);
            int next = indexOf(body, sep, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, Util.UTF8);
            int from = headEnd + 4;
            int to = next - 2;
            byte[] content = new byte[Math.max(0, to - from)];
            System.arraycopy(body, from, content, 0, content.length);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                call.file = content;
                call.fileName = fileName;
            } else if (name != null) {
                call.p.addProperty(name, new String(content, Util.UTF8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        String lower = head.toLowerCase(Locale.US);
        int i = lower.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        int to = head.indexOf('"', from);
        return to < 0 ? null : head.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ routing

    private void route(HttpExchange ex, Call c) throws IOException {
        if (c.path.contains("/pic/")) {
            picture(ex, c);
            return;
        }
        if (c.path.endsWith("/geocode/json")) {
            geocode(ex, c);
            return;
        }
        switch (c.name) {
            case "phoneRegistration": register(ex, c, true); break;
            case "registration": register(ex, c, false); break;
            case "registrationCaptcha": smsCode(ex, c, str(c, "loginName")); break;
            case "registration_img": imageCode(ex, c); break;
            case "img_code": imageCodeCheck(ex, c); break;
            case "password_reset_requestEx": resetRequest(ex, c); break;
            case "password_resetEx": reset(ex, c); break;
            case "member_info": memberInfo(ex, c); break;
            case "member_modify": memberModify(ex, c); break;
            case "phone_mod_captcha": smsCode(ex, c, str(c, "newPhone")); break;
            case "phone_modify": phoneModify(ex, c); break;
            case "bind.do": bindInfo(ex, c); break;
            case "getRsaPublicKey": rsaKey(ex); break;
            case "bluetoothUpdate": bluetoothUpdate(ex, c); break;
            case "trackerUpdate": trackerUpdate(ex, c); break;
            case "splash": ok(ex, "no splash picture", new JsonObject()); break;
            case "adList": adverts(ex); break;
            case "lastArticleDate": ok(ex, "no article", new JsonObject()); break;
            case "checkUpdate": checkUpdate(ex, c); break;
            case "appList": appList(ex); break;
            case "accessToken": storyToken(ex); break;
            case "childClassify": storyTags(ex); break;
            case "albums": storyAlbums(ex, c, false); break;
            case "search": storyAlbums(ex, c, true); break;
            case "tracks": storyTracks(ex, c); break;
            case "musicDetail": musicDetail(ex, c); break;
            case "upload": upload(ex, c); break;
            case "":
                envelope(ex, c);
                break;
            default:
                BackEnd.log("HTTP: no handler for " + c.path);
                reply(ex, 404, "text/plain", ("no such call: " + c.path).getBytes(Util.UTF8));
        }
    }

    private static String str(Call c, String key) {
        return Util.str(c.p, key);
    }

    private void ok(HttpExchange ex, String desc, JsonElement data) throws IOException {
        answer(ex, 0, desc, data);
    }

    private void refuse(HttpExchange ex, String desc) throws IOException {
        answer(ex, 1, desc, null);
    }

    private void answer(HttpExchange ex, int code, String desc, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        o.add("data", data == null ? new JsonObject() : data);
        json(ex, o);
    }

    private void json(HttpExchange ex, JsonElement o) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", Util.json(o).getBytes(Util.UTF8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ------------------------------------------------------------------ accounts

    private void register(HttpExchange ex, Call c, boolean withCode) throws IOException {
        String name = str(c, "loginName");
        String password = str(c, "password");
        if (name.length() == 0 || password.length() == 0) {
            refuse(ex, "login name and password are needed");
            return;
        }
        if (withCode && !str(c, "captcha").equals(st.codes.get(name))) {
            refuse(ex, "wrong verification code");
            return;
        }
        if (!withCode && str(c, "confirmPassword").length() > 0 && !password.equals(str(c, "confirmPassword"))) {
            refuse(ex, "the passwords differ");
            return;
        }
        State.Account a = st.account(name);
        if (a != null) {
            if (!withCode && a.password.equals(password)) {
                ok(ex, "account exists", new JsonObject());
            } else {
                refuse(ex, "account " + name + " exists");
            }
            return;
        }
        a = new State.Account();
        a.loginName = name;
        a.password = password;
        a.uuid = st.newId();
        a.email = str(c, "email");
        a.source = Device.intOf(str(c, "source"), 1);
        if (name.matches("\\d{6,15}")) {
            a.phone = name;
        }
        st.accounts.put(name, a);
        if (withCode) {
            st.codes.remove(name);
        }
        BackEnd.log("account " + name + " registered, member id " + a.uuid);
        ok(ex, "registered", new JsonObject());
    }

    private void smsCode(HttpExchange ex, Call c, String to) throws IOException {
        if (to.length() == 0) {
            refuse(ex, "no number given");
            return;
        }
        String code = Util.digits(6);
        st.codes.put(to, code);
        BackEnd.code(to, code, "verification code sent to " + to);
        ok(ex, "verification code sent", new JsonObject());
    }

    private void imageCode(HttpExchange ex, Call c) throws IOException {
        String name = str(c, "loginName");
        String code = Util.digits(4);
        st.imageCodes.put(name, code);
        BackEnd.code(name, code, "picture code for " + name);
        reply(ex, 200, "image/png", picture(code));
    }

    /** The picture code, drawn as seven-segment digits (no fonts needed). */
    private static byte[] picture(String code) throws IOException {
        int w = 24 * code.length() + 16;
        BufferedImage img = new BufferedImage(w, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, 48);
        g.setColor(new Color(40, 60, 140));
        int[] segs = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < code.length(); i++) {
            int s = segs[code.charAt(i) - '0'];
            int x = 10 + i * 24;
            int y = 6;
            if ((s & 1) != 0) g.fillRect(x, y, 14, 3);
            if ((s & 2) != 0) g.fillRect(x + 12, y, 3, 18);
            if ((s & 4) != 0) g.fillRect(x + 12, y + 18, 3, 18);
            if ((s & 8) != 0) g.fillRect(x, y + 33, 14, 3);
            if ((s & 16) != 0) g.fillRect(x, y + 18, 3, 18);
            if ((s & 32) != 0) g.fillRect(x, y, 3, 18);
            if ((s & 64) != 0) g.fillRect(x, y + 16, 14, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The picture code is right: the registration code goes out by SMS. */
    private void imageCodeCheck(HttpExchange ex, Call c) throws IOException {
        String name = str(c, "loginName");
        String want = st.imageCodes.get(name);
        if (want == null || !want.equalsIgnoreCase(str(c, "code"))) {
            refuse(ex, "wrong picture code");
            return;
        }
        st.imageCodes.remove(name);
        smsCode(ex, c, name);
    }

    /** data 1: a code went to the phone (the app asks for it); 2: a reset mail went to the address. */
    private void resetRequest(HttpExchange ex, Call c) throws IOException {
        String name = str(c, "param");
        State.Account a = accountOrRefuse(ex, name);
        if (a == null) {
            return;
        }
        String code = Util.digits(6);
        st.codes.put(name, code);
        boolean phone = a.phone.length() > 0 || name.matches("\\d{6,15}");
        BackEnd.code(name, code, (phone ? "password reset code sent by SMS for " : "password reset mail sent for ") + name);
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("desc", phone ? "verification code sent" : "a mail to reset the password was sent");
        o.addProperty("data", phone ? 1 : 2);
        json(ex, o);
    }

    private void reset(HttpExchange ex, Call c) throws IOException {
        String name = str(c, "loginName");
        State.Account a = accountOrRefuse(ex, name);
        if (a == null) {
            return;
        }
        if (!str(c, "captcha").equals(st.codes.get(name))) {
            refuse(ex, "wrong verification code");
            return;
        }
        if (str(c, "password").length() == 0) {
            refuse(ex, "empty password");
            return;
        }
        a.password = str(c, "password");
        st.codes.remove(name);
        ok(ex, "password changed", new JsonObject());
    }

    private State.Account accountOrRefuse(HttpExchange ex, String name) throws IOException {
        State.Account a = st.account(name);
        if (a == null) {
            refuse(ex, "account " + name + " not found");
        }
        return a;
    }

    private State.Account member(Call c) {
        String id = str(c, "memberId");
        if (id.length() == 0) {
            id = str(c, "uid");
        }
        return st.accountByUuid(id);
    }

    private void memberInfo(HttpExchange ex, Call c) throws IOException {
        State.Account a = member(c);
        if (a == null) {
            refuse(ex, "member not found");
            return;
        }
        JsonObject d = new JsonObject();
        d.addProperty("name", a.name);
        d.addProperty("email", a.email);
        d.addProperty("qq", a.qq);
        d.addProperty("phone", a.phone);
        d.addProperty("source", a.source);
        ok(ex, "ok", d);
    }

    private void memberModify(HttpExchange ex, Call c) throws IOException {
        State.Account a = member(c);
        if (a == null) {
            refuse(ex, "member not found");
            return;
        }
        if (c.p.has("name")) {
            a.name = str(c, "name");
        }
        if (c.p.has("email")) {
            a.email = str(c, "email");
        }
        if (c.p.has("qq")) {
            a.qq = str(c, "qq");
        }
        ok(ex, "saved", new JsonObject());
    }

    /** The number of an account or, when memberId is a bound watch's imei, of that watch's SIM. */
    private void phoneModify(HttpExchange ex, Call c) throws IOException {
        String neu = str(c, "newPhone");
        if (neu.length() == 0 || !str(c, "captcha").equals(st.codes.get(neu))) {
            refuse(ex, "wrong verification code");
            return;
        }
        State.Watch w = st.watch(str(c, "memberId"));
        State.Account a = member(c);
        if (w != null) {
            w.mobile = neu;
        } else if (a != null) {
            a.phone = neu;
        } else {
            refuse(ex, "member not found");
            return;
        }
        st.codes.remove(neu);
        ok(ex, "number changed", new JsonObject());
    }

    private void bindInfo(HttpExchange ex, Call c) throws IOException {
        State.Watch w = st.watch(str(c, "imei"));
        if (w == null) {
            refuse(ex, "watch not found");
            return;
        }
        w.data.put("bindInfo", c.p.deepCopy());
        ok(ex, "saved", new JsonObject());
    }

    /** Envelope calls to the base URL: opt 2 login, opt 6 password change. */
    private void envelope(HttpExchange ex, Call c) throws IOException {
        String opt = str(c, "opt");
        if ("2".equals(opt)) {
            State.Account a = st.account(str(c, "loginId"));
            if (a == null || !a.password.equals(str(c, "password"))) {
                refuse(ex, a == null ? "account not found" : "wrong password");
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", 0);
            o.addProperty("desc", "ok");
            o.addProperty("serverTime", Util.time("yyyy-MM-dd HH:mm:ss"));
            o.addProperty("uid", a.uuid);
            o.add("data", new JsonObject());
            json(ex, o);
        } else if ("6".equals(opt)) {
            State.Account a = st.accountByUuid(str(c, "uid"));
            if (a == null || !a.password.equals(str(c, "password"))) {
                refuse(ex, "wrong old password");
                return;
            }
            a.password = str(c, "newPassword");
            ok(ex, "password changed", new JsonObject());
        } else {
            refuse(ex, "unknown opt " + opt);
        }
    }

    // ------------------------------------------------------------------ tms: key, updates, adverts, apps

    private void rsaKey(HttpExchange ex) throws IOException {
        RSAPublicKey pub = (RSAPublicKey) rsa.getPublic();
        JsonObject d = new JsonObject();
        d.addProperty("publicExpnent", pub.getPublicExponent().toString());
        d.addProperty("publicModulue", pub.getModulus().toString());
        ok(ex, "ok", d);
    }

    /** The release published when it is newer than the app's version, else the app's own version is the newest. */
    private void checkUpdate(HttpExchange ex, Call c) throws IOException {
        if (st.appRelease != null && Util.num(st.appRelease, "versionCode", 0) > Device.intOf(str(c, "versionCode"), 0)) {
            JsonObject d = st.appRelease.deepCopy();
            d.addProperty("isUpdate", 1);
            ok(ex, "newer version", d);
            return;
        }
        JsonObject d = new JsonObject();
        d.addProperty("versionCode", Device.intOf(str(c, "versionCode"), 0));
        d.addProperty("isUpdate", 0);
        d.addProperty("desc", "");
        d.addProperty("link", "");
        ok(ex, "no newer version", d);
    }

    /** The Bluetooth firmware published for the watch's model when it is not the one the watch has. */
    private void bluetoothUpdate(HttpExchange ex, Call c) throws IOException {
        synchronized (st) {
            JsonObject published = st.btFirmware.get(str(c, "trackerType"));
            if (published != null && !Util.str(published, "btVersion").equals(str(c, "btVersion"))) {
                ok(ex, "newer firmware", published.deepCopy());
                return;
            }
        }
        ok(ex, "no newer firmware", new JsonObject());
    }

    /** The firmware published for the watch's model, else the watch's own software is the newest this server knows. */
    private void trackerUpdate(HttpExchange ex, Call c) throws IOException {
        String sVer = str(c, "trackerSoftVersion");
        synchronized (st) {
            JsonObject published = st.firmware.get(str(c, "trackerType"));
            if (published != null) {
                ok(ex, "latest version", published.deepCopy());
                return;
            }
        }
        JsonObject d = new JsonObject();
        int i = sVer.toLowerCase(Locale.US).lastIndexOf("sv");
        d.addProperty("versionCode", i >= 0 ? Device.intOf(sVer.substring(i + 2).split("_")[0], 0) : 0);
        d.addProperty("versionName", sVer);
        d.addProperty("description", "");
        d.addProperty("publishedTime", 0);
        ok(ex, "no newer version", d);
    }

    private void adverts(HttpExchange ex) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("desc", "ok");
        o.add("result", Util.list(st.adverts));
        o.add("data", new JsonObject());
        json(ex, o);
    }

    private void appList(HttpExchange ex) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", "0");
        o.addProperty("msg", "ok");
        o.add("data", Util.list(st.appStore));
        json(ex, o);
    }

    // ------------------------------------------------------------------ stories (a catalogue a test fills)

    private void storyToken(HttpExchange ex) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", Util.token());
        o.addProperty("expires_in", 7200);
        json(ex, o);
    }

    private void storyTags(HttpExchange ex) throws IOException {
        List<String> tags = new ArrayList<String>();
        for (JsonObject a : st.storyAlbums) {
            if (!tags.contains(Util.str(a, "tag"))) {
                tags.add(Util.str(a, "tag"));
            }
        }
        JsonArray out = new JsonArray();
        for (String t : tags) {
            JsonObject o = new JsonObject();
            o.addProperty("tag_name", t);
            o.addProperty("kind", "album");
            out.add(o);
        }
        json(ex, out);
    }

    private static final int PAGE = 20;

    private void storyAlbums(HttpExchange ex, Call c, boolean search) throws IOException {
        String key = search ? str(c, "q") : str(c, "tag");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject a : st.storyAlbums) {
            if (search ? Util.str(a, "album_title").contains(key) : Util.str(a, "tag").equals(key)) {
                found.add(a);
            }
        }
        json(ex, page(found, Device.intOf(str(c, "page"), 1), "albums"));
    }

    private void storyTracks(HttpExchange ex, Call c) throws IOException {
        List<JsonObject> tracks = st.storyTracks.get(str(c, "album_id"));
        json(ex, page(tracks != null ? tracks : new ArrayList<JsonObject>(), Device.intOf(str(c, "page"), 1), "tracks"));
    }

    /** The detail of a daily music (MusicPushResp: status, msg, data). */
    private void musicDetail(HttpExchange ex, Call c) throws IOException {
        JsonObject o = new JsonObject();
        JsonObject m = Util.find(st.dailyMusic, "id", str(c, "id"));
        if (m != null) {
            JsonObject d = new JsonObject();
            for (String k : new String[]{"type", "audioName", "audioSize", "description", "audioUrl", "picUrl"}) {
                d.addProperty(k, Util.str(m, k));
            }
            o.addProperty("status", "0");
            o.add("data", d);
            json(ex, o);
            return;
        }
        o.addProperty("status", "1");
        o.addProperty("msg", "no music " + str(c, "id"));
        json(ex, o);
    }

    private static JsonObject page(List<JsonObject> all, int page, String field) {
        page = Math.max(1, page);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            items.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_count", all.size());
        o.addProperty("total_page", Math.max(1, (all.size() + PAGE - 1) / PAGE));
        o.addProperty("current_page", page);
        o.add(field, items);
        return o;
    }

    // ------------------------------------------------------------------ pictures

    private void upload(HttpExchange ex, Call c) throws IOException {
        if (c.file == null || c.file.length == 0) {
            refuse(ex, "no file");
            return;
        }
        String base = str(c, "uploadFileName").length() > 0 ? str(c, "uploadFileName") : c.fileName;
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = st.newId() + "_" + (base.length() > 0 ? base : "upload.jpg");
        st.files.put(name, c.file);
        BackEnd.log("picture " + name + " stored (" + c.file.length + " bytes) for member " + str(c, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("code", "success");
        o.addProperty("desc", "ok");
        JsonArray data = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("master", name);
        data.add(item);
        o.add("data", data);
        json(ex, o);
    }

    /**
     * …/maps/api/geocode/json?latlng=lat,lon: the city of the point, as the geocode service answers
     * (results[0].address_components, the city typed "locality"), from the known cities of the map
     * search stand-in; a municipality is its own city. No known city near: no results.
     */
    private void geocode(HttpExchange ex, Call c) throws IOException {
        // No key parameter is read, so every request gets an answer. The public geocode service at
        // this path refuses a request that lacks a valid key and answers with status
        // REQUEST_DENIED. A missing latlng gives a one-element array, so near stays null and the
        // reply is ZERO_RESULTS; the public service answers INVALID_REQUEST. A part that is not a
        // number makes parseDouble throw, and handle then replies HTTP 500 rather than with a JSON
        // status.
        String[] latlng = str(c, "latlng").split(",");
        String[] near = latlng.length == 2 ? com.amap.api.services.geocoder.GeocodeSearch.nearestCity(
                Double.parseDouble(latlng[0].trim()), Double.parseDouble(latlng[1].trim())) : null;
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        // This stub builds at most one result, with only a locality and a first-level
        // administrative area. Neither has a geometry or a place id. The public service can return
        // several results for a point, each with more address components (such as country, route
        // or postal code) and a geometry block.
        if (near != null) {
            JsonArray parts = new JsonArray();
            parts.add(addressPart(near[1].length() > 0 ? near[1] : near[0], "locality"));
            parts.add(addressPart(near[0], "administrative_area_level_1"));
            JsonObject result = new JsonObject();
            result.add("address_components", parts);
            result.addProperty("formatted_address", near[0] + near[1]);
            results.add(result);
        }
        o.add("results", results);
        o.addProperty("status", near != null ? "OK" : "ZERO_RESULTS");
        json(ex, o);
    }

    private static JsonObject addressPart(String name, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", name);
        o.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        o.add("types", types);
        return o;
    }

    private void picture(HttpExchange ex, Call c) throws IOException {
        byte[] b = st.files.get(c.name);
        if (b == null) {
            reply(ex, 404, "text/plain", ("no picture " + c.name).getBytes(Util.UTF8));
            return;
        }
        String lower = c.name.toLowerCase(Locale.US);
        reply(ex, 200, lower.endsWith(".png") ? "image/png" : lower.endsWith(".mp3") ? "audio/mpeg"
                : "image/jpeg", b);
    }
}
