/*
 * Covers video calls between the phone and a watch through ConnectActivity, the ringing screen,
 * and CallActivity, the talking screen. Robolectric does not start activities launched for a
 * result, so each test builds the next screen from the captured intent and hands results back with
 * receiveResult. Call progress is read from the back end: from the lines it sent to the phone, or
 * from the video entry of the watch's data. Each call, whether made, answered, refused or failed,
 * must leave exactly one bubble in the chat.
 */
package com.teldalia.kt.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import backend.BackEnd;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.CallActivity;
import com.teldalia.kt.loc.activity.ConnectActivity;
import com.teldalia.kt.loc.activity.VoiceChatActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VideoCallTest extends ChatBase {

    @Test
    public void startsAVideoCallWithTheWatch() {
        // Wi-Fi is active, so the call starts without the mobile-data question that the last test
        // covers.
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        String imei = loginWithWatch("V118");
        VoiceChatActivity chat = openChat(imei);
        click(chat, R.id.btn_chat_add_pic);
        // The video button sits in the panel that btn_chat_add_pic opens.
        click(chat, R.id.btn_chat_video);
        ShadowActivity.IntentForResult ring = startedForResult(chat, ConnectActivity.class);
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, ring.intent).setup().get();
        ShadowActivity.IntentForResult talk = startedForResult(connect, CallActivity.class);
        CallActivity call = Robolectric.buildActivity(CallActivity.class, talk.intent).setup().get();
        String login = LoveSdk.getLoveSdk().getLoginName();
        // Lines from BackEnd.sent() start with the login name and ": ", so this finds an SDP
        // message sent to this phone.
        waitFor("the watch's SDP answer", () -> BackEnd.sent().stream()
                .anyMatch(line -> line.startsWith(login + ": ") && line.contains("\"sn\":\"SDP\"")));
        click(call, R.id.hangupBtn);
        assertTrue(call.isFinishing());
        // Delivers CallActivity's result to ConnectActivity, as the system would once the call
        // screen finishes.
        shadowOf(connect).receiveResult(talk.intent, shadowOf(call).getResultCode(), shadowOf(call).getResultIntent());
        // Advances the main looper by one second so that posted and delayed tasks run before
        // finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(connect.isFinishing());
        waitFor("the call line in the chat", () -> bubbles(chat) == 1);
        // Only the call_duration prefix is checked; the bubble text is the failure message.
        assertTrue(bubble(chat, 0).getContent(), bubble(chat, 0).getContent().startsWith(chat.getString(R.string.call_duration)));
    }

    @Test
    public void answersAnIncomingCallFromTheWatch() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        // Registered before the watch calls, so the ringing screen has a playable ringtone.
        phoneHasRingtone();
        String imei = loginWithWatch("V118");
        // The back end makes the watch call the phone, and the app must open ConnectActivity by
        // itself.
        BackEnd.watchCalls(imei);
        ConnectActivity ring = waitForStarted(ConnectActivity.class);
        // A visible incomeView means the incoming-call layout is shown.
        assertEquals(View.VISIBLE, ring.findViewById(R.id.incomeView).getVisibility());
        assertEquals(ring.getString(R.string.call_status_bareaded), text(ring, com.teldalia.kt.R.id.callStateTextView));
        click(ring, R.id.answerBtn);
        ShadowActivity.IntentForResult talk = startedForResult(ring, CallActivity.class);
        CallActivity call = Robolectric.buildActivity(CallActivity.class, talk.intent).setup().get();
        // The phone's answer shows up in the watch's video entry as JSON with type answer.
        waitFor("the session answer to the watch", () -> videoSignal(imei).contains("\"type\":\"answer\""));
        click(call, R.id.hangupBtn);
        waitFor("the hang-up at the watch", () -> videoSignal(imei).contains("\"sn\":\"HANGUP\""));
    }

    @Test
    public void refusesAnIncomingCallFromTheWatch() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        String imei = loginWithWatch("V118");
        // The chat is opened before the call so that its list can show the refusal bubble.
        VoiceChatActivity chat = openChat(imei);
        phoneHasRingtone();
        BackEnd.watchCalls(imei);
        ConnectActivity ring = waitForStarted(ConnectActivity.class);
        click(ring, R.id.refuseBtn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ring.isFinishing());
        waitFor("the refusal at the watch", () -> videoSignal(imei).contains("\"reason\":\"REFUSE\""));
        waitFor("the refusal in the chat", () -> bubbles(chat) == 1);
        assertEquals(chat.getString(R.string.call_status_refused), bubble(chat, 0).getContent());
    }

    private static String videoSignal(String imei) {
        synchronized (BackEnd.state()) {
            // String.valueOf yields "null" when no signal has arrived, so the contains checks fail
            // instead of throwing.
            return String.valueOf(BackEnd.state().watch(imei).data.get("video"));
        }
    }

    @Test
    public void aCallOffWifiAsksFirstAndACallToAnOfflineWatchEndsWithANotice() {
        // With mobile data instead of Wi-Fi, the app confirms before calling.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        String imei = loginWithWatch("V118");
        synchronized (BackEnd.state()) {
            // The watch is marked offline before the call, so the call must end with the
            // callee-offline notice.
            BackEnd.state().watch(imei).online = false;
        }
        VoiceChatActivity chat = openChat(imei);
        click(chat, R.id.btn_chat_add_pic);
        click(chat, R.id.btn_chat_video);
        assertEquals(chat.getString(R.string.call_without_wifi), dialogText(R.id.confirm_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        ConnectActivity connect = waitForStarted(ConnectActivity.class);
        waitFor("the offline notice", () -> connect.isFinishing());
        assertEquals(chat.getString(R.string.call_status_calleeOffline), ShadowToast.getTextOfLatestToast());
        waitFor("the notice in the chat", () -> bubbles(chat) == 1);
        assertEquals(chat.getString(R.string.call_status_calleeOffline), bubble(chat, 0).getContent());
    }
}
