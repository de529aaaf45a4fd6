/*
 * Wraps the TracksBean shape for a child album's tracks. The fields have no setters, so they are
 * filled by a reflective JSON mapper using the reply's key names.
 */
package com.teldalia.kt.loc.data;

/**
 * Tracks of a child album.
 */
public class AlbumChildListBean {

    /**
     * duration and favorite_count default to 0 when the reply omits them.
     */
    public static class TracksBean {
        private String track_title;
        private String cover_url_middle;
        private int duration;
        private int favorite_count;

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
    }
}
