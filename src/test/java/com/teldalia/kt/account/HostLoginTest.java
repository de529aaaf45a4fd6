/*
 * Checks how a host app gets into LoveAroundActivity. A known user goes to the map. An unknown
 * user is registered as kt01s_ plus the name, with the MD5 of that string as password, then goes
 * on to ScanCodeAddActivity. A missing, empty or malformed field ends the screen with a toast.
 * Each test builds the activity from an explicit Intent and reads the next started activity.
 * SocketManager.isConnected shows whether a login took place.
 */
package com.teldalia.kt.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.LocationAMapActivity;
import com.teldalia.kt.loc.activity.LoveAroundActivity;
import com.teldalia.kt.loc.activity.ScanCodeAddActivity;
import com.teldalia.kt.loc.longsocket.SocketManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A host app opens LoveAroundActivity with its user's name (and e-mail). */
public class HostLoginTest extends AccountBase {

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %032x pads the hex back to 32 digits. For
        // example, a digest that starts with 0x0a would give only 31 digits without the padding.
        return String.format("%032x", new BigInteger(1, d));
    }

    /** The host app's Intent: this app's component named, which the app must export to be started by another app. */
    private LoveAroundActivity openFromHost(String username, String email) {
        Intent i = new Intent().setComponent(new ComponentName("com.teldalia.kt", LoveAroundActivity.class.getName()));
        // The exported flag comes from the manifest entry that resolveActivity returns. The test
        // fails here, before any extra is set, if the flag is false.
        assertTrue("exported", app.getPackageManager().resolveActivity(i, 0).activityInfo.exported);
        // A null leaves the extra out entirely, as a host that sends none would.
        if (username != null) {
            i.putExtra("username", username);
        }
        if (email != null) {
            i.putExtra("email", email);
        }
        return Robolectric.buildActivity(LoveAroundActivity.class, i).setup().get();
    }

    private String nextScreen() {
        waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void knownUserWithAWatchGoesToTheMap() throws Exception {
        String user = uniqueName("host");
        // The account is set up as the test expects the app to log in: kt01s_ plus the host name,
        // with the MD5 of that same string as password.
        State.Account a = account("kt01s_" + user, md5("kt01s_" + user));
        // A watch on the account, with its IMEI from imeiOf of the login name, is what makes the
        // next screen the map rather than ScanCodeAddActivity.
        watchOf(a, imeiOf(a.loginName), "V118", "Kid");
        LoveAroundActivity l = openFromHost(user, null);
        assertEquals(LocationAMapActivity.class.getName(), nextScreen());
        assertTrue(SocketManager.isConnected.get());
        assertTrue(l.isFinishing());
    }

    @Test
    public void unknownUserIsRegisteredThenLoggedIn() throws Exception {
        String user = uniqueName("new");
        LoveAroundActivity l = openFromHost(user, user + "@mail.test");
        assertEquals(ScanCodeAddActivity.class.getName(), nextScreen());
        // The account the app registered is read back from the back end's shared state.
        State.Account a = BackEnd.state().account("kt01s_" + user);
        assertNotNull(a);
        assertEquals(md5("kt01s_" + user), a.password);
        assertEquals(user + "@mail.test", a.email);
        assertTrue(SocketManager.isConnected.get());
        assertTrue(l.isFinishing());
    }

    @Test
    public void refusesMissingNameOrBadEmail() {
        LoveAroundActivity l = openFromHost(null, null);
        assertEquals(app.getString(R.string.edit_hint_name), ShadowToast.getTextOfLatestToast());
        assertTrue(l.isFinishing());
        l = openFromHost("someone", "not-an-address");
        assertEquals(app.getString(R.string.edit_hint_email), ShadowToast.getTextOfLatestToast());
        assertTrue(l.isFinishing());
        // No service was started for either refusal.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A host app that gives an empty name is refused as one that gives none, and no account is made for it. */
    @Test
    public void refusesAnEmptyName() {
        LoveAroundActivity l = openFromHost("", null);
        assertEquals(app.getString(R.string.edit_hint_name), ShadowToast.getTextOfLatestToast());
        assertTrue(l.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        // An empty name would give the bare prefix kt01s_ as account name. Its absence shows
        // nothing was registered.
        assertNull(BackEnd.state().account("kt01s_"));
    }
}
