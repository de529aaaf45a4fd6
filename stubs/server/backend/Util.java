// Stand-in for the app's back end: small helpers for bytes, times and JSON.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

final class Util {

    static final Charset UTF8 = Charset.forName("UTF-8");
    /** Gson escapes '&', '<', '>', '=' and '\'' as unicode escapes, so no JSON it writes can break the '&' framing. */
    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Util() {
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String time(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** The watch time format of the app (DateUtil.LOC_TIME_FORMAT). */
    static String locTime() {
        return time("yyMMddHHmmss");
    }

    /** A code of random decimal digits. */
    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** A random token in hex. */
    static String token() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    /** Parses JSON leniently; null for anything that is not JSON. */
    static JsonElement parse(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            return JsonParser.parseString(s);
        } catch (Exception e) {
            return null;
        }
    }

    static JsonObject obj(String s) {
        JsonElement e = parse(s);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(String s) {
        JsonElement e = parse(s);
        if (e == null) {
            return null;
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** The items (not copies) as a JSON array. */
    static JsonArray list(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    /** The objects of a JSON array (none for null); other elements are passed over. */
    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : a != null ? a : new JsonArray()) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The first item whose member key has this text, null if none. */
    static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject o : items) {
            if (str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Removes the items whose member key has one of these texts. */
    static void remove(List<JsonObject> items, String key, Collection<String> values) {
        for (Iterator<JsonObject> it = items.iterator(); it.hasNext(); ) {
            if (values.contains(str(it.next(), key))) {
                it.remove();
            }
        }
    }

    /** A member as text ("" when absent or null). */
    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int dflt) {
        try {
            String s = str(o, key);
            if (s.length() == 0) {
                return dflt;
            }
            if ("true".equals(s)) {
                return 1;
            }
            if ("false".equals(s)) {
                return 0;
            }
            return (int) Double.parseDouble(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (Exception e) {
            return 0;
        }
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }

    /** Copies every member of from into to. */
    static void merge(JsonObject to, JsonObject from) {
        if (from == null) {
            return;
        }
        for (String k : from.keySet()) {
            to.add(k, from.get(k).deepCopy());
        }
    }

    /** Text fields of a frame must hold no '&'. */
    static String field(String s) {
        return s == null ? "" : s.replace('&', ' ');
    }
}
