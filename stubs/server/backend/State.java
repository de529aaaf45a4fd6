// Stand-in for the app's back end: everything it keeps, in memory, filled by what the app sends.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Accounts, watches (with their bindings, settings, places, messages and positions), the
 * verification codes handed out, uploaded pictures and the messages between app and watch. Every
 * handler works under the lock of this object. A test reads it through BackEnd.state().
 */
public final class State {

    public static final class Account {
        public String loginName;
        public String password;
        public String uuid;
        public String name = "";
        public String email = "";
        public String qq = "";
        public String phone = "";
        public int source = 1;
        /** The phone's own position, from U_TRACKER_LATEST_LOCATION. */
        public JsonObject phoneLocation;
    }

    /** An account bound to a watch; wearerId is the record id the app calls Wearer.id. */
    public static final class Binding {
        public String wearerId;
        public String uuid;
        public int isAdmin;
        /** relationship, relationshipPic, relationshipName, userMobile, avatarFn as the app sent them. */
        public final JsonObject fields = new JsonObject();
    }

    public static final class Watch {
        public final String imei;
        public String bindCode;
        public String productId;
        public String sVer;
        public String fVer = "1.0";
        public String bVer = "";
        /** Number of the watch's SIM. */
        public String mobile;
        public boolean online = true;
        /** The child: name, gender, height, weight, dob, markPicID ... as the app sent them. */
        public final JsonObject profile = new JsonObject();
        public final List<Binding> bindings = new ArrayList<Binding>();
        /** Settings stored whole, by name (fns, mrs, ars, workMode, x2Setting, theme ...). */
        public final Map<String, JsonElement> data = new HashMap<String, JsonElement>();
        /** WearerPara key -> value (autoAnswer, whiteList, locMode ...). */
        public final Map<String, String> sets = new LinkedHashMap<String, String>();
        public final Map<String, Integer> setEnabled = new HashMap<String, Integer>();
        public final List<JsonObject> areas = new ArrayList<JsonObject>();
        public final List<JsonObject> marks = new ArrayList<JsonObject>();
        public final List<JsonObject> locInfos = new ArrayList<JsonObject>();
        public final List<JsonObject> locTimes = new ArrayList<JsonObject>();
        public final List<JsonObject> alertLogs = new ArrayList<JsonObject>();
        public final List<JsonObject> friends = new ArrayList<JsonObject>();
        public final List<JsonObject> habits = new ArrayList<JsonObject>();
        /** Apps on the watch (X2AppData), by what the app set and what a test adds. */
        public final List<JsonObject> apps = new ArrayList<JsonObject>();
        /** Wishes, moments and usage records come from the watch; a test adds them. */
        public final List<JsonObject> wishes = new ArrayList<JsonObject>();
        public final List<JsonObject> moments = new ArrayList<JsonObject>();
        public final List<JsonObject> usage = new ArrayList<JsonObject>();
        /** Positions the watch reported: {lat, lon, time (yyMMddHHmmss), t}. */
        public final List<JsonObject> track = new ArrayList<JsonObject>();
        public double lat = Double.NaN;
        public double lon = Double.NaN;
        /** How the watch finds where it is: 0 GPS, 1 cell towers (AGPS), 2 Wi-Fi (its fixes then list the hotspots it sees). */
        public int locType = 1;
        public int power = 95;
        public int steps;
        public byte[] avatar;
        public String avatarLut = "";
        /** The code the watch shows after G_TRACKER_VALIDATION_CODE. */
        public String dynamicCode;
        /** Areas the watch is inside of, by area id, for the fence alarm. */
        public final Map<String, Boolean> inside = new HashMap<String, Boolean>();

        Watch(String imei) {
            this.imei = imei;
            factorySettings();
        }

        /**
         * The parameters (WearerParas) a watch reports from the start and after a factory reset, as
         * the app's screens take them when nothing was set: the white list on and every other switch
         * off, sound and vibrate, TCP only, 24-hour time, location mode 0, a 5-minute interval, the
         * lowest collision level, the sleep period 20:00-07:00 (a third column: its enabled flag).
         */
        static final String[][] FACTORY_SETTINGS = {
                {"autoAnswer", "0"}, {"whiteList", "1"}, {"smslocSwh", "0"}, {"ringMode", "2"},
                {"connectMode", "0"}, {"timeMode", "1"}, {"locMode", "0"}, {"locSwh", "0"},
                {"locInterval", "5"}, {"sleepPeriod", "20000700", "0"}, {"cillSwh", "0"}, {"cillLevel", "1"},
                {"beltSwh", "0"}, {"fenceSwh", "0"}, {"blueSwh", "0"},
        };

        void factorySettings() {
            for (String[] s : FACTORY_SETTINGS) {
                sets.put(s[0], s[1]);
                if (s.length > 2) {
                    setEnabled.put(s[0], Integer.valueOf(s[2]));
                }
            }
        }

        public Binding binding(String uuid) {
            for (Binding b : bindings) {
                if (b.uuid.equals(uuid)) {
                    return b;
                }
            }
            return null;
        }

        public Binding bindingById(String wearerId) {
            for (Binding b : bindings) {
                if (b.wearerId.equals(wearerId)) {
                    return b;
                }
            }
            return null;
        }

        public JsonObject obj(String key) {
            JsonElement e = data.get(key);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }

