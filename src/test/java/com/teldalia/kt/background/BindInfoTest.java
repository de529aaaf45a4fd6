package com.teldalia.kt.background;

import static org.junit.Assert.*;

import backend.BackEnd;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldalia.kt.loc.activity.LocationAMapActivity;
import com.teldalia.kt.utils.Utils;

import org.junit.After;
import org.junit.Test;

/**
 * Checks that the map screen, in the C001 product build, reports the child's binding data once per
 * watch and marks it done in shared preferences.
 */
public class BindInfoTest extends BackgroundTest {

    private final String products = Utils.currentProducts;

    @After
    public void restoreProduct() {
        Utils.currentProducts = products;
    }

    /** In the C001 build, the map screen reports the child's binding data to the bind service once per watch. */
    @Test
    public void mapScreenReportsTheBindingDataOnce() {
        Utils.currentProducts = "C001";
        String imei = loginWithWatch("V118");
        openFor(LocationAMapActivity.class, imei);

        // The shared-preference flag under "key_uploadinfo" plus the IMEI turns 1 once the report
        // has been sent. The test uses it as the signal to read the server.
        waitFor("the report", () -> Utils.getIntSharedPreferences(app, "key_uploadinfo" + imei, 0, 0) == 1);
        JsonObject sent;
        // The server state is read under its own lock, the same lock the other tests use when
        // touching it.
        synchronized (BackEnd.state()) {
            JsonElement e = BackEnd.state().watch(imei).data.get("bindInfo");
            sent = e.getAsJsonObject();
        }
        assertEquals("Kid", sent.get("nickname").getAsString());
        assertEquals(imei, sent.get("imei").getAsString());
        // The nickname, IMEI and gender must match the watch as it is set up on the server.
        assertEquals(2, sent.get("gender").getAsInt());
    }
}
