/*
 * Holds one page of an album's tracks with the page counters; each track carries a title, a
 * middle-size cover, a duration, a favorite count, a play URL and a download size. All fields are
 * private with getters only, so instances are read-only to the rest of the code.
 */
package com.teldalia.kt.loc.data;

import java.util.List;

/**
 * One page of the tracks of a story album.
 */
public class StoryAlbumChildListBean {
    private int total_count;
    private int total_page;
    private int current_page;
    private List<TracksBean> tracks;

    public int getTotal_count() {
        return total_count;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public List<TracksBean> getTracks() {
        return tracks;
    }

    /**
     * One track of the page; duration and download_size carry no unit in this code, and
     * download_size is a long, unlike the int counters.
     */
    public static class TracksBean {
        private String track_title;
        private String cover_url_middle;
        private int duration;
        private int favorite_count;
        private String play_url_64;
        private long download_size;

        public String getTrack_title() {
            return track_title;
        }

        public String getCover_url_middle() {
            return cover_url_middle;
        }

        public int getDuration() {
            return duration;
        }

        public int getFavorite_count() {
            return favorite_count;
        }

        public String getPlay_url_64() {
            return play_url_64;
        }

        public long getDownload_size() {
            return download_size;
        }
    }
}
