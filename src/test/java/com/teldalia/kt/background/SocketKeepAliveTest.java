/*
 * Exercises the long socket against the in-process back end. A dropped connection must lead to a
 * new ARE&0& login frame, and idle time must produce pings at the keep-alive interval. A login
 * refused after the drop must clear the stored password and leave reconnects disabled. Progress is
 * measured by counting the frames the back end received for the account.
 */
package com.teldalia.kt.background;

import static org.junit.Assert.*;

import backend.BackEnd;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketManager;

import org.junit.Test;

public class SocketKeepAliveTest extends BackgroundTest {

    /** The server restarts and drops the socket; the app connects again, logs in again and is answered. */
    @Test
    public void reconnectsAndLogsInAgainAfterTheServerRestarts() {
        String name = loginWithWatchAs("V118");
        // Login frames seen so far, so a reconnect shows up as this count rising.
        int before = framesTo(name, "ARE&0&");
        BackEnd.dropConnections();
        waitFor("a new login", () -> framesTo(name, "ARE&0&") > before && SocketManager.isConnected.get());

        reloadFromServer(); // over the new connection
    }

    /** While the app has nothing to send it sends heartbeats (here every 0.3 s instead of every minute). */
    @Test
    public void sendsHeartbeatsWhenIdle() {
        // currentKeepAliveTime is static and shared by all tests, so the finally block restores
        // KEEP_ALIVE even when an assertion fails.
        SocketManager.currentKeepAliveTime = 300;
        try {
            String name = loginWithWatchAs("V118");
            waitFor("heartbeats", () -> BackEnd.pings(name) >= 3);
            assertTrue(SocketManager.isConnected.get());
        } finally {
            SocketManager.currentKeepAliveTime = SocketManager.KEEP_ALIVE;
        }
    }

    /** The password was changed elsewhere while the server was down; the refused login stops the reconnects and forgets the password. */
    @Test
    public void refusedLoginAfterTheRestartStopsReconnecting() {
        String name = loginWithWatchAs("V118");
        // The password is changed under the same lock the tests use for the shared back-end state.
        synchronized (BackEnd.state()) {
            BackEnd.state().account(name).password = "changed1";
        }
        BackEnd.dropConnections();
        waitFor("the password forgotten", () -> !LoveSdk.getLoveSdk().isLoginInfoComplete());
        assertFalse(SocketManager.isConnected.get());
        // With enableConn false the manager is left with no further reconnects enabled.
        assertFalse(SocketManager.enableConn);
    }
}
