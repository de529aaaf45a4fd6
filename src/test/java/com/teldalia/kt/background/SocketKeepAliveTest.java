package com.teldalia.kt.background;

import static org.junit.Assert.*;

import backend.BackEnd;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.longsocket.SocketManager;

import org.junit.Test;

public class SocketKeepAliveTest extends BackgroundTest {

    /** BG1: the server restarts and drops the socket; the app connects again, logs in again and is answered. */
    @Test
    public void reconnectsAndLogsInAgainAfterTheServerRestarts() {
        String name = loginWithWatchAs("V118");
        int before = framesTo(name, "ARE&0&");
        BackEnd.dropConnections();
        waitFor("a new login", () -> framesTo(name, "ARE&0&") > before);
        assertTrue(SocketManager.isConnected.get());

        LoveSdk.getLoveSdk().trackerData = null;
        SocketManager.addWearerQueryPkg();
        waitFor("the watches over the new connection", () -> LoveSdk.getLoveSdk().trackerData != null);
    }
}
