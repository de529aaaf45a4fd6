// Stand-in for the app's back end: the part that acts as the watch (bind code, position, reports, photo, fence check).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * A watch is any 15-digit IMEI. Its bind code (the c= value of the QR code on its box) is
 * derived from the IMEI: the first 10 hex digits, upper case, of SHA-256("bind:" + imei). Its SIM
 * number is "13" + the last 9 digits of the IMEI. Until something moves it (a Wi-Fi place the app
 * corrects, or a test through Watch.moveTo) it stands at a point derived from the last 6 digits of
 * the IMEI, within about 3 km of 39.9042 N 116.4074 E. Model V118 with software V118_sv80_1 unless
 * a test says otherwise (BackEnd.addWatch).
 */
final class Device {

    static final String DEFAULT_PRODUCT = "V118";
    static final String DEFAULT_SVER = "V118_sv80_1";
    /** How long a shared bind code (G_BINDING_VALIDATION_CODE) stays valid. */
    static final int SHARE_CODE_SECONDS = 600;
    /** How long the code the watch shows for the manual add (G_TRACKER_VALIDATION_CODE) is valid. */
    static final int DYNAMIC_CODE_SECONDS = 60;
    static final String IMAGE_SERVER = "http://localhost:" + BackEnd.HTTP_PORT + "/pic/";

    private Device() {
    }

