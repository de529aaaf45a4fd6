/*
 * Logs in with a watch, chooses the logout row in the mine menu and confirms its dialog. It then
 * checks that the screen finishes, the socket closes, the exit state is stored, and both
 * SocketService and LoveAroundService were stopped. NoExitRunner turns the app's System.exit into
 * a no-op.
 */
package com.teldalia.kt.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MyActivity;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketService;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Logging out, run up to the app's System.exit, which NoExitRunner keeps from ending the test JVM. */
@RunWith(NoExitRunner.class)
public class LogoutTest extends AccountBase {

    @Test
    public void logsOutAndExitsAfterConfirming() {
        loginWithWatchToMain();
        MyActivity my = mine();
        clickMineRow(my, R.string.logout_tv);
        assertEquals(app.getString(R.string.dialog_logout_msg), dialogText(R.id.confirm_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        // 150 ms of main-looper time lets the delayed steps of the logout run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        assertTrue(my.isFinishing());
        assertFalse(SocketManager.isConnected.get());
        assertTrue(PreferenceUtil.getExitState(app));
        List<String> stopped = new ArrayList<>();
        // getNextStoppedService takes one stop at a time until it returns null. Every stop is
        // collected, in any order, and the list is printed if an assert fails.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.toString(), stopped.contains(SocketService.class.getName()));
        assertTrue(stopped.toString(), stopped.contains(LoveAroundService.class.getName()));
    }
}
