package com.teldalia.kt.background;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import backend.BackEnd;
import backend.State;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginSyncTest extends BackgroundTest {

    /** BG2: after login the app fetches what hangs off the watch; the home screen shows the child's picture. */
    @Test
    public void fetchesAvatarWorkModeAndX2DataAfterLogin() throws Exception {
        String name = uniqueName("1393");
        State.Account a = account(name, "pass123");
        String imei = imeiOf(name);
        watchOf(a, imei, "X926", "Ann");
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            w.avatar = png(8, 6);
            w.avatarLut = "261201080000";
            JsonObject maths = new JsonObject();
            maths.addProperty("imei", imei);
            maths.addProperty("name", "Maths");
            maths.addProperty("packageName", "com.example.maths");
            w.apps.add(maths);
            JsonObject mode = new JsonObject();
            mode.addProperty("imei", imei);
            mode.addProperty("mode", "2");
            mode.addProperty("interval", "600");
            mode.addProperty("intervalEnabled", true);
            w.data.put("workMode", mode);
            w.data.put("workModeHV", mode.deepCopy());
            JsonObject x2 = new JsonObject();
            x2.addProperty("imei", imei);
            x2.addProperty("enabled_down_app", 1);
            w.data.put("x2Setting", x2);
        }
        login(name, "pass123");
        LoveSdk sdk = LoveSdk.getLoveSdk();
        waitFor("the synced data", () -> LoveSdk.mHeadImgMap.get(sdk.getWearerIdByImei(imei)) != null
                && sdk.x2SettingMap.get(imei) != null && sdk.x2AppListMap.get(imei) != null
                && sdk.trackerData.getWearerParaValue(imei, "locInterval") == 10);

        assertEquals("com.example.maths", sdk.x2AppListMap.get(imei).get(0).packageName);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.circle_head_Img)).getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
    }

    /** BG2: a picture changed on the server (a new "lut") replaces the cached one when the watches are fetched again. */
    @Test
    public void aChangedAvatarIsFetchedAgain() throws Exception {
        String name = uniqueName("1397");
        String imei = imeiOf(name);
        watchOf(account(name, "pass123"), imei, "V118", "Kid");
        setAvatar(imei, png(8, 6), "261201080000");
        login(name, "pass123");
        waitFor("the picture", () -> width(imei) == 8);

        setAvatar(imei, png(12, 6), "261202080000");
        LoveSdk.getLoveSdk().trackerData = null;
        SocketManager.addWearerQueryPkg();
        waitFor("the new picture", () -> width(imei) == 12);
    }

    private static void setAvatar(String imei, byte[] picture, String lut) {
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            w.avatar = picture;
            w.avatarLut = lut;
        }
    }

    private static int width(String imei) {
        String id = LoveSdk.getLoveSdk().getWearerIdByImei(imei);
        Bitmap b = id.isEmpty() ? null : LoveSdk.mHeadImgMap.get(id);
        return b != null ? b.getWidth() : 0;
    }

    private static byte[] png(int width, int height) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