    static String bindCode(String imei) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(("bind:" + imei).getBytes(Util.UTF8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                sb.append(String.format(Locale.US, "%02X", h[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String simNumber(String imei) {
        return "13" + imei.substring(imei.length() - 9);
    }

    /** {lat, lon} where the watch is now. */
    static double[] position(State.Watch w) {
        if (!Double.isNaN(w.lat) && !Double.isNaN(w.lon)) {
            return new double[]{w.lat, w.lon};
        }
        long v = Long.parseLong(w.imei.substring(w.imei.length() - 6));
        double lat = 39.9042 + ((v % 1000) - 500) / 20000.0;
        double lon = 116.4074 + (((v / 1000) % 1000) - 500) / 20000.0;
        return new double[]{round(lat), round(lon)};
    }

    private static double round(double d) {
        return Math.round(d * 1e6) / 1e6;
    }

    /** The watch reports where it is: the point is added to its track and returned. */
    static JsonObject report(State.Watch w) {
        double[] p = position(w);
        JsonObject point = new JsonObject();
        point.addProperty("lat", p[0]);
        point.addProperty("lon", p[1]);
        point.addProperty("time", Util.locTime());
        point.addProperty("t", String.valueOf(w.locType));
        point.addProperty("locType", w.locType);
        point.addProperty("id", w.track.size() + 1);
        w.track.add(point);
        return point;
    }

    /** The last reported point, or a first report. */
    static JsonObject last(State.Watch w) {
        return w.track.isEmpty() ? report(w) : w.track.get(w.track.size() - 1);
    }

    /** LocTypeData of a point. */
    static JsonObject loc(State.Watch w, JsonObject point) {
        JsonObject loc = new JsonObject();
        loc.addProperty("t", Util.str(point, "t"));
        loc.addProperty("locType", Util.num(point, "locType", 1));
        loc.addProperty("o", point.get("lon").getAsDouble());
        loc.addProperty("u", point.get("lat").getAsDouble());
        loc.addProperty("signal", "4");
        boolean byWifi = Util.num(point, "locType", 1) == 2;
        // a Wi-Fi fix lists the hotspots; wt 1 once the app has told where that Wi-Fi is
        loc.addProperty("wt", byWifi && w.obj("wifiLocation") != null ? 1 : 0);
        loc.add("wifi", byWifi ? wifis(w) : new JsonArray());
        loc.addProperty("address", "");
        loc.addProperty("locationId", w.imei + "-" + Util.str(point, "id"));
        loc.addProperty("createTime", Util.str(point, "time"));
        loc.addProperty("radius", "30");
        return loc;
    }

    /** TrackerLeastData (login, Q_WEARER). */
    static JsonObject leastData(State.Watch w) {
        JsonObject point = last(w);
        JsonObject d = new JsonObject();
        d.addProperty("imei", w.imei);
        d.addProperty("lat", point.get("lat").getAsDouble());
        d.addProperty("lon", point.get("lon").getAsDouble());
        d.addProperty("t", Util.str(point, "t"));
        d.addProperty("time", Util.str(point, "time"));
        d.addProperty("power", w.power);
        d.addProperty("step", w.steps);
        d.addProperty("signal", 4);
        d.addProperty("trkDataID", Util.str(point, "id"));
        d.addProperty("locationId", w.imei + "-" + Util.str(point, "id"));
        d.add("loc", loc(w, point));
        d.add("wifis", new JsonArray());
        return d;
    }

    /** TrackerDataResponseData (R_Q_TLD, TLD): position, power, steps and every setting of the watch. */
    static JsonObject tld(State.Watch w, JsonObject point) {
        JsonObject d = new JsonObject();
        d.addProperty("imei", w.imei);
        d.addProperty("st", st(w, Util.str(point, "time")));
        d.addProperty("trkDataID", Util.str(point, "id"));
        d.add("lct", loc(w, point));
        JsonObject act = new JsonObject();
        act.addProperty("s", String.valueOf(w.steps));
        act.addProperty("ss", String.valueOf(w.steps));
        act.addProperty("steps", w.steps);
        d.add("act", act);
        if (w.data.containsKey("hit")) {
            // the last collision the watch felt: "<time>-<level>"
            d.addProperty("hit", w.data.get("hit").getAsString());
        }
        d.addProperty("sms_location", w.sets.get("smslocSwh"));
        d.addProperty("ring_mode", w.sets.get("ringMode"));
        d.addProperty("connect_mode", w.sets.get("connectMode"));
        d.addProperty("auto_type", w.sets.get("autoAnswer"));
        JsonObject aa = w.obj("autoAnswer");
        d.addProperty("auto_time", aa != null ? Util.str(aa, "auto_time") : "0");
        d.addProperty("enable_fn_wl", intOf(w.sets.get("whiteList"), 0));
        d.addProperty("hourTime24", intOf(w.sets.get("timeMode"), 1));
        return d;
    }

    /**
     * The status text TrackerDataResponseData reads by position: time yyMMddHHmmss, power (3
     * digits), position-interval switch, interval in minutes (2 digits), wrap switch and level, a
     * spare digit, fall-off switch and level, two spare digits.
     */
    private static String st(State.Watch w, String time) {
        StringBuilder sb = new StringBuilder(time);
        sb.append(String.format(Locale.US, "%03d", Math.max(0, Math.min(100, w.power))));
        sb.append(digit(w.sets.get("locSwh"), 0));
        int interval = intOf(w.sets.get("locInterval"), 10);
        sb.append(String.format(Locale.US, "%02d", Math.max(0, Math.min(99, interval))));
        sb.append(digit(w.sets.get("cillSwh"), 0));
        sb.append(digit(w.sets.get("cillLevel"), 0));
        sb.append('0');
        sb.append(digit(w.sets.get("beltSwh"), 0));
        Integer beltValue = w.setEnabled.get("beltSwh");
        sb.append(beltValue == null || beltValue < 0 ? 0 : Math.min(9, beltValue));
        sb.append("00");
        return sb.toString();
    }

    private static int digit(String s, int dflt) {
        return Math.max(0, Math.min(9, intOf(s, dflt)));
    }

    static int intOf(String s, int dflt) {
        try {
            return s == null ? dflt : (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** The Wi-Fi network the watch sees: stored by a Wi-Fi correction, else one derived from the IMEI. */
    static JsonArray wifis(State.Watch w) {
        JsonObject stored = w.obj("wifiLocation");
        if (stored != null && stored.has("wifis") && stored.get("wifis").isJsonArray()
                && stored.getAsJsonArray("wifis").size() > 0) {
            JsonArray out = new JsonArray();
            for (JsonElement e : stored.getAsJsonArray("wifis")) {
                if (e.isJsonObject()) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    String mac = Util.str(o, "mac").length() > 0 ? Util.str(o, "mac") : Util.str(o, "m");
                    String ssid = Util.str(o, "ssid").length() > 0 ? Util.str(o, "ssid") : Util.str(o, "s");
                    o.addProperty("imei", w.imei);
                    o.addProperty("mac", mac);
                    o.addProperty("ssid", ssid);
                    o.addProperty("m", mac);
                    o.addProperty("s", ssid);
                    out.add(o);
                }
            }
            return out;
        }
        String hex = bindCode(w.imei).toLowerCase(Locale.US);
        String mac = hex.substring(0, 2) + ":" + hex.substring(2, 4) + ":" + hex.substring(4, 6) + ":"
                + hex.substring(6, 8) + ":" + hex.substring(8, 10) + ":" + w.imei.substring(13);
        JsonObject o = new JsonObject();
        o.addProperty("imei", w.imei);
        o.addProperty("mac", mac);
        o.addProperty("ssid", "WLAN-" + w.imei.substring(11));
        o.addProperty("m", mac);
        o.addProperty("s", "WLAN-" + w.imei.substring(11));
        JsonArray out = new JsonArray();
        out.add(o);
        return out;
    }

    /** A small JPEG the watch camera takes: colours and bars derived from the IMEI and the time. */
    static byte[] photo(State.Watch w) {
        try {
            int seed = w.imei.hashCode();
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(seed & 0xffffff));
            g.fillRect(0, 0, 160, 120);
            long t = System.currentTimeMillis() / 1000;
            for (int i = 0; i < 8; i++) {
                g.setColor(new Color((int) ((seed >>> i) ^ (t * 2654435761L >>> i)) & 0xffffff));
                g.fillRect(i * 20, 60 + (int) ((t >> i) & 31), 16, 60);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            BackEnd.log("cannot make a photo: " + e);
            return new byte[0];
        }
    }

    /** The models whose alarms (fence) the server raises: T1506, X2 (X926) and the V118 family. */
    static boolean alarmsByServer(State.Watch w) {
        String m = w.productId == null ? "" : w.productId.toLowerCase(Locale.US);
        return java.util.Arrays.asList("t1506", "x926", "v118", "v118c", "asv8", "v18", "s22", "v116", "v328",
                "v116a", "v116b", "a007").contains(m);
    }

    /** Distance in metres between two points (equirectangular, fine for a few km). */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    /** Whether a point lies inside an alert area (polygon of [lat, lng], as the app draws it, in its first geometry). */
    static boolean inside(JsonObject area, double lat, double lon) {
        JsonArray pts = polygon(area);
        if (pts == null || pts.size() < 3) {
            return false;
        }
        boolean in = false;
        for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
            double xi = pts.get(i).getAsJsonArray().get(1).getAsDouble();
            double yi = pts.get(i).getAsJsonArray().get(0).getAsDouble();
            double xj = pts.get(j).getAsJsonArray().get(1).getAsDouble();
            double yj = pts.get(j).getAsJsonArray().get(0).getAsDouble();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    private static JsonArray polygon(JsonObject area) {
        try {
            JsonElement g = area.get("geometries");
            JsonElement c = g != null && g.isJsonArray() && g.getAsJsonArray().size() > 0
                    ? g.getAsJsonArray().get(0).getAsJsonObject().get("coordinates")
                    : area.get("coordinates");
            while (c != null && c.isJsonArray() && c.getAsJsonArray().size() > 0
                    && c.getAsJsonArray().get(0).isJsonArray()
                    && c.getAsJsonArray().get(0).getAsJsonArray().size() > 0
                    && c.getAsJsonArray().get(0).getAsJsonArray().get(0).isJsonArray()) {
                c = c.getAsJsonArray().get(0);
            }
            return c != null && c.isJsonArray() ? c.getAsJsonArray() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
