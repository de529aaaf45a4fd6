package com.teldalia.kt.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import backend.BackEnd;
import backend.State;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.GetMoreActivity3;
import com.teldalia.kt.loc.activity.SettingMagicLampActivity;
import com.teldalia.kt.loc.data.WishesData;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The child's wishes from the magic lamp on the watch. */
public class WishesTest extends MediaBase {

    /** A wish made before the login comes with it (the home screen asks for the wishes); a later one is pushed. */
    @Test
    public void readsAndHearsTheChildsWishes() {
        State.Account a = accountWithWatch("V118", w -> { });
        String imei = imeiOf(a.loginName);
        BackEnd.watchWishes(imei, "1", "I want a red bike", null);
        loginAs(a);
        GetMoreActivity3 more = tile(com.teldalia.kt.R.string.function_more, GetMoreActivity3.class);
        ListView rows = (ListView) more.findViewById(R.id.getmore3_list);
        int lamp = position(rows, R.id.getmore3_item_name, app.getString(com.teldalia.kt.R.string.getmore_shendeng));
        assertTrue(lamp >= 0);
        waitFor("the wish and its red dot", () -> wishes(imei) == 1
                && row(rows, lamp).findViewById(R.id.getmore3_item_unread).getVisibility() == View.VISIBLE);

        BackEnd.watchWishes(imei, "0", "", new byte[64]);
        waitFor("both wishes", () -> wishes(imei) == 2);

        click(rows, lamp);
        ShadowActivity.IntentForResult open = shadowOf(more).getNextStartedActivityForResult();
        SettingMagicLampActivity wishes = Robolectric.buildActivity(SettingMagicLampActivity.class, open.intent).setup().get();
        ListView list = (ListView) wishes.findViewById(R.id.wishes_list);
        assertEquals(2, list.getAdapter().getCount());
        View text = row(list, 0);
        assertEquals("I want a red bike", text(text, R.id.wishes_txt));
        assertEquals(View.GONE, text.findViewById(R.id.wishes_audio_fl).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.wishes_audio_fl).getVisibility());

        WishesData voice = com.teldalia.kt.loc.LoveSdk.getLoveSdk().wishesMap.get(imei).get(1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.URL_PIC_DOWNLOAD + voice.wishesUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(list, 1);
        waitFor("the wish playing", () -> row(list, 1).findViewById(R.id.wishes_audio_gif).getVisibility() == View.VISIBLE);

        shadowOf(more).receiveResult(open.intent, 111, null);
        assertEquals(View.GONE, row(rows, lamp).findViewById(R.id.getmore3_item_unread).getVisibility());
    }

    /** The parent taps a playing voice wish again: it stops, and no loading dialog is left on the screen. */
    @Test
    public void stopsAPlayingVoiceWishOnASecondTap() {
        State.Account a = accountWithWatch("V118", w -> { });
        String imei = imeiOf(a.loginName);
        BackEnd.watchWishes(imei, "0", "", new byte[64]);
        loginAs(a);
        GetMoreActivity3 more = tile(com.teldalia.kt.R.string.function_more, GetMoreActivity3.class);
        waitFor("the wish", () -> wishes(imei) == 1);
        clickRow(more, R.id.getmore3_list, com.teldalia.kt.R.string.getmore_shendeng);
        SettingMagicLampActivity wishes = Robolectric.buildActivity(SettingMagicLampActivity.class,
                shadowOf(more).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) wishes.findViewById(R.id.wishes_list);
        WishesData voice = com.teldalia.kt.loc.LoveSdk.getLoveSdk().wishesMap.get(imei).get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.URL_PIC_DOWNLOAD + voice.wishesUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(list, 0);
        waitFor("the wish playing", () -> row(list, 0).findViewById(R.id.wishes_audio_gif).getVisibility() == View.VISIBLE && !dialogShown());

        click(list, 0);
        // the wish's flag is cleared on the player's thread before the dialog's close is posted
        waitFor("the wish stopped and the loading dialog closed", () -> row(list, 0).findViewById(R.id.wishes_audio_gif).getVisibility() != View.VISIBLE && !dialogShown());
    }

    private static int wishes(String imei) {
        java.util.List<WishesData> list = com.teldalia.kt.loc.LoveSdk.getLoveSdk().wishesMap.get(imei);
        return list != null ? list.size() : 0;
    }
}
