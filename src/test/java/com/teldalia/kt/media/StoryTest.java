/*
 * Builds a small story catalogue in the back end, then walks the screens from the story tile: a
 * tag grid, the albums filed under a tag, and an album's tracks. Tracks picked in that last screen
 * are sent to the watch, and a search screen reaches the same track list. What is sent lands in
 * the watch's "pushedStories" list, where the n, s and u fields are checked. The catalogue is
 * shared back-end state, so it is emptied after each test.
 */
package com.teldalia.kt.media;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import backend.BackEnd;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.StoryActivity;
import com.teldalia.kt.loc.activity.StoryAlbumClassifyActivity;
import com.teldalia.kt.loc.activity.StoryAlbumListActivity;
import com.teldalia.kt.loc.activity.StorySearchActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Stories from the catalogue, sent to the watch. */
public class StoryTest extends MediaBase {

    /** The catalogue filled here is emptied, so that each test finds only its own albums. */
    @After
    public void emptyCatalogue() {
        // Albums and tracks are cleared together, so no later test sees tracks belonging to an
        // album it did not add.
        synchronized (BackEnd.state()) {
            BackEnd.state().storyAlbums.clear();
            BackEnd.state().storyTracks.clear();
        }
    }

    @Test
    public void picksTracksOfAnAlbumAndSendsThemToTheWatch() {
        String imei = loginWithWatch("V118");
        // addStoryAlbum returns an id used to attach tracks. The two albums are filed under
        // different first arguments, and only the first shows under the first tag below.
        String album = BackEnd.addStoryAlbum("新妈听听看", "Little Bear");
        BackEnd.addStoryAlbum("英文磨耳朵", "ABC Song");
        BackEnd.addStoryTrack(album, "Bear goes fishing", 125, new byte[300]);
        BackEnd.addStoryTrack(album, "Bear sleeps", 61, new byte[200]);

        StoryActivity stories = tile(R.string.getmore_story, StoryActivity.class);
        GridView tags = (GridView) stories.findViewById(R.id.gv_story);
        // The first tag opens StoryAlbumClassifyActivity, titled with R.string.mother and holding
        // the one album filed under it.
        click(tags, 0);
        StoryAlbumClassifyActivity albums = waitForStarted(StoryAlbumClassifyActivity.class);
        assertEquals(app.getString(R.string.mother), albums.getTitle().toString());
        GridView albumGrid = (GridView) albums.findViewById(R.id.list_albumclassify);
        // Albums load asynchronously, so the count is checked only once an adapter is set.
        waitFor("the albums", () -> albumGrid.getAdapter() != null);
        assertEquals(1, albumGrid.getAdapter().getCount());

        click(albumGrid, 0);
        StoryAlbumListActivity tracks = waitForStarted(StoryAlbumListActivity.class);
        ListView list = (ListView) tracks.findViewById(R.id.list_album);
        waitFor("the tracks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Bear goes fishing", text(row(list, 0), R.id.item_tv));
        // The first track's 125 seconds are shown as 02:05.
        assertEquals("02:05", text(row(list, 0), R.id.item_time));
        // Only the second track is picked, so the send carries a single entry.
        click(list, 1);
        click(tracks, com.teldalia.kt.R.id.ivTitleBtnRightText);
        waitForToast(app.getString(R.string.sending_success));
        synchronized (BackEnd.state()) {
            JsonArray sent = BackEnd.state().watch(imei).obj("pushedStories").getAsJsonArray("list");
            assertEquals(1, sent.size());
            JsonObject t = sent.get(0).getAsJsonObject();
            assertEquals("Bear sleeps", t.get("n").getAsString());
            // "s" is the track's byte size, 200 here, and "u" is a generated address ending in
            // _track.mp3.
            assertEquals("200", t.get("s").getAsString());
            assertTrue(t.get("u").getAsString().endsWith("_track.mp3"));
        }
    }

    /** Search: an empty word is not sent, a word nothing matches says so, a match opens its album; sending no track is refused. */
    @Test
    public void searchesAlbumsAndRefusesAnEmptySelection() {
        String imei = loginWithWatch("T1601");
        String album = BackEnd.addStoryAlbum("儿歌大全", "Happy Bear Songs");
        BackEnd.addStoryTrack(album, "Bear dance", 30, new byte[10]);
        StoryActivity stories = tile(R.string.getmore_story, StoryActivity.class);
        // The search button is tapped only after the loading dialog is gone, so the screen is
        // ready.
        waitFor("loaded", () -> !dialogShown());
        click(stories, com.teldalia.kt.R.id.ivTitleBtnRightText);
        StorySearchActivity search = waitForStarted(StorySearchActivity.class);
        ListView found = (ListView) search.findViewById(R.id.search_story_list);

        // An empty search word is not sent, and the notify_null toast shows at once.
        click(search, R.id.search_btn);
        assertEquals(app.getString(R.string.notify_null), ShadowToast.getTextOfLatestToast());
        type(search, R.id.search_name, "Zebra");
        click(search, R.id.search_btn);
        // A word that matches no album shows the empty view and hides the result list.
        waitFor("nothing found", () -> search.findViewById(R.id.search_null).getVisibility() == View.VISIBLE
                && found.getVisibility() == View.GONE);

        // The word matches part of the album name, so the one album is found.
        type(search, R.id.search_name, "Bear");
        click(search, R.id.search_btn);
        waitFor("the album found", () -> found.getVisibility() == View.VISIBLE && found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertEquals("Happy Bear Songs", text(row(found, 0), R.id.tv));
        click(found, 0);
        StoryAlbumListActivity tracks = waitForStarted(StoryAlbumListActivity.class);
        ListView list = (ListView) tracks.findViewById(R.id.list_album);
        waitFor("the tracks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Sending with no track picked shows a send_error toast and pushes nothing.
        click(tracks, com.teldalia.kt.R.id.ivTitleBtnRightText);
        assertEquals(app.getString(R.string.send_error), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            assertNull(BackEnd.state().watch(imei).obj("pushedStories"));
        }
    }
}
