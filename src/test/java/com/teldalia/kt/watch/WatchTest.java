package com.teldalia.kt.watch;

import static org.robolectric.Shadows.shadowOf;

import backend.BackEnd;
import backend.State;

import com.google.zxing.common.BitMatrix;
import com.teldalia.kt.AppTest;
import com.teldalia.kt.loc.LoveSdk;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Job tests of the watch screens: watches bound as adding them leaves them, with the child's
 * profile and the member's relation and number filled in.
 */
public abstract class WatchTest extends AppTest {

    /** A new 15-digit IMEI, unique in this run. */
    protected static String newImei() {
        return String.valueOf(861000000000000L + Math.abs(uniqueName("").hashCode()) % 100000000000L);
    }

    /** A new account whose login name is a mobile number. */
    protected static State.Account newAccount() {
        return account("139" + newImei().substring(7), "pass123");
    }

    /** Binds a watch of the model to the account as the app's add leaves it; returns its wearer id. */
    protected static String childOf(State.Account a, String imei, String productId, String childName) {
        String wearerId = watchOf(a, imei, productId, childName);
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            w.profile.addProperty("gender", 1);
            w.profile.addProperty("height", 120);
            w.profile.addProperty("weight", 25);
            w.profile.addProperty("dob", "20150307");
            State.Binding b = w.bindingById(wearerId);
            b.fields.addProperty("relationshipPic", w.bindings.size() - 1);
            b.fields.addProperty("relationshipName", w.bindings.size() == 1 ? "Father" : "Mother");
            b.fields.addProperty("userMobile", a.phone);
        }
        return wearerId;
    }

    /** Logs the account in and waits until its watches are loaded. */
    protected void loginAs(State.Account a) {
        login(a.loginName, a.password);
        waitFor("the watches", () -> LoveSdk.getLoveSdk().getCurrentWearer() != null);
    }

    /** A new account with one child's watch of the model, logged in. */
    protected State.Account loginWithChild(String productId, String imei) {
        State.Account a = newAccount();
        childOf(a, imei, productId, "Kid");
        loginAs(a);
        return a;
    }

    /** A picture of the size in colours, as PNG or JPEG ("png", "jpg") bytes. */
    protected static byte[] picture(int width, int height, String format) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                img.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 128);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A QR code as a black and white picture. */
    protected static BufferedImage image(BitMatrix qr) {
        BufferedImage img = new BufferedImage(qr.getWidth(), qr.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                img.setRGB(x, y, qr.get(x, y) ? 0 : 0xffffff);
            }
        }
        return img;
    }

    /** Forgets the activities started so far. */
    protected void clearStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drained
        }
    }
}
