package com.teldalia.kt.account;

import static org.junit.Assert.*;

import com.teldalia.kt.AppTest;
import com.teldalia.kt.loc.longsocket.SocketManager;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void logsInWithAccountAndPassword() {
        String name = uniqueName("1380");
        account(name, "secret1");
        login(name, "secret1");
        assertTrue(SocketManager.isConnected.get());
    }

    @Test
    public void listsTheWatchesAfterLogin() {
        String imei = loginWithWatch("V118");
        assertEquals(imei, com.teldalia.kt.loc.LoveSdk.getLoveSdk().getCurrentWearer().imei);
    }
}
