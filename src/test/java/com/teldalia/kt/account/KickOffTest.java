/*
 * Follows a session ended by a second login of the same account. After OtherPhone logs in, the
 * main screen must show a dialog that cannot be cancelled, the socket must be closed and key_kot
 * must be stored as true. Pressing OK then opens the login screen with the name kept, and its
 * login button connects again.
 */
package com.teldalia.kt.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.teldalia.kt.OtherPhone;
import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.activity.LoginActivity;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class KickOffTest extends AccountBase {

    /** The same account logs in on another phone; the main screen says so and logging in again works. */
    @Test
    public void kickedOffByAnotherPhoneThenLogsInAgain() throws Exception {
        String name = loginWithWatchToMain().loginName;
        // loginWithWatchToMain only records that MainActivity was started. Building it here gives
        // a live main screen to receive the kick-off.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();

        // The other phone's login reply must begin with ARE&0&.
        assertTrue(OtherPhone.login(name, "pass123").startsWith("ARE&0&"));
        String msg = app.getString(R.string.dialog_err_more_user_login);
        waitFor("the kick-off dialog", () -> msg.equals(dialogText(R.id.confirm_message)));
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(d).isCancelable());
        assertFalse(SocketManager.isConnected.get());
        // The key_kot flag is read from the preferences under SocketManager.loginMethod.
        assertTrue(Utils.getBooleanSharedPreferences(app, "key_kot", SocketManager.loginMethod));

        d.findViewById(R.id.confirm_ok).performClick();
        waitFor("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        LoginActivity l = startedActivity(LoginActivity.class);
        assertEquals(name, text(l, R.id.login_editname));
        click(l, R.id.login_btn_login);
        waitFor("logged in again", () -> SocketManager.isConnected.get());
    }
}
