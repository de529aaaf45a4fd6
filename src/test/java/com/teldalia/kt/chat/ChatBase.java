package com.teldalia.kt.chat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.teldalia.kt.AppTest;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.VoiceChatActivity;
import com.teldalia.kt.loc.data.ChatBean;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The chat screen as the home tile opens it, and the host parts the chat jobs need. */
public abstract class ChatBase extends AppTest {

    /** The chat with the watch, opened as the "record" tile does, once its history is shown. */
    protected VoiceChatActivity openChat(String imei) {
        Intent i = new Intent(app, VoiceChatActivity.class).putExtra("imei", imei);
        VoiceChatActivity a = Robolectric.buildActivity(VoiceChatActivity.class, i).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_chat_list);
        waitFor("the chat history", () -> list.getAdapter() != null);
        return a;
    }

    /** The bubble at a row of the chat list. */
    protected static ChatBean bubble(VoiceChatActivity a, int row) {
        return (ChatBean) ((ListView) a.findViewById(R.id.lv_chat_list)).getAdapter().getItem(row);
    }

    protected static int bubbles(VoiceChatActivity a) {
        return ((ListView) a.findViewById(R.id.lv_chat_list)).getAdapter().getCount();
    }

    /** The phone's own GPS fix. */
    protected void phoneAt(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The active network, as a phone reports it (type and type name). */
    protected void network(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Waits until the app starts an activity of the type (others it starts meanwhile are passed over) and shows it. */
    protected <T extends Activity> T waitForStarted(final Class<T> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Waits until a screen starts an activity of the type for a result (others started meanwhile are passed over). */
    protected ShadowActivity.IntentForResult startedForResult(final Activity from, final Class<? extends Activity> type) {
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(type.getSimpleName(), () -> {
            ShadowActivity.IntentForResult i;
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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }
}
