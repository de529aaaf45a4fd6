/*
 * Seeds the back end's daily music list, opens the daily push entry from the more screen, and
 * checks what the music screen shows, plays and sends. Sent music lands in the watch's
 * "pushedStories" list, the same object that stories use. An @After step empties the shared list
 * between tests.
 */
package com.teldalia.kt.media;

import static org.junit.Assert.*;

import android.widget.ListView;

import backend.BackEnd;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.GetMoreActivity3;
import com.teldalia.kt.loc.activity.MusicPushActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The music of the day pushed for the watch's model, heard and sent to the watch. */
public class MusicPushTest extends MediaBase {

    /** The music pushed here is withdrawn, so that each test finds only its own. */
    @After
    public void withdrawMusic() {
        // dailyMusic lives in back-end state shared across tests, so it is cleared under the same
        // lock the back end uses.
        synchronized (BackEnd.state()) {
            BackEnd.state().dailyMusic.clear();
        }
    }

    /**
     * Reaches the music screen the way a user does: the more tile, then the row labelled
     * setting_dailypush.
     */
    private MusicPushActivity dailyPush() {
        GetMoreActivity3 more = tile(com.teldalia.kt.R.string.function_more, GetMoreActivity3.class);
        ListView rows = (ListView) more.findViewById(R.id.getmore3_list);
        clickRow(rows, R.id.getmore3_item_name, app.getString(R.string.setting_dailypush));
        return waitForStarted(MusicPushActivity.class);
    }

    @Test
    public void hearsTodaysMusicAndSendsItToTheWatch() {
        // Adds two entries for B200 and one for another model. The screen must show the later B200
        // entry and ignore the T1601 one.
        BackEnd.addDailyMusic("B200", "Rain song", "Yesterday's song", new byte[100]);
        BackEnd.addDailyMusic("B200", "Twinkle star", "A lullaby for tonight", new byte[700]);
        BackEnd.addDailyMusic("T1601", "Other model", "", new byte[10]);
        String imei = loginWithWatch("B200");
        MusicPushActivity music = dailyPush();
        waitFor("today's music", () -> "A lullaby for tonight".equals(text(music, R.id.tv_music_desc)));
        assertEquals("Twinkle star", text(music, R.id.tv_music_title));

        String url;
        synchronized (BackEnd.state()) {
            // Index 1 is the second entry added, the one the screen shows, so its audio address is
            // the one that must be played and sent.
            url = BackEnd.state().dailyMusic.get(1).get("audioUrl").getAsString();
        }
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it. Here the shadow is given a duration of 3000 milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(music, R.id.btn_music_play);
        waitFor("the music playing", () -> app.getString(com.teldalia.kt.R.string.mp_pause).equals(text(music, R.id.btn_music_play)));

        // A successful send shows a toast and closes the screen.
        click(music, R.id.btn_send_mp);
        waitForToast(app.getString(R.string.sending_success));
        assertTrue(music.isFinishing());
        synchronized (BackEnd.state()) {
            JsonArray sent = BackEnd.state().watch(imei).obj("pushedStories").getAsJsonArray("list");
            assertEquals(1, sent.size());
            JsonObject t = sent.get(0).getAsJsonObject();
            assertEquals("Twinkle star", t.get("n").getAsString());
            assertEquals(url, t.get("u").getAsString());
            // "s" carries the byte size of the added audio, which is 700 for this entry.
            assertEquals("700", t.get("s").getAsString());
        }
    }

    @Test
    public void saysSoWhenNothingWasPushedYet() {
        String imei = loginWithWatch("B200");
        MusicPushActivity music = dailyPush();
        // With no entry for B200, the screen shows a toast naming the model. The send tap then
        // stores nothing and the screen stays open.
        waitForToast("no music was pushed to B200 yet");
        click(music, R.id.btn_send_mp);
        synchronized (BackEnd.state()) {
            assertNull(BackEnd.state().watch(imei).obj("pushedStories"));
        }
        assertFalse(music.isFinishing());
    }
}
