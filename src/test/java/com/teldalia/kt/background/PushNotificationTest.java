/*
 * Checks notifications while the app is in the background. A chat message from the watch becomes a
 * notification whose intent opens the chat screen with that message. A watch alert becomes
 * notification 0, which opens the main screen. Each test follows the notification's saved intent
 * by building the screen from it.
 */
package com.teldalia.kt.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.ListView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.LiveChatActivity;
import com.teldalia.kt.loc.data.ChatBean;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PushNotificationTest extends BackgroundTest {

    /** With the app away, a chat message and a watch alert become notifications that open the chat and the main screen. */
    @Test
    public void pushesWhileAwayOpenTheirScreenFromTheNotification() {
        String imei = loginWithWatch("X926");
        // The chat notification's id is the last four digits of the IMEI taken as a number; an
        // IMEI ending "0077" gives 77.
        int chatId = Integer.parseInt(imei.substring(imei.length() - 4));
        // A text chat frame ("IM") whose JSON content is "hello mum" and txtType 0.
        BackEnd.watchSends(imei, "IM", "{\"content\":\"hello mum\",\"txtType\":0}".getBytes(StandardCharsets.UTF_8), 0);
        waitFor("the chat notification", () -> notification(chatId) != null);
        assertEquals(app.getString(R.string.notify_new_xd_voice), notification(chatId).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The chat screen is built from the notification's own intent, so it shows what tapping
        // the notification would open.
        ActivityController<LiveChatActivity> c = Robolectric.buildActivity(LiveChatActivity.class, opens(notification(chatId))).setup();
        LiveChatActivity chat = c.get();
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // The adapter may still be null while the chat loads, so the wait checks that first.
        waitFor("the message", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("hello mum", ((ChatBean) list.getAdapter().getItem(0)).getContent());
        // The chat screen is closed before the alert, so the alert arrives while nothing is open.
        c.pause().stop().destroy();

        BackEnd.watchAlerts(imei, "Kid pressed SOS");
        // The wait checks the text as well as the id, so an earlier notification under id 0 cannot
        // end the wait.
        waitFor("the alert notification", () -> notification(0) != null
                && "Kid pressed SOS".equals(String.valueOf(notification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertEquals("com.teldalia.kt.activity.MainActivity", opens(notification(0)).getComponent().getClassName());
    }

    /**
     * The intent the notification's PendingIntent would start, as recorded by Robolectric.
     */
    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }
}
