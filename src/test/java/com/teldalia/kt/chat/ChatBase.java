/*
 * Helpers for the chat tests, built on AppTest. openChat opens VoiceChatActivity for a watch and
 * waits until its list has an adapter. bubble and bubbles read lv_chat_list through that adapter.
 * startedForResult picks one activity type out of those a screen started for a result.
 * phoneHasRingtone makes the default ringtone playable on the shadow media player.
 */
package com.teldalia.kt.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.RingtoneManager;
import android.widget.ListView;

import com.teldalia.kt.AppTest;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.VoiceChatActivity;
import com.teldalia.kt.loc.data.ChatBean;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The chat screen as the home tile opens it, screens started for a result, and the phone's ringtone. */
public abstract class ChatBase extends AppTest {

    /** The chat with the watch, opened as the "record" tile does, once its history is shown. */
    protected VoiceChatActivity openChat(String imei) {
        VoiceChatActivity a = openFor(VoiceChatActivity.class, imei).get();
        final ListView list = (ListView) a.findViewById(R.id.lv_chat_list);
        // The adapter appears once the history is shown. bubble and bubbles depend on it being
        // set.
        waitFor("the chat history", () -> list.getAdapter() != null);
        return a;
    }

    /** The bubble at a row of the chat list. */
    protected static ChatBean bubble(VoiceChatActivity a, int row) {
        // Needs the adapter that openChat waited for; with no adapter this throws a
        // NullPointerException.
        return (ChatBean) ((ListView) a.findViewById(R.id.lv_chat_list)).getAdapter().getItem(row);
    }

    protected static int bubbles(VoiceChatActivity a) {
        return ((ListView) a.findViewById(R.id.lv_chat_list)).getAdapter().getCount();
    }

    /** Waits until a screen starts an activity of the type for a result (others started meanwhile are passed over). */
    protected ShadowActivity.IntentForResult startedForResult(final Activity from, final Class<? extends Activity> type) {
        // A one-element array lets the lambda keep what it found, since captured locals must be
        // effectively final.
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(type.getSimpleName(), () -> {
            ShadowActivity.IntentForResult i;
            // Consumes queued started-for-result intents and drops those of other types, so a
            // later call will not see them. The found[0] check stops the loop at the match,
            // leaving later intents queued.
            while (found[0] == null && (i = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (i.intent.getComponent() != null && type.getName().equals(i.intent.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The phone's ringtone, which the host's player can play. */
    protected void phoneHasRingtone() {
        // Registers the default ringtone URI with a 3000 ms duration and no preparation delay, so
        // the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }
}
