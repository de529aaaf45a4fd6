// Stand-in for the app's back end: the handlers of the long-socket commands, replies and pushes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One method per command family. Requests are "CMD&orderId&payload"; replies are
 * "R_CMD&status&orderId[&data]" (status "0" = done, "1" = refused with a message, "W001" = watch
 * offline, "E105"/"E108" for the login); pushes are "P_X&json". Settings a member changes are also
 * pushed to the other members bound to the same watch. Where the app waits for the watch, the
 * watch's answer is sent too (TLD after a locate, the photo after "pzdw", P_TARIFFS, the video
 * answer).
 */
final class Commands {

    /** Size of one chunk of a voice or picture transfer, as the app cuts them. */
    static final int CHUNK = 10240;

    private final State st;
    private SocketServer server;

    /** A transfer the app sends (RAU ... SAE), by login + id. */
    private static final class Upload {
        String[] targets;
        String type;
        int count;
        long recordTime;
        byte[][] chunks;
    }

    /** A transfer the watch sends to the app, by id. */
    private static final class Download {
        byte[][] chunks;
    }

    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private final Map<String, Download> downloads = new HashMap<String, Download>();

    Commands(State st) {
        this.st = st;
    }

    void setServer(SocketServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ dispatch

    void handle(SocketServer.Conn c, byte[] body) {
        int i = 0;
        while (i < body.length && body[i] != '&' && body[i] != '{') {
            i++;
        }
        String cmd = new String(body, 0, i, Util.UTF8);
        byte[] payload = null;
        String text;
        if ("SAU".equals(cmd) || "C_WEARER_AVATAR".equals(cmd)) {
            int at = afterSeparator(body, "SAU".equals(cmd) ? 3 : 5);
            text = new String(body, 0, at, Util.UTF8);
            payload = new byte[body.length - at];
            System.arraycopy(body, at, payload, 0, payload.length);
            BackEnd.log("<- " + who(c) + " " + text + " [" + payload.length + " bytes]");
        } else {
            text = new String(body, Util.UTF8);
            BackEnd.log("<- " + who(c) + " " + (text.length() > 600 ? text.substring(0, 600) + "..." : text));
        }
        synchronized (st) {
            if (cmd.length() == 0) {
                video(c, Util.obj(text));
                return;
            }
            if (!"REQ".equals(cmd) && c.uuid == null) {
                BackEnd.log(who(c) + ": " + cmd + " before login, ignored");
                return;
            }
            String[] f = split(text, cmd);
            dispatch(c, cmd, f, text, payload);
        }
    }

    /** Index after the n-th '&' (the whole body when there are fewer). */
    private static int afterSeparator(byte[] body, int n) {
        int seen = 0;
        for (int i = 0; i < body.length; i++) {
            if (body[i] == '&' && ++seen == n) {
                return i + 1;
            }
        }
        return body.length;
    }

    private static String[] split(String text, String cmd) {
        if (text.length() > cmd.length() && text.charAt(cmd.length()) == '{') {
            return new String[]{cmd, "", text.substring(cmd.length())};
        }
        return text.split("&", -1);
    }

    private void dispatch(SocketServer.Conn c, String cmd, String[] f, String text, byte[] payload) {
        switch (cmd) {
            case "REQ": login(c, f); break;
            case "Q_WEARER": wearerQuery(c, f); break;
            case "C_WEARER": wearerAdd(c, f); break;
            case "U_WEARER": wearerUpdate(c, f); break;
            case "D_WEARER": wearerDelete(c, f); break;
            case "C_WEARER_AVATAR": avatarUpload(c, f, payload); break;
            case "G_WEARER_AVATAR": avatarGet(c, f); break;
            case "WEARER_GET_ALL_BINDINGS": bindings(c, f); break;
            case "WEARER_CHANGE_ADMIN": changeAdmin(c, f); break;
            case "WEARER_ADMIN_DELETE": unbind(c, f); break;
            case "G_BINDING_VALIDATION_CODE": shareCode(c, f); break;
            case "G_TRACKER_VALIDATION_CODE": dynamicCode(c, f); break;
            case "G_TRACKER_INFO": relation(c, f); break;
            case "Q_TRACKER_INFO": trackerInfo(c, f); break;
            case "U_PASSWORD": password(c, f); break;
            case "S_DATETIME": dateTime(c, f); break;
            // family numbers, contacts, friends
            case "S_FN": store(c, f, "R_S_FN", "fns", null); break;
            case "Q_FN": familyNumbers(c, f); break;
            case "S_FN_EX": numbersSet(c, f, "R_S_FN_EX", "fnsEx", "fns", "P_FN_EX"); break;
            case "Q_FN_EX": numbersQuery(c, f); break;
            case "MS_CTTS": numbersSet(c, f, "R_MS_CTTS", "ctts", "ctts", "P_CTTS"); break;
            case "MG_ALL_CTTS": contacts(c, f); break;
            case "Q_FRI": friendsQuery(c, f); break;
            case "U_FRI": friendUpdate(c, f); break;
            case "D_FRI": friendsDelete(c, f); break;
            // times and modes
            case "S_MUTE_RANGE": ranges(c, f, "R_S_MUTE_RANGE", "mrs", "mrs", "P_MUTE_RANGE"); break;
            case "Q_MUTE_RANGE": rangesQuery(c, f, "R_Q_MUTE_RANGE", "mrs", "mrs"); break;
            case "S_FORBID_RANGE": ranges(c, f, "R_S_FORBID_RANGE", "forbid", "mrs", "P_FORBID_RANGE"); break;
            case "Q_FORBID_RANGE": rangesQuery(c, f, "R_Q_FORBID_RANGE", "forbid", "mrs"); break;
            case "S_ALARM_RING": ranges(c, f, "R_S_ALARM_RING", "ars", "ars", "P_ALARM_RING"); break;
            case "Q_ALARM_RING": rangesQuery(c, f, "R_Q_ALARM_RING", "ars", "ars"); break;
            case "S_AUTO_POWER": autoPower(c, f); break;
            case "MQ_AUTO_POWER": autoPowerQuery(c, f); break;
            case "S_AUTO_ANSWER": flag(c, f, "R_S_AUTO_ANSWER", "autoAnswer", "auto_type", "P_AA"); break;
            case "S_CONNECT_MODE": flag(c, f, "R_S_CONNECT_MODE", "connectMode", "connect_mode", "P_CM"); break;
            case "S_RING_MODE": flag(c, f, "R_S_RING_MODE", "ringMode", "ringing", "P_RI"); break;
            case "E_WL": flag(c, f, "R_E_WL", "whiteList", "enable_fn_wl", "P_E_WL"); break;
            case "S_SMS_LOC": flag(c, f, "R_S_SMS_LOC", "smslocSwh", "sms_location", "P_SMS_LOC"); break;
            case "SET_TIME_MODE": flag(c, f, "R_SET_TIME_MODE", "timeMode", "hourTime24", "P_TM"); break;
            case "S_WORK_MODE": workMode(c, f, "R_S_WORK_MODE", "workMode"); break;
            case "Q_WORK_MODE": workModeQuery(c, f, "R_Q_WORK_MODE", "workMode"); break;
            case "S_WORK_MODE_HV": workMode(c, f, "R_S_WORK_MODE_HV", "workModeHV"); break;
            case "Q_WORK_MODE_HV": workModeQuery(c, f, "R_Q_WORK_MODE_HV", "workModeHV"); break;
            case "SET_GAME": store(c, f, "R_SET_GAME", "game", null); break;
            case "M_SET_WIFI": store(c, f, "R_M_SET_WIFI", "wifiConnect", null); break;
            case "M_SET_THEME": store(c, f, "R_M_SET_THEME", "theme", null); break;
            case "M_QUERY_THEME": themeQuery(c, f); break;
            case "M_SET_MODE": store(c, f, "R_M_SET_MODE", "appMode", null); break;
            case "M_QUERY_MODE": stored(c, f, "R_M_QUERY_MODE", "appMode"); break;
            case "M_SET_CITY": citySet(c, f); break;
            case "Q_TRACKER_CITY": stored(c, f, "R_Q_TRACKER_CITY", "city"); break;
            case "Q_TRACKER_CITY_LIST": cityList(c, f); break;
            case "RESET_TRACKER": reset(c, f); break;
            case "Q_TARIFFS": tariff(c, f); break;
            // places
            case "C_ALERT_AREA": areaSet(c, f, true); break;
            case "U_ALERT_AREA": areaSet(c, f, false); break;
            case "G_ALERT_AREA": areaGet(c, f); break;
            case "ENABLE_ALERT_AREA": areaEnable(c, f); break;
            case "D_ALERT_AREA": areaDelete(c, f); break;
            case "C_LOC_MARK": markSet(c, f, true); break;
            case "U_LOC_MARK": markSet(c, f, false); break;
            case "Q_LOC_MARK": markQuery(c, f); break;
            case "D_LOC_MARK": markDelete(c, f); break;
            case "C_LOCATION_INFO": placeSet(c, f, "R_C_LOCATION_INFO", false, true); break;
            case "U_LOCATION_INFO": placeSet(c, f, "R_U_LOCATION_INFO", false, false); break;
            case "D_LOCATION_INFO": placeDelete(c, f, "R_D_LOCATION_INFO", false); break;
            case "C_LOCATION_TIMES": placeSet(c, f, "R_C_LOCATION_TIMES", true, true); break;
            case "U_LOCATION_TIMES": placeSet(c, f, "R_U_LOCATION_TIMES", true, false); break;
            case "D_LOCATION_TIMES": placeDelete(c, f, "R_D_LOCATION_TIMES", true); break;
            case "Q_LOCATION_DATA": placesQuery(c, f); break;
            case "Q_ALERT_PUSH_HIS": alertLogs(c, f); break;
            case "C_PUSH_MESSAGE_HIS": alertLogAdd(c, f); break;
            // positions
            case "Q_TLD": tldQuery(c, f); break;
            case "Q_TLL": allPositions(c, f); break;
            case "SET_LOCATE_ACTION": locateAction(c, f); break;
            case "Q_LOCATION": history(c, f); break;
            case "U_TRACKER_LATEST_LOCATION": phoneLocation(c, f); break;
            case "G_TRACKER_WIFI": wifiGet(c, f); break;
            case "U_WIFI_LOCATION": wifiLocation(c, f); break;
            case "Q_WIFI_LOCATION": wifiLocationQuery(c, f); break;
            case "CMD": watchCommand(c, f); break;
            // messages
            case "RAU": uploadStart(c, f); break;
            case "SAU": uploadChunk(c, f, payload); break;
            case "SAE": uploadEnd(c, f); break;
            case "ARA": downloadStart(c, f); break;
            case "ASA": downloadEnd(c, f); break;
            case "ARD": messageRead(c, f); break;
            case "GET_ALL_EMOTICON": emoticons(c, f); break;
            // activity, insurance, wishes, stories, feedback
            case "S_ACT_CFG": stepsTarget(c, f); break;
            case "G_ACT_CFG": stepsTargetGet(c, f); break;
            case "G_DAILY_ACTIVITY": dailyActivity(c, f); break;
            case "CHECK_INSURANCE_INFO": insurance(c, f); break;
            case "C_INSURANCE_POLICY": insuranceCreate(c, f); break;
            case "D_INSURANCE_POLICY": insuranceDelete(c, f); break;
            case "Q_WISHES": wishes(c, f); break;
            case "Q_USER_MOMENTS": moments(c, f); break;
            case "M_DOWN_RESOURCE": store(c, f, "R_M_DOWN_RESOURCE", "pushedStories", null); break;
            case "Q_PUSH_MUSIC": dailyMusic(c, f); break;
            case "C_TELLER_MEMBER": tellerMember(c, f); break;
            case "C_FEEDBACK": feedback(c, f); break;
            case "SEND_SMS_CONNECT": send(c, "R_SEND_SMS_CONNECT", "0", f[1]); break;
            // the X2 (app control) watch
            case "QUERY_X2_SETTING": x2Setting(c, f); break;
            case "X2_SETTING": x2SettingSet(c, f); break;
            case "X2_SET_TEMPLATE": x2Template(c, f); break;
            case "QUERY_THIRD_PARTY_LIST": x2AppList(c, f); break;
            case "X2_APP_SETTING": x2AppSet(c, f, "R_X2_APP_SETTING"); break;
            case "X2_ALONE_APP_SETTING": x2AppSet(c, f, "R_X2_ALONE_APP_SETTING"); break;
            case "QUERY_X2_ALONE_INFO": x2AppInfo(c, f); break;
            case "QUERY_X2_ALONE_SETTING": send(c, "R_QUERY_X2_ALONE_SETTING", "0", f[1]); break;
            case "QUERY_X2_DURATION_LIST": x2Uses(c, f); break;
            case "QUERY_X2_DURATION_DETAIL_LIST": x2Usage(c, f, "R_QUERY_X2_DURATION_DETAIL_LIST", true); break;
            case "M_GCW": x2CurrentApp(c, f); break;
            case "QUERY_X2_APP_DESCRIBE": x2Describe(c, f); break;
            case "SET_X2_GOOD_HABIT": habitSet(c, f); break;
            case "QUERY_X2_GOOD_HABIT": habits(c, f); break;
            default:
                BackEnd.log(who(c) + ": no handler for " + cmd);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String who(SocketServer.Conn c) {
        return c.name + (c.loginName != null ? "/" + c.loginName : "");
    }

    private void send(SocketServer.Conn c, String... parts) {
        server.send(c, join(parts), null);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(parts[i] == null ? "" : parts[i]);
        }
        return sb.toString();
    }

    private void ok(SocketServer.Conn c, String reply, String[] f) {
        send(c, reply, "0", arg(f, 1));
    }

    private void fail(SocketServer.Conn c, String reply, String[] f, String msg) {
        send(c, reply, "1", arg(f, 1), Util.field(msg));
    }

    private static String arg(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    /** The fields from index i on, joined again (a JSON payload may hold '&' in its text). */
    private static String rest(String[] f, int i) {
        StringBuilder sb = new StringBuilder();
        for (int k = i; k < f.length; k++) {
            if (k > i) {
                sb.append('&');
            }
            sb.append(f[k]);
        }
        return sb.toString();
    }

    private static JsonObject req(String[] f) {
        JsonObject o = Util.obj(rest(f, 2));
        return o != null ? o : new JsonObject();
    }

    /** The watch of the request (its JSON "imei"), if this account is bound to it. */
    private State.Watch bound(SocketServer.Conn c, String imei) {
        State.Watch w = st.watch(imei);
        return w != null && w.binding(c.uuid) != null ? w : null;
    }

    private State.Watch boundOrFail(SocketServer.Conn c, String[] f, String reply, String imei) {
        State.Watch w = bound(c, imei);
        if (w == null) {
            fail(c, reply, f, "watch " + imei + " is not bound to this account");
        }
        return w;
    }

    private State.Watch boundOrFail(SocketServer.Conn c, String[] f, String reply) {
        return boundOrFail(c, f, reply, Util.str(req(f), "imei"));
    }

    /** The watch of a wearer id (or an imei), if this account is bound to it. */
    private State.Watch wearerOrFail(SocketServer.Conn c, String[] f, String reply, String wearerId) {
        State.Watch w = st.watchOf(wearerId);
        if (w == null || w.binding(c.uuid) == null) {
            fail(c, reply, f, "wearer not found");
            return null;
        }
        return w;
    }

    /** A request the watch must take is refused (W001) while it is offline. */
    private boolean offline(SocketServer.Conn c, String[] f, String reply, State.Watch w) {
        if (!w.online) {
            send(c, reply, "W001", arg(f, 1), "watch offline");
        }
        return !w.online;
    }

    /** Sends a push to every member of the watch except the one who made the change (null: all). */
    /** A push from the watch (or about it) to every member. */
    void toMembers(State.Watch w, String text) {
        push(w, null, text);
    }

    /** A push to one account, on every connection it has. */
    void toAccount(String uuid, String text) {
        for (SocketServer.Conn c : server.connsOf(uuid)) {
            server.send(c, text, null);
        }
    }

    private void push(State.Watch w, String exceptUuid, String text) {
        for (State.Binding b : w.bindings) {
            if (exceptUuid != null && exceptUuid.equals(b.uuid)) {
                continue;
            }
            for (SocketServer.Conn c : server.connsOf(b.uuid)) {
                server.send(c, text, null);
            }
        }
    }

    private static JsonArray arrayOf(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ------------------------------------------------------------------ login and wearers

    private void login(SocketServer.Conn c, String[] f) {
        String pVer = arg(f, 2);
        String loginId = arg(f, 3);
        String password = arg(f, 4);
        State.Account a = st.account(loginId);
        if (a == null) {
            send(c, "ARE", "E105", "0", "account " + Util.field(loginId) + " not found");
            endRefused(c);
            return;
        }
        if (!a.password.equals(password)) {
            send(c, "ARE", "E108", "0", "wrong password");
            endRefused(c);
            return;
        }
        // The account logs in on another phone: its older connections are kicked off (KOT).
        for (SocketServer.Conn other : server.connsOf(a.uuid)) {
            if (other == c) {
                continue;
            }
            JsonObject kot = new JsonObject();
            kot.addProperty("loginName", a.loginName);
            kot.addProperty("time", Util.time("yyyyMMddHHmmss"));
            server.send(other, "KOT&" + Util.json(kot), null);
            other.uuid = null;
        }
        c.uuid = a.uuid;
        c.loginName = a.loginName;
        JsonArray devices = new JsonArray();
        for (State.Watch w : st.watchesOf(a.uuid)) {
            JsonObject d = versions(w);
            d.addProperty("online", w.online ? "1" : "0");
            d.addProperty("memberID", a.uuid);
            d.addProperty("beatPeriod", 30);
            JsonObject fn = new JsonObject();
            fn.addProperty("userId", a.uuid);
            fn.addProperty("userName", a.loginName);
            fn.addProperty("imei", w.imei);
            fn.addProperty("lut", Util.locTime());
            fn.add("fns", listOf(w, "fns", "fns"));
            d.add("fnStatus", fn);
            JsonObject mr = new JsonObject();
            mr.addProperty("userId", a.uuid);
            mr.addProperty("userName", a.loginName);
            mr.add("mrs", listOf(w, "mrs", "mrs"));
            d.add("mrStatus", mr);
            devices.add(d);
        }
        String token = Util.token();
        send(c, "ARE", "0", pVer.length() > 0 ? pVer : "1.0.2", a.uuid, token, Util.time("yyyyMMddHHmmss"),
                Util.json(devices));
    }

    /** A refused login ends the connection; the app's socket loop then stops and a new login starts afresh. */
    private static void endRefused(SocketServer.Conn c) {
        try {
            c.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** A copy of the list a setting holds under field (empty while the setting was never made). */
    private static JsonArray listOf(State.Watch w, String key, String field) {
        JsonObject o = w.obj(key);
        return o != null ? arrayOf(o.get(field)).deepCopy() : new JsonArray();
    }

    /** The Wearer JSON of a binding: the child as stored, the member's own fields, and the server's ids. */
    private JsonObject wearer(State.Watch w, State.Binding b) {
        JsonObject o = Util.copy(w.profile);
        Util.merge(o, b.fields);
        o.addProperty("id", b.wearerId);
        o.addProperty("wearerId", b.wearerId);
        o.addProperty("imei", w.imei);
        o.addProperty("mobile", w.mobile);
        o.addProperty("isAdmin", b.isAdmin);
        o.addProperty("imageServer", Device.IMAGE_SERVER);
        o.addProperty("avatarLut", w.avatarLut);
        o.addProperty("productId", w.productId);
        o.addProperty("sVer", w.sVer);
        JsonObject member = new JsonObject();
        member.addProperty("id", b.uuid);
        o.add("member", member);
        JsonObject version = new JsonObject();
        version.addProperty("versionServer", "2");
        o.add("versionData", version);
        JsonArray areas = new JsonArray();
        for (JsonObject area : w.areas) {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", Util.str(area, "id"));
            ref.addProperty("lut", Util.str(area, "lut"));
            areas.add(ref);
        }
        o.add("areas", areas);
        return o;
    }

    private static final String[] MEMBER_KEYS = {"relationship", "relationshipPic", "relationshipName",
            "userMobile", "avatarFn"};
    private static final String[] SERVER_KEYS = {"id", "wearerId", "imei", "isAdmin", "member", "areas",
            "versionData", "code", "verifyCode", "bind", "userId", "imageServer", "productId", "sVer",
            "avatarLut", "oldUserMobile", "mobile"};

    /** Stores what the app sent about a wearer: the child's fields on the watch, the member's on the binding. */
    private static void keepWearer(State.Watch w, State.Binding b, JsonObject req) {
        for (String k : req.keySet()) {
            boolean member = false;
            for (String m : MEMBER_KEYS) {
                member |= m.equals(k);
            }
            boolean server = false;
            for (String s : SERVER_KEYS) {
                server |= s.equals(k);
            }
            if (member) {
                if (!"userMobile".equals(k) || Util.str(req, k).length() > 0) {
                    b.fields.add(k, req.get(k).deepCopy());
                }
            } else if (!server) {
                w.profile.add(k, req.get(k).deepCopy());
            }
        }
        String mobile = Util.str(req, "mobile");
        if (mobile.length() > 0) {
            w.mobile = mobile;
        }
    }

    private void wearerQuery(SocketServer.Conn c, String[] f) {
        JsonArray wearers = new JsonArray();
        JsonArray sets = new JsonArray();
        JsonArray areas = new JsonArray();
        JsonArray marks = new JsonArray();
        JsonArray least = new JsonArray();
        for (State.Watch w : st.watchesOf(c.uuid)) {
            State.Binding b = w.binding(c.uuid);
            wearers.add(wearer(w, b));
            for (Map.Entry<String, String> e : w.sets.entrySet()) {
                JsonObject p = new JsonObject();
                p.addProperty("imei", w.imei);
                p.addProperty("key", e.getKey());
                p.addProperty("value", e.getValue());
                Integer en = w.setEnabled.get(e.getKey());
                p.addProperty("enabled", en == null ? -1 : en);
                sets.add(p);
            }
            for (JsonObject area : w.areas) {
                areas.add(areaOut(w, area, b));
            }
            for (JsonObject m : w.marks) {
                marks.add(markOut(m, b));
            }
            least.add(Device.leastData(w));
        }
        JsonObject o = new JsonObject();
        o.add("wearers", wearers);
        o.add("sets", sets);
        o.add("alertAreas", areas);
        o.add("locationMarks", marks);
        o.add("latestTrackerDatas", least);
        send(c, "R_Q_WEARER", "0", arg(f, 1), Util.json(o));
    }

    private void wearerAdd(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        String code = Util.str(r, "code");
        String imei = Util.str(r, "imei");
        State.Watch w;
        if (imei.length() > 0) {
            w = st.watchOrNew(imei);
            if (w == null) {
                fail(c, "R_C_WEARER", f, "invalid IMEI " + imei);
                return;
            }
            boolean known = code.length() > 0 && (code.equals(w.dynamicCode) || code.equalsIgnoreCase(w.bindCode)
                    || st.watchByCode(code) == w);
            if (!known) {
                fail(c, "R_C_WEARER", f, "wrong verification code");
                return;
            }
        } else {
            w = st.watchByCode(code);
            if (w == null) {
                fail(c, "R_C_WEARER", f, "unknown bind code " + code);
                return;
            }
        }
        if (w.binding(c.uuid) != null) {
            fail(c, "R_C_WEARER", f, "this watch is already bound to the account");
            return;
        }
        State.Binding b = new State.Binding();
        b.wearerId = st.newId();
        b.uuid = c.uuid;
        b.isAdmin = w.bindings.isEmpty() ? 1 : 0;
        if (!w.bindings.isEmpty()) {
            // a later member does not rename the child
            r.remove("name");
        }
        keepWearer(w, b, r);
        w.bindings.add(b);
        w.dynamicCode = null;
        if (w.track.isEmpty()) {
            Device.report(w);
        }
        JsonObject o = new JsonObject();
        o.add("wearer", wearer(w, b));
        send(c, "R_C_WEARER", "0", arg(f, 1), Util.json(o));
        BackEnd.log(c.loginName + " bound watch " + w.imei + " as wearer " + b.wearerId + (b.isAdmin == 1 ? " (admin)" : ""));
    }

    private void wearerUpdate(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = wearerOrFail(c, f, "R_U_WEARER", Util.str(r, "id").length() > 0 ? Util.str(r, "id") : Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        keepWearer(w, w.binding(c.uuid), r);
        ok(c, "R_U_WEARER", f);
    }

    private void wearerDelete(SocketServer.Conn c, String[] f) {
        JsonObject r = Util.obj(rest(f, 2));
        String id = r != null ? Util.str(r, "wearerId") : arg(f, 2);
        State.Watch w = wearerOrFail(c, f, "R_D_WEARER", id);
        if (w == null) {
            return;
        }
        removeBinding(w, w.binding(c.uuid));
        ok(c, "R_D_WEARER", f);
    }

    private void removeBinding(State.Watch w, State.Binding b) {
        w.bindings.remove(b);
        if (b.isAdmin == 1 && !w.bindings.isEmpty()) {
            w.bindings.get(0).isAdmin = 1;
        }
        if (w.bindings.isEmpty()) {
            // the last member left: the watch goes back to its factory state
            w.profile.entrySet().clear();
            w.data.clear();
            w.sets.clear();
            w.setEnabled.clear();
            w.factorySettings();
            w.areas.clear();
            w.marks.clear();
            w.locInfos.clear();
            w.locTimes.clear();
            w.alertLogs.clear();
            w.friends.clear();
            w.habits.clear();
            w.avatar = null;
            w.avatarLut = "";
            w.inside.clear();
        }
    }

    private void avatarUpload(SocketServer.Conn c, String[] f, byte[] payload) {
        String id = arg(f, 2);
        State.Watch w = st.watchOf(id);
        if (w != null && w.binding(c.uuid) != null) {
            w.avatar = payload;
            w.avatarLut = Util.locTime();
        } else {
            st.files.put("avatar-" + Util.field(id), payload);
        }
        ok(c, "R_C_WEARER_AVATAR", f);
    }

    private void avatarGet(SocketServer.Conn c, String[] f) {
        String id = arg(f, 2);
        State.Watch w = st.watchOf(id);
        if (w == null || w.binding(c.uuid) == null || w.avatar == null || w.avatar.length == 0) {
            send(c, "R_G_WEARER_AVATAR", "1", id, "no avatar for " + Util.field(id));
            return;
        }
        server.send(c, join("R_G_WEARER_AVATAR", "0", id, w.avatarLut.length() > 0 ? w.avatarLut : "0", ""), w.avatar);
    }

    private void bindings(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_WEARER_GET_ALL_BINDINGS");
        if (w == null) {
            return;
        }
        JsonArray out = new JsonArray();
        for (State.Binding b : w.bindings) {
            JsonObject o = wearer(w, b);
            State.Account a = st.accountByUuid(b.uuid);
            if (a != null && Util.str(o, "userMobile").length() == 0) {
                o.addProperty("userMobile", a.phone.length() > 0 ? a.phone : a.loginName);
            }
            out.add(o);
        }
        send(c, "R_WEARER_GET_ALL_BINDINGS", "0", arg(f, 1), Util.json(out));
    }

    private void changeAdmin(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_WEARER_CHANGE_ADMIN", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        State.Binding me = w.binding(c.uuid);
        State.Binding to = w.bindingById(Util.str(r, "wearerId"));
        if (me.isAdmin != 1) {
            fail(c, "R_WEARER_CHANGE_ADMIN", f, "only the administrator can hand over");
            return;
        }
        if (to == null) {
            fail(c, "R_WEARER_CHANGE_ADMIN", f, "member not found");
            return;
        }
        me.isAdmin = 0;
        to.isAdmin = 1;
        ok(c, "R_WEARER_CHANGE_ADMIN", f);
        push(w, c.uuid, join("P_WADC", Util.json(wadc(w.imei, 2, "administrator changed"))));
    }

    private static JsonObject wadc(String imei, int type, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("imei", imei);
        o.addProperty("type", type);
        o.addProperty("msg", msg);
        return o;
    }

    private void unbind(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_WEARER_ADMIN_DELETE", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        State.Binding me = w.binding(c.uuid);
        State.Binding gone = w.bindingById(Util.str(r, "wearerId"));
        if (gone == null && Util.str(r, "memberId").length() > 0) {
            gone = w.binding(Util.str(r, "memberId"));
        }
        if (gone == null) {
            fail(c, "R_WEARER_ADMIN_DELETE", f, "member not found");
            return;
        }
        if (me.isAdmin != 1 && gone != me) {
            fail(c, "R_WEARER_ADMIN_DELETE", f, "only the administrator can remove a member");
            return;
        }
        removeBinding(w, gone);
        ok(c, "R_WEARER_ADMIN_DELETE", f);
        for (SocketServer.Conn other : server.connsOf(gone.uuid)) {
            if (other != c) {
                server.send(other, join("P_WADC", Util.json(wadc(w.imei, 1, "removed from the watch"))), null);
            }
        }
    }

    private void shareCode(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_G_BINDING_VALIDATION_CODE");
        if (w == null) {
            return;
        }
        String code = Util.digits(8);
        st.shareCodes.put(code, w.imei);
        st.shareCodeTimes.put(code, System.currentTimeMillis());
        BackEnd.code(w.imei, code, "bind code to share watch " + w.imei);
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("createdTime", Util.time("yyyyMMddHHmmss"));
        o.addProperty("survival", Device.SHARE_CODE_SECONDS);
        send(c, "R_G_BINDING_VALIDATION_CODE", "0", arg(f, 1), Util.json(o));
    }

    private void dynamicCode(SocketServer.Conn c, String[] f) {
        String imei = Util.str(req(f), "imei");
        State.Watch w = st.watchOrNew(imei);
        if (w == null) {
            fail(c, "R_G_TRACKER_VALIDATION_CODE", f, "invalid IMEI " + imei);
            return;
        }
        if (offline(c, f, "R_G_TRACKER_VALIDATION_CODE", w)) {
            return;
        }
        w.dynamicCode = Util.digits(6);
        BackEnd.code(w.imei, w.dynamicCode, "watch " + w.imei + " shows the verification code");
        JsonObject o = new JsonObject();
        o.addProperty("survival", String.valueOf(Device.DYNAMIC_CODE_SECONDS));
        o.addProperty("sim1", w.mobile);
        o.addProperty("createdTime", Util.time("yyyy-MM-dd HH:mm:ss"));
        o.addProperty("imei", w.imei);
        send(c, "R_G_TRACKER_VALIDATION_CODE", "0", arg(f, 1), Util.json(o));
    }

    private void relation(SocketServer.Conn c, String[] f) {
        String imei = arg(f, 2);
        State.Watch w = st.watchOrNew(imei);
        if (w == null) {
            fail(c, "R_G_TRACKER_INFO", f, "invalid IMEI " + imei);
            return;
        }
        StringBuilder taken = new StringBuilder();
        for (State.Binding b : w.bindings) {
            String rel = Util.str(b.fields, "relationship");
            if (rel.length() > 0) {
                taken.append(taken.length() > 0 ? "," : "").append(rel);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("relationship", taken.toString());
        o.addProperty("sVer", w.sVer);
        o.addProperty("productId", w.productId);
        o.addProperty("imei", w.imei);
        o.addProperty("mobile", w.mobile);
        send(c, "R_G_TRACKER_INFO", "0", Util.time("yyyyMMddHHmmss"), Util.json(o));
    }

    private void trackerInfo(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_Q_TRACKER_INFO");
        if (w == null) {
            return;
        }
        send(c, "R_Q_TRACKER_INFO", "0", arg(f, 1), Util.json(versions(w)));
    }

    /** The watch's imei, model and software versions. */
    private static JsonObject versions(State.Watch w) {
        JsonObject o = new JsonObject();
        o.addProperty("imei", w.imei);
        o.addProperty("productId", w.productId);
        o.addProperty("sVer", w.sVer);
        o.addProperty("fVer", w.fVer);
        o.addProperty("bVer", w.bVer);
        return o;
    }

    /** U_PASSWORD&orderId&old&new, in the order of ChangePasswordReq's fields. */
    private void password(SocketServer.Conn c, String[] f) {
        State.Account a = st.accountByUuid(c.uuid);
        String old = arg(f, 2);
        String neu = arg(f, 3);
        if (a == null || !a.password.equals(old)) {
            fail(c, "R_U_PASSWORD", f, "wrong old password");
            return;
        }
        if (neu.length() == 0) {
            fail(c, "R_U_PASSWORD", f, "empty new password");
            return;
        }
        a.password = neu;
        ok(c, "R_U_PASSWORD", f);
    }

    private void dateTime(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_S_DATETIME", arg(f, 2));
        if (w == null) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("imei", w.imei);
        o.addProperty("time", arg(f, 3));
        o.addProperty("zone", arg(f, 4));
        w.data.put("datetime", o);
        ok(c, "R_S_DATETIME", f);
    }

    // ------------------------------------------------------------------ generic settings

    /** Keeps the request JSON under key on the watch it names by imei, if this account is bound to it. */
    private State.Watch keep(SocketServer.Conn c, String[] f, String reply, String key, JsonObject r) {
        State.Watch w = boundOrFail(c, f, reply, Util.str(r, "imei"));
        if (w != null) {
            w.data.put(key, r);
        }
        return w;
    }

    /** Keeps the request JSON of a watch under key, acknowledges, and pushes it to the other members. */
    private void store(SocketServer.Conn c, String[] f, String reply, String key, String pushCmd) {
        JsonObject r = req(f);
        State.Watch w = keep(c, f, reply, key, r);
        if (w == null) {
            return;
        }
        ok(c, reply, f);
        if (pushCmd != null) {
            push(w, c.uuid, join(pushCmd, Util.json(r)));
        }
    }

    /** Replies with what store() kept (or just the imei when nothing was set). */
    private void stored(SocketServer.Conn c, String[] f, String reply, String key) {
        State.Watch w = boundOrFail(c, f, reply);
        if (w == null) {
            return;
        }
        JsonObject o = w.obj(key);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("imei", w.imei);
        }
        send(c, reply, "0", arg(f, 1), Util.json(o));
    }

    /** A one-value setting the app reads back as a WearerPara; pushed as [request] to the other members. */
    private void flag(SocketServer.Conn c, String[] f, String reply, String setKey, String field, String pushCmd) {
        JsonObject r = req(f);
        State.Watch w = keep(c, f, reply, setKey, r);
        if (w == null) {
            return;
        }
        w.sets.put(setKey, Util.str(r, field));
        ok(c, reply, f);
        JsonArray a = new JsonArray();
        a.add(r);
        push(w, c.uuid, join(pushCmd, Util.json(a)));
    }

    private void familyNumbers(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_Q_FN");
        if (w == null) {
            return;
        }
        State.Account a = st.accountByUuid(c.uuid);
        JsonObject o = new JsonObject();
        o.addProperty("userId", c.uuid);
        o.addProperty("userName", a != null ? a.loginName : "");
        o.addProperty("imei", w.imei);
        o.addProperty("lut", Util.str(w.obj("fns"), "lut"));
        o.add("fns", listOf(w, "fns", "fns"));
        JsonArray out = new JsonArray();
        out.add(o);
        send(c, "R_Q_FN", "0", arg(f, 1), Util.json(out));
    }

    /** S_FN_EX and MS_CTTS: a list of numbers; entries without an id get one. */
    private void numbersSet(SocketServer.Conn c, String[] f, String reply, String key, String field, String pushCmd) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, reply, Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        // the list goes to the watch, which must take it
        if (offline(c, f, reply, w)) {
            return;
        }
        JsonArray items = arrayOf(r.get(field));
        for (JsonElement e : items) {
            if (e.isJsonObject()) {
                JsonObject n = e.getAsJsonObject();
                String id = Util.str(n, "id");
                if (id.length() == 0 || "0".equals(id)) {
                    n.addProperty("id", st.newId());
                }
                n.addProperty("imei", w.imei);
            }
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("imei", w.imei);
        kept.addProperty("lut", Util.locTime());
        kept.add(field, items);
        w.data.put(key, kept);
        ok(c, reply, f);
        push(w, c.uuid, join(pushCmd, Util.json(listOut(w, key, field))));
    }

    /** The list a setting holds, as {imei, lut, field: [...]}. */
    private JsonObject listOut(State.Watch w, String key, String field) {
        JsonObject o = new JsonObject();
        o.addProperty("imei", w.imei);
        o.addProperty("lut", Util.str(w.obj(key), "lut"));
        o.add(field, listOf(w, key, field));
        return o;
    }

    private void numbersQuery(SocketServer.Conn c, String[] f) {
        String imei = Util.str(req(f), "imei");
        if (imei.length() > 0) {
            State.Watch w = boundOrFail(c, f, "R_Q_FN_EX", imei);
            if (w != null) {
                send(c, "R_Q_FN_EX", "0", arg(f, 1), Util.json(listOut(w, "fnsEx", "fns")));
            }
            return;
        }
        JsonArray out = new JsonArray();
        for (State.Watch w : st.watchesOf(c.uuid)) {
            out.add(listOut(w, "fnsEx", "fns"));
        }
        send(c, "R_Q_FN_EX", "0", arg(f, 1), Util.json(out));
    }

    private void contacts(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_MG_ALL_CTTS");
        if (w == null) {
            return;
        }
        JsonObject o = listOut(w, "ctts", "ctts");
        o.add("friends", Util.list(w.friends));
        o.addProperty("imageServer", Device.IMAGE_SERVER);
        send(c, "R_MG_ALL_CTTS", "0", arg(f, 1), Util.json(o));
    }

    private void friendsQuery(SocketServer.Conn c, String[] f) {
        JsonArray out = new JsonArray();
        for (State.Watch w : st.watchesOf(c.uuid)) {
            out.add(friendsOut(w));
        }
        send(c, "R_Q_FRI", "0", arg(f, 1), Util.json(out));
    }

    /** The friends of a watch, as {imei, friends, lut}. */
    static JsonObject friendsOut(State.Watch w) {
        JsonObject o = new JsonObject();
        o.addProperty("imei", w.imei);
        o.add("friends", Util.list(w.friends));
        o.addProperty("lut", Util.locTime());
        return o;
    }

    private void friendUpdate(SocketServer.Conn c, String[] f) {
        JsonObject r = Util.obj(arg(f, 2));
        if (r == null) {
            r = new JsonObject();
        }
        State.Watch w = boundOrFail(c, f, "R_U_FRI", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        String id = Util.str(r, "id");
        JsonObject friend = id.length() > 0 ? Util.find(w.friends, "id", id) : null;
        if (friend == null) {
            friend = new JsonObject();
            friend.addProperty("id", id.length() > 0 && !"0".equals(id) ? id : st.newId());
            w.friends.add(friend);
        }
        // "imei" of the request is the watch's own; the friend is the watch friendImei names
        for (String k : r.keySet()) {
            if (!"id".equals(k) && !"imei".equals(k) && !"friendImei".equals(k)) {
                friend.add(k, r.get(k).deepCopy());
            }
        }
        if (Util.str(r, "friendImei").length() > 0) {
            friend.addProperty("imei", Util.str(r, "friendImei"));
        }
        ok(c, "R_U_FRI", f);
    }

    private void friendsDelete(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_D_FRI", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : arrayOf(r.get("friend"))) {
            ids.add(e.isJsonObject() ? Util.str(e.getAsJsonObject(), "id") : e.getAsString());
        }
        // the app names the friends by their watch's imei (or by id)
        Util.remove(w.friends, "id", ids);
        Util.remove(w.friends, "imei", ids);
        ok(c, "R_D_FRI", f);
    }

    // ------------------------------------------------------------------ times and modes

    /** Time ranges (mrs) and alarms (ars): the list setting as a one-item array. */
    private JsonArray rangesOut(State.Watch w, String key, String field) {
        JsonArray a = new JsonArray();
        a.add(listOut(w, key, field));
        return a;
    }

    private void ranges(SocketServer.Conn c, String[] f, String reply, String key, String field, String pushCmd) {
        JsonObject r = req(f);
        State.Watch w = keep(c, f, reply, key, r);
        if (w == null) {
            return;
        }
        r.addProperty("lut", Util.locTime());
        ok(c, reply, f);
        push(w, c.uuid, join(pushCmd, Util.json(rangesOut(w, key, field))));
    }

    private void rangesQuery(SocketServer.Conn c, String[] f, String reply, String key, String field) {
        State.Watch w = boundOrFail(c, f, reply);
        if (w != null) {
            send(c, reply, "0", arg(f, 1), Util.json(rangesOut(w, key, field)));
        }
    }

    private JsonArray autoPowerOut(State.Watch w) {
        JsonArray a = new JsonArray();
        JsonObject kept = w.obj("autoPower");
        if (kept != null) {
            JsonObject o = new JsonObject();
            o.addProperty("imei", w.imei);
            o.addProperty("week", Util.str(kept, "weekType").length() > 0 ? Util.str(kept, "weekType") : Util.str(kept, "week"));
            o.addProperty("bootTime", Util.str(kept, "bootTime"));
            o.addProperty("shutdownTime", Util.str(kept, "shutdownTime"));
            o.addProperty("enable", Util.num(kept, "enable", 0));
            a.add(o);
        }
        return a;
    }

    private void autoPower(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = keep(c, f, "R_S_AUTO_POWER", "autoPower", r);
        if (w == null) {
            return;
        }
        ok(c, "R_S_AUTO_POWER", f);
        push(w, c.uuid, join("P_AUTO_POWER", Util.json(autoPowerOut(w))));
    }

    private void autoPowerQuery(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_MQ_AUTO_POWER");
        if (w != null) {
            send(c, "R_MQ_AUTO_POWER", "0", arg(f, 1), Util.json(autoPowerOut(w)));
        }
    }

    /** S_WORK_MODE(_HV): kept as sent and echoed; the position settings also become WearerParas. */
    private void workMode(SocketServer.Conn c, String[] f, String reply, String key) {
        JsonObject r = req(f);
        State.Watch w = keep(c, f, reply, key, r);
        if (w == null) {
            return;
        }
        String mode = Util.str(r, "mode");
        w.sets.put("locMode", mode.length() > 0 ? mode : "1");
        int minutes = Math.max(3, Util.num(r, "interval", 600) / 60);
        w.sets.put("locInterval", String.valueOf(minutes));
        boolean hv = r.has("sleepStartTime");
        String start = Util.str(r, hv ? "sleepStartTime" : "startTime");
        String end = Util.str(r, hv ? "sleepEndTime" : "endTime");
        w.sets.put("sleepPeriod", start + end);
        w.setEnabled.put("sleepPeriod", Util.num(r, hv ? "sleepEnabled" : "sleepEnable", 0));
        if (r.has("intervalEnabled")) {
            w.sets.put("locSwh", String.valueOf(Util.num(r, "intervalEnabled", 0)));
        }
        send(c, reply, "0", arg(f, 1), Util.json(r));
    }

    private void workModeQuery(SocketServer.Conn c, String[] f, String reply, String key) {
        State.Watch w = boundOrFail(c, f, reply);
        if (w == null) {
            return;
        }
        JsonArray a = new JsonArray();
        if (w.obj(key) != null) {
            a.add(w.obj(key));
        }
        send(c, reply, "0", arg(f, 1), Util.json(a));
    }

    private void themeQuery(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_M_QUERY_THEME");
        if (w == null) {
            return;
        }
        JsonArray a = new JsonArray();
        JsonObject theme = w.obj("theme");
        if (theme != null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Util.str(theme, "themeId"));
            o.addProperty("name", Util.str(theme, "themeId"));
            o.add("listDetail", arrayOf(theme.get("listDetail")).deepCopy());
            o.addProperty("themeSel", 1);
            a.add(o);
        }
        send(c, "R_M_QUERY_THEME", "0", arg(f, 1), Util.json(a));
    }

    /** The city search: the watch knows no city list, so the only match is the city asked for. */
    /** M_SET_CITY: the city is kept (an empty one clears it) and the reply says so in a text the app shows. */
    private void citySet(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = keep(c, f, "R_M_SET_CITY", "city", r);
        if (w == null) {
            return;
        }
        String city = Util.str(r, "city");
        send(c, "R_M_SET_CITY", "0", arg(f, 1), Util.field(city.length() > 0 ? "City set: " + city : "City cleared"));
    }

    private void cityList(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_Q_TRACKER_CITY_LIST", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        JsonArray a = new JsonArray();
        String name = Util.str(r, "name");
        if (name.length() > 0) {
            double[] p = Device.position(w);
            JsonObject o = new JsonObject();
            o.addProperty("city", name);
            o.addProperty("cityId", String.valueOf(Math.abs(name.toLowerCase(Locale.US).hashCode())));
            o.addProperty("cnty", "");
            o.addProperty("prov", "");
            o.addProperty("imei", w.imei);
            o.addProperty("lat", p[0]);
            o.addProperty("lon", p[1]);
            a.add(o);
        }
        send(c, "R_Q_TRACKER_CITY_LIST", "0", arg(f, 1), Util.json(a));
    }

    private void reset(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_RESET_TRACKER", arg(f, 2));
        if (w == null) {
            return;
        }
        w.data.clear();
        w.sets.clear();
        w.setEnabled.clear();
        w.factorySettings();
        ok(c, "R_RESET_TRACKER", f);
    }

    /** Q_TARIFFS&id&imei&type&mobile[&code]: acknowledged, then the watch's answer comes as P_TARIFFS. */
    private void tariff(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_Q_TARIFFS", arg(f, 2));
        if (w == null) {
            return;
        }
        if (offline(c, f, "R_Q_TARIFFS", w)) {
            return;
        }
        ok(c, "R_Q_TARIFFS", f);
        String type = arg(f, 3);
        JsonObject o = new JsonObject();
        o.addProperty("imei", w.imei);
        o.addProperty("selType", type);
        JsonElement kept = w.data.get("tariff" + type);
        o.addProperty("result", kept != null ? kept.getAsString() : "");
        // the app reads the date from the first eight digits
        o.addProperty("currentTime", Util.time("yyyyMMddHHmmss"));
        o.addProperty("cwtSerialCode", arg(f, 4));
        server.send(c, join("P_TARIFFS", Util.json(o)), null);
    }

    // ------------------------------------------------------------------ alert areas

    private JsonObject areaOut(State.Watch w, JsonObject area, State.Binding b) {
        JsonObject o = markOut(area, b);
        o.addProperty("imei", w.imei);
        o.addProperty("areaID", Util.str(area, "id"));
        if (b != null) {
            o.addProperty("wearID", b.wearerId);
        }
        return o;
    }

    private void areaSet(SocketServer.Conn c, String[] f, boolean create) {
        String reply = create ? "R_C_ALERT_AREA" : "R_U_ALERT_AREA";
        JsonObject r = req(f);
        State.Watch w = wearerOrFail(c, f, reply, Util.str(r, "wearerId"));
        if (w == null) {
            return;
        }
        JsonObject area = create ? null : Util.find(w.areas, "id", Util.str(r, "id"));
        if (area == null && !create) {
            fail(c, reply, f, "area not found");
            return;
        }
        if (area == null) {
            area = new JsonObject();
            area.addProperty("id", st.newId());
            area.addProperty("enabled", false);
            w.areas.add(area);
        }
        String id = Util.str(area, "id");
        for (String k : r.keySet()) {
            if (!"id".equals(k) && !"wearerId".equals(k)) {
                area.add(k, r.get(k).deepCopy());
            }
        }
        JsonArray geo = arrayOf(area.get("geometries"));
        for (JsonElement g : geo) {
            if (g.isJsonObject()) {
                g.getAsJsonObject().addProperty("id", id);
            }
        }
        area.addProperty("lut", Util.locTime());
        w.inside.remove(id);
        if (create) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("areaID", id);
            o.addProperty("wearerId", w.binding(c.uuid).wearerId);
            o.addProperty("imei", w.imei);
            o.addProperty("name", Util.str(area, "name"));
            send(c, reply, "0", arg(f, 1), Util.json(o));
        } else {
            ok(c, reply, f);
        }
    }

    /** G_ALERT_AREA&id&areaId: all areas of the watch the area belongs to. */
    private void areaGet(SocketServer.Conn c, String[] f) {
        String id = arg(f, 2);
        for (State.Watch w : st.watchesOf(c.uuid)) {
            if (Util.find(w.areas, "id", id) != null) {
                JsonArray a = new JsonArray();
                for (JsonObject area : w.areas) {
                    a.add(areaOut(w, area, w.binding(c.uuid)));
                }
                send(c, "R_G_ALERT_AREA", "0", arg(f, 1), Util.json(a));
                return;
            }
        }
        fail(c, "R_G_ALERT_AREA", f, "area " + id + " not found");
    }

    private void areaEnable(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = st.watchOf(Util.str(r, "wearerId"));
        JsonObject area = w != null && w.binding(c.uuid) != null ? Util.find(w.areas, "id", Util.str(r, "id")) : null;
        if (area == null) {
            fail(c, "R_ENABLE_ALERT_AREA", f, "area not found");
            return;
        }
        area.addProperty("enabled", Util.num(r, "enabled", 0) == 1);
        w.sets.put("fenceSwh", String.valueOf(Util.num(r, "enabled", 0)));
        area.addProperty("lut", Util.locTime());
        w.inside.remove(Util.str(area, "id"));
        ok(c, "R_ENABLE_ALERT_AREA", f);
        fenceCheck(w);
    }

    /** D_ALERT_AREA{"id":9053,...,"para":{"areaID":..}}: the deleted area's id is echoed, as R_C_ALERT_AREA gives the new one's. */
    private void areaDelete(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        JsonObject para = r.has("para") && r.get("para").isJsonObject() ? r.getAsJsonObject("para") : r;
        String id = Util.str(para, "areaID");
        for (State.Watch w : st.watchesOf(c.uuid)) {
            JsonObject area = Util.find(w.areas, "id", id);
            if (area != null) {
                w.areas.remove(area);
                w.inside.remove(id);
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                send(c, "R_D_ALERT_AREA", "0", "9053", Util.json(o));
                return;
            }
        }
        send(c, "R_D_ALERT_AREA", "1", "9053", "area " + Util.field(id) + " not found");
    }

    /**
     * The fence alarm of the models that raise it on the server (T1506, X2, the V118 family; the
     * app checks the others itself): when the watch is outside an enabled area it was inside of
     * (or inside one it was outside of), every member gets P_ALERT_MSG.
     */
    void fenceCheck(State.Watch w) {
        if (!Device.alarmsByServer(w)) {
            return;
        }
        double[] p = Device.position(w);
        for (JsonObject area : w.areas) {
            String id = Util.str(area, "id");
            if (!"true".equals(Util.str(area, "enabled"))) {
                continue;
            }
            boolean in = Device.inside(area, p[0], p[1]);
            Boolean before = w.inside.put(id, in);
            if (before == null || before == in) {
                continue;
            }
            String name = Util.str(w.profile, "name");
            String content = (name.length() > 0 ? name : w.imei) + (in ? " entered " : " left ") + Util.str(area, "name");
            for (State.Binding b : w.bindings) {
                JsonObject o = new JsonObject();
                o.addProperty("name", name);
                o.addProperty("imei", w.imei);
                o.addProperty("occurrenceTime", Util.time("yyyy-MM-dd HH:mm:ss"));
                o.addProperty("operation", in ? "in" : "out");
                o.addProperty("wearerId", b.wearerId);
                o.addProperty("type", in ? "1" : "2");
                o.addProperty("content", content);
                for (SocketServer.Conn c : server.connsOf(b.uuid)) {
                    server.send(c, join("P_ALERT_MSG", id, Util.json(o)), null);
                }
            }
            JsonObject log = alertLog(w, content);
            log.addProperty("type", in ? 1 : 2);
        }
    }

    /** A new entry of the watch's alert log. */
    private JsonObject alertLog(State.Watch w, String content) {
        JsonObject log = new JsonObject();
        log.addProperty("id", st.newId());
        log.addProperty("imei", w.imei);
        log.addProperty("content", content);
        log.addProperty("occurrenceTime", Util.time("yyyyMMddHHmmss"));
        log.addProperty("tldTime", Util.time("yyyyMMddHHmmss"));
        w.alertLogs.add(log);
        return log;
    }

    // ------------------------------------------------------------------ location marks

    /** A copy of a stored mark (or area) with the wearer id of the member who asks. */
    private static JsonObject markOut(JsonObject mark, State.Binding b) {
        JsonObject o = mark.deepCopy();
        if (b != null) {
            o.addProperty("wearerId", b.wearerId);
        }
        return o;
    }

    /** C_LOC_MARK / U_LOC_MARK: one mark (9029/9030) or a list of alert marks (9055/9057). */
    private void markSet(SocketServer.Conn c, String[] f, boolean create) {
        String order = arg(f, 1);
        String reply = create ? "R_C_LOC_MARK" : "R_U_LOC_MARK";
        JsonArray items = Util.arr(rest(f, 2));
        if (items == null || items.size() == 0) {
            fail(c, reply, f, "no mark");
            return;
        }
        for (JsonObject r : Util.objects(items)) {
            State.Watch w = st.watchOf(Util.str(r, "wearerId"));
            if (w == null) {
                w = st.watch(Util.str(r, "imei"));
            }
            if (w == null || w.binding(c.uuid) == null) {
                fail(c, reply, f, "wearer not found");
                return;
            }
            JsonObject mark = create ? null : Util.find(w.marks, "id", Util.str(r, "id"));
            if (mark == null) {
                mark = new JsonObject();
                String id = Util.str(r, "id");
                mark.addProperty("id", !create && id.length() > 0 ? id : st.newId());
                w.marks.add(mark);
            }
            String id = Util.str(mark, "id");
            Util.merge(mark, r);
            long n = Device.intOf(id, 0);
            mark.addProperty("id", n);
            mark.addProperty("locationMarkID", n);
            mark.addProperty("lastUpdateTime", Util.locTime());
        }
        // the field after the order is the message the app shows; a success has none
        send(c, reply, "0", order);
    }

    private void markQuery(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        String target = Util.str(r, "wearerId");
        State.Watch w = st.watchOf(target);
        State.Binding b = w != null ? w.binding(c.uuid) : null;
        boolean legacy = "9056".equals(arg(f, 1));
        String reply = legacy ? "R_Q_JXTX" : "R_Q_LOC_MARK";
        if (b == null && legacy) {
            send(c, reply, Util.json(para("1", "wearer not found", null)));
            return;
        } else if (b == null) {
            fail(c, reply, f, "wearer not found");
            return;
        }
        List<Integer> types = new ArrayList<Integer>();
        if (r.has("locationTypes")) {
            for (JsonElement e : arrayOf(r.get("locationTypes"))) {
                types.add(e.getAsInt());
            }
        } else if (Util.num(r, "locationType", 0) > 0) {
            types.add(Util.num(r, "locationType", 0));
        }
        JsonArray marks = new JsonArray();
        for (JsonObject m : w.marks) {
            if (types.isEmpty() || types.contains(Util.num(m, "locationType", 0))) {
                marks.add(markOut(m, b));
            }
        }
        if (legacy) {
            send(c, reply, Util.json(para("0", "", marks)));
            return;
        }
        JsonObject o = new JsonObject();
        o.add("locationMarks", marks);
        send(c, reply, "0", arg(f, 1), Util.json(o));
    }

    /**
     * The reply of the legacy home/school alert query (9056, R_Q_JXTX), which the app reads as one
     * JSON field: {"para":{"status","msg","localert":[...]}}.
     */
    private static JsonObject para(String status, String msg, JsonArray alerts) {
        JsonObject p = new JsonObject();
        p.addProperty("status", status);
        p.addProperty("msg", msg);
        if (alerts != null) {
            p.add("localert", alerts);
        }
        JsonObject o = new JsonObject();
        o.add("para", p);
        return o;
    }

    private void markDelete(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = wearerOrFail(c, f, "R_D_LOC_MARK", Util.str(r, "wearerId"));
        if (w == null) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : arrayOf(r.get("ids"))) {
            ids.add(e.getAsString());
        }
        Util.remove(w.marks, "id", ids);
        ok(c, "R_D_LOC_MARK", f);
    }

    // ------------------------------------------------------------------ home / school places and their times

    private void placeSet(SocketServer.Conn c, String[] f, String reply, boolean times, boolean create) {
        JsonArray done = new JsonArray();
        for (JsonObject r : Util.objects(Util.arr(rest(f, 2)))) {
            State.Watch w = bound(c, Util.str(r, "imei"));
            if (w == null) {
                w = st.watchOf(Util.str(r, "wearerId"));
                w = w != null && w.binding(c.uuid) != null ? w : null;
            }
            if (w == null) {
                fail(c, reply, f, "watch not bound");
                return;
            }
            List<JsonObject> store = times ? w.locTimes : w.locInfos;
            JsonObject item = create ? null : Util.find(store, "id", Util.str(r, "id"));
            if (item == null) {
                item = new JsonObject();
                item.addProperty("id", create || Util.str(r, "id").length() == 0 ? st.newId() : Util.str(r, "id"));
                item.addProperty("createdTime", Util.time("yyyy-MM-dd HH:mm:ss"));
                store.add(item);
            }
            String id = Util.str(item, "id");
            Util.merge(item, r);
            item.addProperty("id", id);
            item.addProperty("imei", w.imei);
            item.addProperty("lastUpdatedTime", Util.time("yyyy-MM-dd HH:mm:ss"));
            done.add(item.deepCopy());
        }
        if (create) {
            ok(c, reply, f);
        } else {
            send(c, reply, "0", arg(f, 1), Util.json(done));
        }
    }

    private void placeDelete(SocketServer.Conn c, String[] f, String reply, boolean times) {
        for (JsonObject r : Util.objects(Util.arr(rest(f, 2)))) {
            State.Watch w = bound(c, Util.str(r, "imei"));
            if (w == null) {
                continue;
            }
            Util.remove(times ? w.locTimes : w.locInfos, "id", Collections.singleton(Util.str(r, "id")));
        }
        ok(c, reply, f);
    }

    private void placesQuery(SocketServer.Conn c, String[] f) {
        String imei = Util.str(req(f), "imei");
        List<State.Watch> ws = new ArrayList<State.Watch>();
        if (imei.length() > 0) {
            State.Watch w = boundOrFail(c, f, "R_Q_LOCATION_DATA", imei);
            if (w == null) {
                return;
            }
            ws.add(w);
        } else {
            ws.addAll(st.watchesOf(c.uuid));
        }
        JsonArray out = new JsonArray();
        for (State.Watch w : ws) {
            JsonObject o = new JsonObject();
            o.addProperty("imei", w.imei);
            o.add("locationInfos", Util.list(w.locInfos));
            o.add("locationTimes", Util.list(w.locTimes));
            o.add("alertLogs", Util.list(w.alertLogs));
            o.addProperty("pushNewHomeSchool", "1");
            out.add(o);
        }
        send(c, "R_Q_LOCATION_DATA", "0", arg(f, 1), Util.json(out));
    }

    /** The alert log of a watch, newest first (the app shows the first one as the latest). */
    private void alertLogs(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_Q_ALERT_PUSH_HIS");
        if (w != null) {
            List<JsonObject> newestFirst = new ArrayList<JsonObject>(w.alertLogs);
            Collections.reverse(newestFirst);
            send(c, "R_Q_ALERT_PUSH_HIS", "0", arg(f, 1), Util.json(Util.list(newestFirst)));
        }
    }

    private void alertLogAdd(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_C_PUSH_MESSAGE_HIS", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        JsonObject log = r.deepCopy();
        log.addProperty("id", st.newId());
        log.addProperty("occurrenceTime", Util.time("yyyyMMddHHmmss"));
        w.alertLogs.add(log);
        ok(c, "R_C_PUSH_MESSAGE_HIS", f);
    }

    // ------------------------------------------------------------------ positions

    private void tldQuery(SocketServer.Conn c, String[] f) {
        String imei = Util.str(req(f), "imei");
        JsonArray out = new JsonArray();
        for (State.Watch w : st.watchesOf(c.uuid)) {
            if (imei.length() == 0 || imei.equals(w.imei)) {
                out.add(Device.tld(w, Device.last(w)));
            }
        }
        send(c, "R_Q_TLD", "0", arg(f, 1), Util.json(out));
    }

    private void allPositions(SocketServer.Conn c, String[] f) {
        JsonArray out = new JsonArray();
        for (State.Watch w : st.watchesOf(c.uuid)) {
            JsonObject p = Device.last(w);
            JsonObject o = new JsonObject();
            o.addProperty("imei", w.imei);
            o.addProperty("lon", p.get("lon").getAsDouble());
            o.addProperty("lat", p.get("lat").getAsDouble());
            o.addProperty("t", Util.str(p, "t"));
            o.addProperty("time", Util.str(p, "time"));
            out.add(o);
        }
        send(c, "R_Q_TLL", "0", arg(f, 1), Util.json(out));
    }

    /** The watch reports its position to every member: a TLD push; then the fence check. */
    void report(State.Watch w) {
        JsonObject point = Device.report(w);
        JsonObject o = new JsonObject();
        JsonArray data = new JsonArray();
        data.add(Device.tld(w, point));
        o.add("data", data);
        push(w, null, join("TLD", Util.json(o)));
        fenceCheck(w);
        placeCheck(w);
    }

    /**
     * The home/school alert of the models that raise it on the server, while the location alert is
     * on (its noon-break time enabled, as the app reads it): arriving at or leaving a home or school
     * place (within its deviation, 200 m if none) is logged and pushed to every member as P_HS.
     */
    void placeCheck(State.Watch w) {
        boolean on = false;
        for (JsonObject t : w.locTimes) {
            on |= Util.num(t, "type", 0) == 4 && Util.num(t, "enabled", 0) == 1;
        }
        if (!on || !Device.alarmsByServer(w)) {
            return;
        }
        double[] p = Device.position(w);
        for (JsonObject place : w.locInfos) {
            int type = Util.num(place, "type", 0);
            double radius = Util.num(place, "deviation", 200);
            boolean in = Device.metres(p[0], p[1], Util.dbl(place, "latitude"), Util.dbl(place, "longitude")) <= radius;
            Boolean before = w.inside.put("place-" + Util.str(place, "id"), in);
            if (before == null || before == in || (type != 1 && type != 2)) {
                continue;
            }
            String name = Util.str(w.profile, "name");
            JsonObject log = alertLog(w, (name.length() > 0 ? name : w.imei) + (in ? " arrived at " : " left ") + Util.str(place, "name"));
            log.addProperty("alertMsgCode", type);
            log.addProperty("alertMsgSubcode", in ? 1 : 2);
            JsonArray a = new JsonArray();
            a.add(log);
            push(w, null, join("P_HS", Util.json(a)));
        }
    }

    private void locateAction(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = bound(c, Util.str(r, "imei"));
        if (w == null) {
            BackEnd.log("SET_LOCATE_ACTION for a watch not bound: " + Util.str(r, "imei"));
            return;
        }
        w.data.put("locate", r);
        if (Util.num(r, "locate", 0) == 1 && w.online) {
            report(w);
        }
    }

    private void history(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_Q_LOCATION", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        String day = Util.str(r, "date").replaceAll("\\D", "");
        if (day.length() >= 8) {
            day = day.substring(2, 8);
        } else if (day.length() > 6) {
            day = day.substring(0, 6);
        }
        JsonArray points = new JsonArray();
        for (JsonObject p : w.track) {
            if (day.length() < 6 || Util.str(p, "time").startsWith(day)) {
                points.add(p);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", points.size());
        o.add("list", points);
        send(c, "R_Q_LOCATION", "0", arg(f, 1), Util.json(o));
    }

    private void phoneLocation(SocketServer.Conn c, String[] f) {
        State.Account a = st.accountByUuid(c.uuid);
        JsonObject r = req(f);
        if (a != null) {
            a.phoneLocation = r;
        }
        send(c, "R_U_TRACKER_LOCATION", "0", arg(f, 1));
    }

    private void wifiGet(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_G_TRACKER_WIFI");
        if (w != null) {
            send(c, "R_G_TRACKER_WIFI", "0", arg(f, 1), Util.json(Device.wifis(w)));
        }
    }

    /** The app tells where the watch's Wi-Fi is: the watch is there from now on. */
    private void wifiLocation(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = keep(c, f, "R_U_WIFI_LOCATION", "wifiLocation", r);
        if (w == null) {
            return;
        }
        double lat = Util.dbl(r, "latitude");
        double lon = Util.dbl(r, "longitude");
        if (lat != 0 || lon != 0) {
            w.moveTo(lat, lon);
        }
        send(c, "R_U_WIFI_LOCATION", "0", arg(f, 1), Util.json(r));
    }

    private void wifiLocationQuery(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        JsonObject para = r.has("para") && r.get("para").isJsonObject() ? r.getAsJsonObject("para") : r;
        State.Watch w = bound(c, Util.str(para, "imei"));
        JsonObject kept = w != null ? w.obj("wifiLocation") : null;
        send(c, "R_Q_WIFI_LOCATION", w != null ? "0" : "1", "9050", kept != null ? Util.json(kept) : "{}");
    }

    /**
     * CMD&KT*key_imei&imei&text: the watch command tunnel. The watch answers ACM with the command
     * text; "cxwz" (locate now) and "pzdw" (photo and locate) also make it report, and "pzdw" send
     * its photo; "updi" (remote snapshot) makes it send a photo to the chat.
     */
    private void watchCommand(SocketServer.Conn c, String[] f) {
        String id = arg(f, 1);
        String imei = arg(f, 2);
        String text = rest(f, 3);
        State.Watch w = bound(c, imei);
        if (w == null) {
            send(c, "ACM", "1", id, imei, "watch not bound");
            return;
        }
        if (!w.online) {
            send(c, "ACM", "W001", id, imei, "watch offline");
            return;
        }
        String key = id.startsWith("KT*") && id.indexOf('_') > 3 ? id.substring(3, id.indexOf('_')) : "";
        String method = text.startsWith("kt*") && text.indexOf('*', 3) > 3 ? text.substring(3, text.indexOf('*', 3)) : key;
        JsonObject kept = new JsonObject();
        kept.addProperty("text", text);
        kept.addProperty("time", Util.locTime());
        w.data.put("cmd-" + method, kept);
        String[] parts = text.split("\\*");
        String sub = parts.length > 2 ? parts[2] : "";
        if ("wzgz".equals(method) && ("kq".equals(sub) || "gb".equals(sub))) {
            w.sets.put("locSwh", "kq".equals(sub) ? "1" : "0");
        } else if ("bdjc".equals(method) && "kq".equals(sub) && parts.length > 4 && parts[4].length() > 0) {
            // kt*bdjc*kq*<imei>*<number>*: listening, the watch silently calls the number back
            w.data.put("callback", new JsonPrimitive(parts[4]));
        } else if ("bdjc".equals(method) && ("kq".equals(sub) || "gb".equals(sub))) {
            w.sets.put("beltSwh", "kq".equals(sub) ? "1" : "0");
        } else if ("pzjc".equals(method) && ("kq".equals(sub) || "gb".equals(sub))) {
            w.sets.put("cillSwh", "kq".equals(sub) ? "1" : "0");
        } else if ("pzjc".equals(method) && "dj".equals(sub) && parts.length > 3) {
            // kt*pzjc*dj*<one..four>*<imei>*: the collision sensitivity, sent as a word
            int level = java.util.Arrays.asList("one", "two", "three", "four").indexOf(parts[3]) + 1;
            if (level > 0) {
                w.sets.put("cillLevel", String.valueOf(level));
            }
        }
        send(c, "ACM", "0", id, imei, Util.field(text));
        if ("cxwz".equals(method) || "pzdw".equals(method)) {
            report(w);
        }
        if ("pzdw".equals(method)) {
            watchSends(w, "PI", Device.photo(w), 0);
        } else if ("updi".equals(method)) {
            // the remote snapshot: the photo comes as a picture of the chat
            watchSends(w, "DI", Device.photo(w), 0);
        }
    }

    // ------------------------------------------------------------------ messages between app and watch

    /** RAU&T<imei>[;T<imei>]&id&fileLength&count&recordTime&type */
    private void uploadStart(SocketServer.Conn c, String[] f) {
        String[] targets = arg(f, 1).split(";");
        String id = arg(f, 2);
        for (int i = 0; i < targets.length; i++) {
            targets[i] = targets[i].startsWith("T") ? targets[i].substring(1) : targets[i];
            State.Watch w = bound(c, targets[i]);
            if (w == null) {
                send(c, "ARA", "1", id, "watch not bound");
                return;
            }
            if (!w.online) {
                send(c, "ARA", "W001", id);
                return;
            }
        }
        Upload u = new Upload();
        u.targets = targets;
        u.count = Math.max(0, Device.intOf(arg(f, 4), 0));
        u.recordTime = Device.intOf(arg(f, 5), 0);
        u.type = arg(f, 6);
        u.chunks = new byte[u.count][];
        uploads.put(c.uuid + "/" + id, u);
        send(c, "ARA", "0", id);
    }

    /** SAU&id&index&bytes */
    private void uploadChunk(SocketServer.Conn c, String[] f, byte[] payload) {
        Upload u = uploads.get(c.uuid + "/" + arg(f, 1));
        int index = Device.intOf(arg(f, 2), -1);
        if (u != null && index >= 0 && index < u.count) {
            u.chunks[index] = payload;
        }
    }

    /** SAE&id: ASA&0&id when complete, else ASA&1&id&missing-indexes. */
    private void uploadEnd(SocketServer.Conn c, String[] f) {
        String id = arg(f, 1);
        Upload u = uploads.get(c.uuid + "/" + id);
        if (u == null) {
            send(c, "ASA", "1", id);
            return;
        }
        StringBuilder need = new StringBuilder();
        int size = 0;
        for (int i = 0; i < u.count; i++) {
            if (u.chunks[i] == null) {
                need.append(need.length() > 0 ? "-" : "").append(i);
            } else {
                size += u.chunks[i].length;
            }
        }
        if (need.length() > 0) {
            send(c, "ASA", "1", id, need.toString());
            return;
        }
        uploads.remove(c.uuid + "/" + id);
        byte[] all = new byte[size];
        int off = 0;
        for (byte[] chunk : u.chunks) {
            System.arraycopy(chunk, 0, all, off, chunk.length);
            off += chunk.length;
        }
        for (String imei : u.targets) {
            message(id, c.loginName, imei, u.type, u.recordTime, all);
            BackEnd.log("watch " + imei + " received a " + u.type + " message of " + all.length + " bytes from " + c.loginName);
        }
        send(c, "ASA", "0", id);
    }

    /** The watch sends a message (voice DF, picture PI/DI, text TM ...) to every member: RAU first. */
    String watchSends(State.Watch w, String type, byte[] bytes, long recordTime) {
        String id = st.newId();
        Download d = new Download();
        int count = Math.max(1, (bytes.length + CHUNK - 1) / CHUNK);
        d.chunks = new byte[count][];
        for (int i = 0; i < count; i++) {
            int from = i * CHUNK;
            int to = Math.min(bytes.length, from + CHUNK);
            d.chunks[i] = new byte[to - from];
            System.arraycopy(bytes, from, d.chunks[i], 0, to - from);
        }
        downloads.put(id, d);
        State.Message m = message(id, w.imei, "", type, recordTime, bytes);
        push(w, null, join("RAU", "T" + w.imei, id, String.valueOf(bytes.length), String.valueOf(count),
                String.valueOf(recordTime), type, String.valueOf(m.time)));
        return id;
    }

    /** Keeps a message between the app and a watch, sent now. */
    private State.Message message(String id, String from, String to, String type, long recordTime, byte[] bytes) {
        State.Message m = new State.Message();
        m.id = id;
        m.from = from;
        m.to = to;
        m.type = type;
        m.recordTime = recordTime;
        m.time = System.currentTimeMillis();
        m.bytes = bytes;
        st.messages.add(m);
        return m;
    }

    /** ARA&status&id from the app: it is ready for the chunks. */
    private void downloadStart(SocketServer.Conn c, String[] f) {
        Download d = downloads.get(arg(f, 2));
        if (d == null || !"0".equals(arg(f, 1))) {
            return;
        }
        for (int i = 0; i < d.chunks.length; i++) {
            server.send(c, join("SAU", arg(f, 2), String.valueOf(i), ""), d.chunks[i]);
        }
        send(c, "SAE", arg(f, 2));
    }

    /** ASA&code&id[&need] from the app: resend what it misses. */
    private void downloadEnd(SocketServer.Conn c, String[] f) {
        String id = arg(f, 2);
        Download d = downloads.get(id);
        String need = arg(f, 3);
        if (d == null || need.length() == 0) {
            return;
        }
        for (String s : need.split("-")) {
            int i = Device.intOf(s, -1);
            if (i >= 0 && i < d.chunks.length) {
                server.send(c, join("SAU", id, String.valueOf(i), ""), d.chunks[i]);
            }
        }
        send(c, "SAE", id);
    }

    /** ARD&id: the app has read a message of the watch. */
    private void messageRead(SocketServer.Conn c, String[] f) {
        for (State.Message m : st.messages) {
            if (m.id.equals(arg(f, 1))) {
                m.read = true;
            }
        }
    }

    /** GET_ALL_EMOTICON&id&version: the pack when the app's version is older, else its version as current. */
    private void emoticons(SocketServer.Conn c, String[] f) {
        if (st.emoticonPack != null && Device.intOf(arg(f, 2), 0) < st.emoticonVersion) {
            server.send(c, join("R_GET_ALL_EMOTICON", "0", arg(f, 1), String.valueOf(st.emoticonVersion), ""), st.emoticonPack);
            return;
        }
        send(c, "R_GET_ALL_EMOTICON", "0", arg(f, 1), arg(f, 2).length() > 0 ? arg(f, 2) : "0");
    }

    // ------------------------------------------------------------------ video call signalling (bare JSON)

    private void video(SocketServer.Conn c, JsonObject r) {
        if (r == null || c.uuid == null) {
            return;
        }
        String cmd = Util.str(r, "cmd");
        String id = Util.str(r, "id");
        if ("G_ICE_SERVERS".equals(cmd)) {
            JsonObject o = new JsonObject();
            o.addProperty("cmd", "R_G_ICE_SERVERS");
            o.addProperty("id", id);
            o.addProperty("code", "0");
            o.add("params", new JsonArray());
            server.send(c, Util.json(o), null);
            return;
        }
        JsonObject params = r.has("params") && r.get("params").isJsonObject() ? r.getAsJsonObject("params") : new JsonObject();
        String sn = Util.str(params, "sn");
        String imei;
        if (params.has("targets")) {
            JsonArray t = arrayOf(params.get("targets"));
            imei = t.size() > 0 && t.get(0).isJsonObject() ? Util.str(t.get(0).getAsJsonObject(), "key") : "";
        } else {
            imei = params.has("to") && params.get("to").isJsonObject() ? Util.str(params.getAsJsonObject("to"), "key") : "";
        }
        State.Watch w = bound(c, imei);
        boolean online = w != null && w.online;
        if (w != null) {
            // the last signal the app sent the watch (OFFER, ANSWER with its reason, HANGUP ...)
            w.data.put("video", params);
        }
        JsonObject ack = new JsonObject();
        ack.addProperty("cmd", "R_WEBRTC_RS");
        ack.addProperty("id", id);
        ack.addProperty("code", online ? "0" : "W001");
        JsonObject ackParams = new JsonObject();
        ackParams.addProperty("offerId", Util.str(params, "offerId"));
        JsonArray offlines = new JsonArray();
        if (!online) {
            offlines.add(peer(imei));
        }
        ackParams.add("offlines", offlines);
        ack.add("params", ackParams);
        server.send(c, Util.json(ack), null);
        if (!online) {
            return;
        }
        JsonObject sp = null;
        String answerSn = null;
        JsonObject gotSp = params.has("sp") && params.get("sp").isJsonObject() ? params.getAsJsonObject("sp") : new JsonObject();
        if ("OFFER".equals(sn)) {
            // the watch takes the call
            answerSn = "ANSWER";
            sp = new JsonObject();
        } else if ("ANSWER".equals(sn) && Util.str(gotSp, "reason").length() == 0) {
            // the app took the watch's call: the watch sends its session offer
            JsonObject sdp = new JsonObject();
            sdp.addProperty("type", "offer");
            sdp.addProperty("description", "v=0\r\no=- " + System.currentTimeMillis() + " 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            answerSn = "SDP";
            sp = new JsonObject();
            sp.add("sdp", sdp);
        } else if ("SDP".equals(sn) && gotSp.has("sdp")) {
            JsonObject sdp = gotSp.getAsJsonObject("sdp").deepCopy();
            if ("offer".equalsIgnoreCase(Util.str(sdp, "type"))) {
                sdp.addProperty("type", "answer");
                answerSn = "SDP";
                sp = new JsonObject();
                sp.add("sdp", sdp);
            }
        } else if ("CANDIDATE".equals(sn) && gotSp.has("candidate")) {
            answerSn = "CANDIDATE";
            sp = gotSp.deepCopy();
        }
        if (answerSn == null) {
            return;
        }
        server.send(c, Util.json(signal(imei, answerSn, Util.str(params, "offerId"), sp)), null);
    }

    /** The watch calls its members: a video OFFER from the watch; returns the offer id. */
    String watchCalls(State.Watch w) {
        String offerId = st.newId();
        push(w, null, Util.json(signal(w.imei, "OFFER", offerId, new JsonObject())));
        return offerId;
    }

    /** A video signal (WEBRTC_RS) from the watch. */
    private JsonObject signal(String imei, String sn, String offerId, JsonObject sp) {
        JsonObject o = new JsonObject();
        o.addProperty("cmd", "WEBRTC_RS");
        o.addProperty("id", st.newId());
        JsonObject p = new JsonObject();
        p.addProperty("sn", sn);
        p.addProperty("offerId", offerId);
        p.add("from", peer(imei));
        p.add("sp", sp);
        o.add("params", p);
        return o;
    }

    /** The watch as a party of a call. */
    private static JsonObject peer(String imei) {
        JsonObject o = new JsonObject();
        o.addProperty("key", imei);
        o.addProperty("type", "T");
        return o;
    }

    // ------------------------------------------------------------------ activity, insurance, wishes, stories

    private void stepsTarget(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = wearerOrFail(c, f, "R_S_ACT_CFG", Util.str(r, "wearerId"));
        if (w == null) {
            return;
        }
        w.data.put("stepsTarget", r);
        ok(c, "R_S_ACT_CFG", f);
    }

    private void stepsTargetGet(SocketServer.Conn c, String[] f) {
        String id = arg(f, 2);
        State.Watch w = wearerOrFail(c, f, "R_G_ACT_CFG", id);
        if (w == null) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("wearerId", id);
        o.addProperty("stepsTarget", Util.num(w.obj("stepsTarget"), "stepsTarget", 0));
        send(c, "R_G_ACT_CFG", "0", arg(f, 1), Util.json(o));
    }

    /** The steps the watch counted: today's count, for a range that includes today. */
    private void dailyActivity(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = wearerOrFail(c, f, "R_G_DAILY_ACTIVITY", Util.str(r, "wearerId"));
        if (w == null) {
            return;
        }
        JsonArray out = new JsonArray();
        String today = Util.time("yyyy-MM-dd");
        String from = Util.str(r, "dateFrom");
        String to = Util.str(r, "dateTo");
        if ((from.length() == 0 || from.compareTo(today) <= 0) && (to.length() == 0 || to.compareTo(today) >= 0)) {
            JsonObject o = new JsonObject();
            o.addProperty("i", w.imei);
            o.addProperty("steps", w.steps);
            o.addProperty("stepsTarget", Util.num(w.obj("stepsTarget"), "stepsTarget", 0));
            o.addProperty("s", String.valueOf(w.steps));
            o.addProperty("ss", String.valueOf(w.steps));
            o.addProperty("activityDate", today);
            out.add(o);
        }
        send(c, "R_G_DAILY_ACTIVITY", "0", arg(f, 1), Util.json(out));
    }

    private void insurance(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_CHECK_INSURANCE_INFO");
        if (w == null) {
            return;
        }
        JsonObject policy = w.obj("policy");
        JsonObject o = new JsonObject();
        o.addProperty("canInsure", policy == null);
        JsonObject company = new JsonObject();
        if (policy != null) {
            company.addProperty("insuranceCompanyCode", Util.num(policy, "insuranceCommpany", 0));
        }
        o.add("insuranceCooperation", company);
        o.add("insurancePolicy", policy != null ? policy : new JsonObject());
        send(c, "R_CHECK_INSURANCE_INFO", "0", arg(f, 1), Util.json(o));
    }

    private void insuranceCreate(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_C_INSURANCE_POLICY", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        r.addProperty("id", Long.parseLong(st.newId()));
        r.addProperty("createdTime", Util.time("yyyy-MM-dd HH:mm:ss"));
        w.data.put("policy", r);
        ok(c, "R_C_INSURANCE_POLICY", f);
    }

    private void insuranceDelete(SocketServer.Conn c, String[] f) {
        String id = Util.str(req(f), "id");
        for (State.Watch w : st.watchesOf(c.uuid)) {
            JsonObject p = w.obj("policy");
            if (p != null && Util.str(p, "id").equals(id)) {
                w.data.remove("policy");
                ok(c, "R_D_INSURANCE_POLICY", f);
                return;
            }
        }
        fail(c, "R_D_INSURANCE_POLICY", f, "policy not found");
    }

    /** The child makes a wish on the watch (type "0" voice, its audio under /pic/; else text): all wishes are pushed (P_WISHES). */
    void watchWishes(State.Watch w, String type, String text, byte[] audio) {
        JsonObject wish = new JsonObject();
        wish.addProperty("imei", w.imei);
        wish.addProperty("datetime", Util.time("yyyy-MM-dd HH:mm:ss"));
        wish.addProperty("wishesType", type);
        wish.addProperty("wishesTxt", text);
        String name = "";
        if (audio != null) {
            name = st.newId() + "_wish.amr";
            st.files.put(name, audio);
        }
        wish.addProperty("wishesUrl", name);
        w.wishes.add(wish);
        push(w, null, join("P_WISHES", Util.json(wishesOut(w))));
    }

    /** The wishes of a watch and where their audio is. */
    private static JsonObject wishesOut(State.Watch w) {
        JsonObject o = new JsonObject();
        o.addProperty("imageServerUrl", Device.IMAGE_SERVER);
        o.add("list", Util.list(w.wishes));
        return o;
    }

    /** {imei, page, pageSize, tag}: a page of the daily music of the watch's model, newest first, and where its details are. */
    private void dailyMusic(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_Q_PUSH_MUSIC", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject m : st.dailyMusic) {
            if (Util.str(m, "tag").equalsIgnoreCase(w.productId)) {
                mine.add(0, m);
            }
        }
        if (mine.isEmpty()) {
            fail(c, "R_Q_PUSH_MUSIC", f, "no music was pushed to " + w.productId + " yet");
            return;
        }
        int size = Math.max(1, Device.intOf(Util.str(r, "pageSize"), 10));
        int from = (Math.max(1, Device.intOf(Util.str(r, "page"), 1)) - 1) * size;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + size); i++) {
            JsonObject item = new JsonObject();
            item.add("id", mine.get(i).get("id"));
            item.add("title", mine.get(i).get("title"));
            item.add("sendTimer", mine.get(i).get("sendTimer"));
            data.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", mine.size());
        o.addProperty("url", "http://localhost:" + BackEnd.HTTP_PORT + "/musicDetail");
        o.add("data", data);
        send(c, "R_Q_PUSH_MUSIC", "0", arg(f, 1), Util.json(o));
    }

    private void wishes(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_Q_WISHES");
        if (w == null) {
            return;
        }
        send(c, "R_Q_WISHES", "0", arg(f, 1), Util.json(wishesOut(w)));
    }

    /** {target, pageSize, lastId}: a page of the moments, newest first, older than lastId unless it is 0. */
    private void moments(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        String target = Util.str(r, "target");
        State.Watch w = bound(c, target.startsWith("T") ? target.substring(1) : target);
        long lastId = idOf(Util.str(r, "lastId"));
        int pageSize = Device.intOf(Util.str(r, "pageSize"), 30);
        List<JsonObject> page = new ArrayList<JsonObject>();
        if (w != null) {
            for (JsonObject m : w.moments) {
                if (lastId == 0 || idOf(Util.str(m, "id")) < lastId) {
                    page.add(m);
                }
            }
        }
        Collections.sort(page, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(idOf(Util.str(b, "id")), idOf(Util.str(a, "id")));
            }
        });
        JsonObject o = new JsonObject();
        o.add("data", Util.list(page.subList(0, Math.min(pageSize, page.size()))));
        send(c, "R_Q_USER_MOMENTS", "0", arg(f, 1), Util.json(o));
    }

    private static long idOf(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void tellerMember(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = bound(c, Util.str(r, "imei"));
        if (w != null) {
            w.data.put("teller", r);
        }
        send(c, "R_C_TELLER_MEMBER", w != null ? "0" : "1", arg(f, 1), w != null ? "" : "watch not bound");
    }

    private void feedback(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        r.addProperty("from", c.loginName);
        r.addProperty("time", Util.time("yyyy-MM-dd HH:mm:ss"));
        st.feedback.add(r);
        ok(c, "R_C_FEEDBACK", f);
    }

    // ------------------------------------------------------------------ X2 watch

    private JsonObject x2(State.Watch w) {
        JsonObject s = w.obj("x2Setting");
        if (s == null) {
            s = new JsonObject();
            s.addProperty("imei", w.imei);
            w.data.put("x2Setting", s);
        }
        return s;
    }

    private void x2Setting(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_QUERY_X2_SETTING");
        if (w != null) {
            send(c, "R_QUERY_X2_SETTING", "0", arg(f, 1), Util.json(x2(w)));
        }
    }

    private void x2SettingSet(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_X2_SETTING", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        Util.merge(x2(w), r);
        ok(c, "R_X2_SETTING", f);
        push(w, c.uuid, join("P_X2_SETTING", Util.json(x2(w))));
    }

    private void x2Template(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = bound(c, Util.str(r, "imei"));
        if (w != null) {
            Util.merge(x2(w), r);
        }
        send(c, "R_X2_SET_TEMPLATE", w != null ? "0" : "1", arg(f, 1), w != null ? "" : "watch not bound");
    }

    private JsonObject appListOut(State.Watch w) {
        JsonObject s = x2(w);
        JsonObject setting = new JsonObject();
        setting.addProperty("enabledDownApp", Util.num(s, "enabled_down_app", 0));
        setting.addProperty("enabledDurationApp", Util.num(s, "enabled_duration_app", 0));
        JsonObject o = new JsonObject();
        o.add("setting", setting);
        JsonArray xdd = new JsonArray();
        for (JsonObject app : w.apps) {
            if (Util.num(app, "useTime", 0) > 0) {
                JsonObject x = new JsonObject();
                x.addProperty("appName", Util.str(app, "name"));
                x.addProperty("packageName", Util.str(app, "packageName"));
                x.addProperty("duration", Util.num(app, "useTime", 0));
                xdd.add(x);
            }
        }
        o.add("xddList", xdd);
        o.add("tpaList", Util.list(w.apps));
        return o;
    }

    private void x2AppList(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_QUERY_THIRD_PARTY_LIST");
        if (w != null) {
            send(c, "R_QUERY_THIRD_PARTY_LIST", "0", arg(f, 1), Util.json(appListOut(w)));
        }
    }

    /** X2_APP_SETTING / X2_ALONE_APP_SETTING: app settings (X2AppData), merged by packageName. */
    private void x2AppSet(SocketServer.Conn c, String[] f, String reply) {
        State.Watch changed = null;
        for (JsonObject r : Util.objects(Util.arr(rest(f, 2)))) {
            State.Watch w = bound(c, Util.str(r, "imei"));
            if (w == null) {
                fail(c, reply, f, "watch not bound");
                return;
            }
            changed = w;
            if (Util.str(r, "packageName").length() == 0) {
                Util.merge(x2(w), r);
                continue;
            }
            JsonObject app = Util.find(w.apps, "packageName", Util.str(r, "packageName"));
            if (app == null) {
                app = new JsonObject();
                app.addProperty("id", st.newId());
                w.apps.add(app);
            }
            if (Util.num(r, "uninstall", 0) == 1) {
                // the watch uninstalls the app
                w.apps.remove(app);
                continue;
            }
            String id = Util.str(app, "id");
            Util.merge(app, r);
            if (Util.str(app, "id").length() == 0) {
                app.addProperty("id", id);
            }
        }
        ok(c, reply, f);
        if (changed != null && "R_X2_APP_SETTING".equals(reply)) {
            push(changed, c.uuid, join("P_X2_APP_SETTING", Util.json(appListOut(changed))));
        }
    }

    private void x2AppInfo(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_QUERY_X2_ALONE_INFO", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        for (JsonObject a : w.apps) {
            if (Util.str(a, "packageName").equals(Util.str(r, "packageName")) || Util.str(a, "id").equals(Util.str(r, "id"))) {
                send(c, "R_QUERY_X2_ALONE_INFO", "0", arg(f, 1), Util.json(a));
                return;
            }
        }
        fail(c, "R_QUERY_X2_ALONE_INFO", f, "app not on the watch");
    }

    /** {imei, durationDateSt, durationDateEn}: the uses of the apps (Watch.usage records with a packageName) in those days. */
    private void x2Uses(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_QUERY_X2_DURATION_LIST", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        String from = Util.str(r, "durationDateSt");
        String to = Util.str(r, "durationDateEn") + "~";
        JsonArray out = new JsonArray();
        for (JsonObject u : w.usage) {
            String day = Util.str(u, "durationDate");
            if (u.has("packageName") && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                out.add(u);
            }
        }
        send(c, "R_QUERY_X2_DURATION_LIST", "0", arg(f, 1), Util.json(out));
    }

    /** Usage records come from the watch (a test adds them to Watch.usage). */
    private void x2Usage(SocketServer.Conn c, String[] f, String reply, boolean detail) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, reply, Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonObject u : w.usage) {
            boolean isDetail = u.has("packageName");
            if (isDetail == detail) {
                out.add(u);
            }
        }
        send(c, reply, "0", arg(f, 1), Util.json(out));
    }

    private void x2CurrentApp(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_M_GCW");
        if (w == null) {
            return;
        }
        JsonObject o = new JsonObject();
        JsonElement current = w.data.get("currentApp");
        o.addProperty("appName", current != null ? current.getAsString() : "");
        send(c, "R_M_GCW", "0", arg(f, 1), w.imei, Util.json(o));
    }

    private void x2Describe(SocketServer.Conn c, String[] f) {
        send(c, "R_QUERY_X2_APP_DESCRIBE", "0", arg(f, 1), Util.json(req(f)));
    }

    private void habitSet(SocketServer.Conn c, String[] f) {
        JsonObject r = req(f);
        State.Watch w = boundOrFail(c, f, "R_SET_X2_GOOD_HABIT", Util.str(r, "imei"));
        if (w == null) {
            return;
        }
        // {imei, type (0 add, 1 edit, 2 delete), content, enable, time, week, id}; the list holds
        // {id, habit, remind_time, week_type, enabled}
        String id = Util.str(r, "id");
        JsonObject habit = id.length() > 0 ? Util.find(w.habits, "id", id) : null;
        if ("2".equals(Util.str(r, "type"))) {
            if (habit == null) {
                fail(c, "R_SET_X2_GOOD_HABIT", f, "habit not found");
                return;
            }
            w.habits.remove(habit);
        } else {
            if (habit == null) {
                habit = new JsonObject();
                w.habits.add(habit);
                id = id.length() > 0 && !"0".equals(id) ? id : st.newId();
            }
            habit.addProperty("id", id);
            habit.addProperty("habit", Util.str(r, "content"));
            habit.addProperty("remind_time", Util.str(r, "time"));
            habit.addProperty("week_type", Util.str(r, "week"));
            habit.addProperty("enabled", Util.num(r, "enable", 0));
        }
        ok(c, "R_SET_X2_GOOD_HABIT", f);
        push(w, c.uuid, join("P_X2_APP_GOOD_HABIT", Util.json(Util.list(w.habits))));
    }

    private void habits(SocketServer.Conn c, String[] f) {
        State.Watch w = boundOrFail(c, f, "R_QUERY_X2_GOOD_HABIT");
        if (w != null) {
            send(c, "R_QUERY_X2_GOOD_HABIT", "0", arg(f, 1), Util.json(Util.list(w.habits)));
        }
    }
}
