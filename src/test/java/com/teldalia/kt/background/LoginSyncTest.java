/*
 * Checks what the app fetches after login. The first test gives an X926 watch a picture, an app
 * list, work mode settings and x2 settings on the server, then waits for all of them in LoveSdk
 * and checks the picture on the home screen. The second test changes the picture together with its
 * "lut" on the server, reloads, and expects the cached picture to be replaced.
 */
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

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginSyncTest extends BackgroundTest {

    /** After login the app fetches what hangs off the watch; the home screen shows the child's picture. */
    @Test
    public void fetchesAvatarWorkModeAndX2DataAfterLogin() {
        State.Account a = accountWithWatch("X926", w -> {
            // An 8×6 PNG with its lut; the width of 8 is what later shows the picture came from
            // the server.
            w.avatar = picture(8, 6, "png");
            w.avatarLut = "261201080000";
            JsonObject maths = new JsonObject();
            maths.addProperty("imei", w.imei);
            maths.addProperty("name", "Maths");
            maths.addProperty("packageName", "com.example.maths");
            w.apps.add(maths);
            JsonObject mode = new JsonObject();
            mode.addProperty("imei", w.imei);
            mode.addProperty("mode", "2");
            mode.addProperty("interval", "600");
            mode.addProperty("intervalEnabled", true);
            w.data.put("workMode", mode);
            // A separate copy, so the two entries are not one shared object.
            w.data.put("workModeHV", mode.deepCopy());
            JsonObject x2 = new JsonObject();
            x2.addProperty("imei", w.imei);
            x2.addProperty("enabled_down_app", 1);
            w.data.put("x2Setting", x2);
        });
        String imei = imeiOf(a.loginName);
        login(a.loginName, a.password);
        LoveSdk sdk = LoveSdk.getLoveSdk();
        // Waits for all four results together: picture, x2 settings, app list, and locInterval.
        // The work mode's interval of "600" arrives as a locInterval of 10.
        waitFor("the synced data", () -> LoveSdk.mHeadImgMap.get(sdk.getWearerIdByImei(imei)) != null
                && sdk.x2SettingMap.get(imei) != null && sdk.x2AppListMap.get(imei) != null
                && sdk.trackerData.getWearerParaValue(imei, "locInterval") == 10);

        assertEquals("com.example.maths", sdk.x2AppListMap.get(imei).get(0).packageName);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen built after the sync must show the fetched picture; its width of 8
        // identifies it.
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.circle_head_Img)).getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
    }

    /** A picture changed on the server (a new "lut") replaces the cached one when the watches are fetched again. */
    @Test
    public void aChangedAvatarIsFetchedAgain() {
        String imei = loginWith("V118", w -> {
            w.avatar = picture(8, 6, "png");
            w.avatarLut = "261201080000";
        });
        waitFor("the picture", () -> width(imei) == 8);

        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            w.avatar = picture(12, 6, "png");
            // Both the picture and the lut change, with the new picture 12 wide, so the reload can
            // be told apart from the cached one.
            w.avatarLut = "261202080000";
        }
        reloadFromServer();
        waitFor("the new picture", () -> width(imei) == 12);
    }

    /**
     * Returns 0 while the watch has no wearer id or no cached picture, so the waits keep polling
     * until one arrives.
     */
    private static int width(String imei) {
        String id = LoveSdk.getLoveSdk().getWearerIdByImei(imei);
        Bitmap b = id.isEmpty() ? null : LoveSdk.mHeadImgMap.get(id);
        return b != null ? b.getWidth() : 0;
    }
}
