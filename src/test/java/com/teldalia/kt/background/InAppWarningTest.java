/*
 * Checks what happens when the watch's administrator removes this account from the watch. Two
 * accounts are bound to the same watch, with the admin account bound first. This account logs in
 * and opens a screen for the watch, and the admin then sends the removal from a second phone. The
 * open screen must close and the watch must drop out of the app's list.
 */
package com.teldalia.kt.background;

import static org.junit.Assert.*;

import backend.State;

import com.teldalia.kt.OtherPhone;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.SettingAreaActivity;

import org.junit.Test;

public class InAppWarningTest extends BackgroundTest {

    /** The watch's administrator removes this account from the watch; the open screen of that watch closes. */
    @Test
    public void openScreenClosesWhenThisAccountIsRemovedFromTheWatch() throws Exception {
        String adminName = uniqueName("1394");
        State.Account admin = account(adminName, "pass123");
        String name = uniqueName("1395");
        State.Account me = account(name, "pass123");
        String imei = imeiOf(name);
        watchOf(admin, imei, "V118", "Kid");
        String myWearerId = watchOf(me, imei, "V118", "Kid");
        loginAs(me);
        SettingAreaActivity area = openFor(SettingAreaActivity.class, imei).get();

        // Sends the removal as the admin from a second connection. The frame is "1&" followed by
        // JSON naming the watch and this account's wearerId, and a reply starting
        // "R_WEARER_ADMIN_DELETE&0&" is taken as success.
        String reply = OtherPhone.send(adminName, "pass123", "WEARER_ADMIN_DELETE",
                "1&{\"imei\":\"" + imei + "\",\"wearerId\":\"" + myWearerId + "\"}");
        assertTrue(reply, reply.startsWith("R_WEARER_ADMIN_DELETE&0&"));
        waitFor("the screen closed", area::isFinishing);
        // After the removal, getWearerIdByImei returns an empty string for the watch.
        waitFor("the watch gone", () -> LoveSdk.getLoveSdk().getWearerIdByImei(imei).isEmpty());
    }
}