        /** Moves the watch; the next report (locate, TLD) gives this position. */
        public void moveTo(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }
    }

    /** A message between the app and a watch (voice, picture, position or text). */
    public static final class Message {
        public String id;
        /** Login name of the sender, or the imei when the watch sent it. */
        public String from;
        public String to;
        public String type;
        public long recordTime;
        public long time;
        public byte[] bytes;
        public boolean read;

        public String text() {
            return bytes == null ? "" : new String(bytes, Util.UTF8);
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final Map<String, Watch> watches = new LinkedHashMap<String, Watch>();
    /** Last verification code by what it was sent to (login name, phone number or imei). */
    public final Map<String, String> codes = new HashMap<String, String>();
    /** Codes of the picture captcha, by login name. */
    public final Map<String, String> imageCodes = new HashMap<String, String>();
    /** Bind codes that a family member shares (G_BINDING_VALIDATION_CODE) -> imei. */
    public final Map<String, String> shareCodes = new HashMap<String, String>();
    public final Map<String, Long> shareCodeTimes = new HashMap<String, Long>();
    /** Uploaded pictures (and other files) by stored name. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final List<Message> messages = new ArrayList<Message>();
    public final List<JsonObject> feedback = new ArrayList<JsonObject>();
    /** Story albums {id, album_title, tag, cover_url_large, cover_url_middle} and their tracks; a test adds them. */
    public final List<JsonObject> storyAlbums = new ArrayList<JsonObject>();
    public final Map<String, List<JsonObject>> storyTracks = new HashMap<String, List<JsonObject>>();
    /** The emoticon pack (a zip: .png for the phone, the watch's files beside them) and its version; a test sets it. */
    public byte[] emoticonPack;
    public int emoticonVersion;
    /** The daily music pushed to the watches of a model {id, tag, title, sendTimer, and the detail: type, audioName, audioSize, description, audioUrl, picUrl}; a test adds it. */
    public final List<JsonObject> dailyMusic = new ArrayList<JsonObject>();
    /** The home adverts {id, link, imgUrl (a picture under /pic/)}; a test adds them. */
    public final List<JsonObject> adverts = new ArrayList<JsonObject>();
    /** The newest app release published on the tms server {versionCode, desc, link (a file under /pic/)}, null while none; a test sets it. */
    public JsonObject appRelease;
    /** The app store list (APPData) of the tms server; a test adds to it. */
    public final List<JsonObject> appStore = new ArrayList<JsonObject>();
    /** Watch firmware published on the tms server, by productId: {versionCode, versionName, description, publishedTime (ms)}; a test adds it. */
    public final Map<String, JsonObject> firmware = new HashMap<String, JsonObject>();
    /** Bluetooth (uart) firmware by productId: {btVersion, btFileUrl (a file under /pic/)}; a test adds it. */
    public final Map<String, JsonObject> btFirmware = new HashMap<String, JsonObject>();
    /** Last verification code handed out, of any kind. */
    public volatile String lastCode;

    private final AtomicLong ids = new AtomicLong(100000);

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public synchronized Account account(String loginName) {
        return loginName == null ? null : accounts.get(loginName);
    }

    public synchronized Account accountByUuid(String uuid) {
        for (Account a : accounts.values()) {
            if (a.uuid.equals(uuid)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Watch watch(String imei) {
        return imei == null ? null : watches.get(imei);
    }

    /** The watch with this imei, made known (with its derived bind code) if it is a 15-digit IMEI. */
    public synchronized Watch watchOrNew(String imei) {
        if (imei == null || !imei.matches("\\d{15}")) {
            return null;
        }
        Watch w = watches.get(imei);
        if (w == null) {
            w = new Watch(imei);
            w.bindCode = Device.bindCode(imei);
            w.productId = Device.DEFAULT_PRODUCT;
            w.sVer = Device.DEFAULT_SVER;
            w.mobile = Device.simNumber(imei);
            watches.put(imei, w);
        }
        return w;
    }

    /** The watch a wearer id (or an imei) stands for. */
    public synchronized Watch watchOf(String wearerIdOrImei) {
        if (wearerIdOrImei == null) {
            return null;
        }
        Watch w = watches.get(wearerIdOrImei);
        if (w != null) {
            return w;
        }
        for (Watch x : watches.values()) {
            if (x.bindingById(wearerIdOrImei) != null) {
                return x;
            }
        }
        return null;
    }

    public synchronized List<Watch> watchesOf(String uuid) {
        List<Watch> list = new ArrayList<Watch>();
        for (Watch w : watches.values()) {
            if (w.binding(uuid) != null) {
                list.add(w);
            }
        }
        return list;
    }

    public synchronized Watch watchByCode(String code) {
        if (code == null || code.length() == 0) {
            return null;
        }
        String imei = shareCodes.get(code);
        if (imei != null) {
            Long t = shareCodeTimes.get(code);
            if (t != null && System.currentTimeMillis() - t <= Device.SHARE_CODE_SECONDS * 1000L) {
                return watches.get(imei);
            }
        }
        for (Watch w : watches.values()) {
            if (code.equalsIgnoreCase(w.bindCode)) {
                return w;
            }
        }
        return null;
    }

    public synchronized List<Message> messagesTo(String to) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            if (to.equals(m.to)) {
                list.add(m);
            }
        }
        return Collections.unmodifiableList(list);
    }
}
