/*
 * Shared helpers for the watch tests. They make fresh IMEIs and mobile-number accounts, and
 * register and bind watches in the backend state with the profile and binding fields the app's own
 * add flow would leave. They also log in an account with one child, open the child info screen for
 * a list position, and render a QR matrix as an image. childOf writes the backend state under the
 * state's monitor, which the tests also hold when reading it.
 */
package com.teldalia.kt.watch;

import android.content.Intent;

import backend.BackEnd;
import backend.State;

import com.google.zxing.common.BitMatrix;
import com.teldalia.kt.AppTest;
import com.teldalia.kt.loc.activity.ChildMessageActivity;

import java.awt.image.BufferedImage;

import org.robolectric.Robolectric;

/**
 * Tests of the watch screens: watches bound as adding them leaves them, with the child's
 * profile and the member's relation and number filled in.
 */
public abstract class WatchTest extends AppTest {

    /** A new 15-digit IMEI, unique in this run. */
    protected static String newImei() {
        return imeiOf(uniqueName(""));
    }

    /** A new account whose login name is a mobile number. */
    protected static State.Account newAccount() {
        // The login name is "139" plus the last 8 of the IMEI's 15 digits, 11 digits in all. It
        // differs between accounts as long as those 8 digits differ.
        return account("139" + newImei().substring(7), "pass123");
    }

    /** Binds a watch of the model to the account as the app's add leaves it; returns its wearer id. */
    protected static String childOf(State.Account a, String imei, String productId, String childName) {
        String wearerId = watchOf(a, imei, productId, childName);
        // All edits are made while holding the state's monitor, so other code that takes the same
        // lock never sees the watch half filled in.
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            w.profile.addProperty("gender", 1);
            w.profile.addProperty("height", 120);
            w.profile.addProperty("weight", 25);
            w.profile.addProperty("dob", "20150307");
            State.Binding b = w.bindingById(wearerId);
            // The first binding gets picture 0 and Father, each later one its index and Mother;
            // e.g. a second account bound to the same watch gets 1 and Mother.
            b.fields.addProperty("relationshipPic", w.bindings.size() - 1);
            b.fields.addProperty("relationshipName", w.bindings.size() == 1 ? "Father" : "Mother");
            b.fields.addProperty("userMobile", a.phone);
        }
        return wearerId;
    }

    /** A new account with one child's watch of the model, logged in. */
    protected State.Account loginWithChild(String productId, String imei) {
        State.Account a = newAccount();
        childOf(a, imei, productId, "Kid");
        loginAs(a);
        return a;
    }

    /** The child's info screen of the watch at this position of the list of watches. */
    protected ChildMessageActivity childInfo(int position) {
        // position indexes the wearer list the app holds after login; setup() runs the activity up
        // to resumed.
        return Robolectric.buildActivity(ChildMessageActivity.class,
                new Intent(app, ChildMessageActivity.class).putExtra("position", position)).setup().get();
    }

    /** A QR code as a black and white picture. */
    protected static BufferedImage image(BitMatrix qr) {
        // One pixel per matrix cell, set cells black (0) and the rest white (0xffffff);
        // QRCodeWriter has already scaled the matrix to the size asked for.
        BufferedImage img = new BufferedImage(qr.getWidth(), qr.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                img.setRGB(x, y, qr.get(x, y) ? 0 : 0xffffff);
            }
        }
        return img;
    }
}
