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

import org.junit.Test;

/** H1: stories from the catalogue, sent to the watch. */
public class StoryTest extends MediaBase {

    @Test
    public void picksTracksOfAnAlbumAndSendsThemToTheWatch() {
        String imei = loginWithWatch("V118");
        String album = BackEnd.addStoryAlbum("新妈听听看", "Little Bear");
        BackEnd.addStoryAlbum("英文磨耳朵", "ABC Song");
        BackEnd.addStoryTrack(album, "Bear goes fishing", 125, new byte[300]);
        BackEnd.addStoryTrack(album, "Bear sleeps", 61, new byte[200]);

        StoryActivity stories = tile(R.string.getmore_story, StoryActivity.class);
        GridView tags = (GridView) stories.findViewById(R.id.gv_story);
        click(tags, 0);
        StoryAlbumClassifyActivity albums = waitForStarted(StoryAlbumClassifyActivity.class);
        assertEquals(app.getString(R.string.mother), albums.getTitle().toString());
        GridView albumGrid = (GridView) albums.findViewById(R.id.list_albumclassify);
        waitFor("the albums", () -> albumGrid.getAdapter() != null);
        assertEquals(1, albumGrid.getAdapter().getCount());

        click(albumGrid, 0);
        StoryAlbumListActivity tracks = waitForStarted(StoryAlbumListActivity.class);
        ListView list = (ListView) tracks.findViewById(R.id.list_album);
        waitFor("the tracks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Bear goes fishing", text(row(list, 0), R.id.item_tv));
        assertEquals("02:05", text(row(list, 0), R.id.item_time));
        click(list, 1);
        click(tracks, com.teldalia.kt.R.id.ivTitleBtnRightText);
        waitForToast(app.getString(R.string.sending_success));
        synchronized (BackEnd.state()) {
            JsonArray sent = BackEnd.state().watch(imei).obj("pushedStories").getAsJsonArray("list");
            assertEquals(1, sent.size());
            JsonObject t = sent.get(0).getAsJsonObject();
            assertEquals("Bear sleeps", t.get("n").getAsString());
            assertEquals("200", t.get("s").getAsString());
            assertTrue(t.get("u").getAsString().endsWith("_track.mp3"));
        }
    }
}
