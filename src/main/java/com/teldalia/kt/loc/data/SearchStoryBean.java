/*
 * Holds one page of album search results: the page counters plus the albums of that page, each
 * with an id, a title and a middle-size cover URL. Values are only read through getters, since no
 * setter or constructor fills them.
 */
package com.teldalia.kt.loc.data;

import java.util.List;

/**
 * One page of the album search of the story platform.
 */
public class SearchStoryBean {
    private int total_count;
    private int total_page;
    private int current_page;
    private List<AlbumsBean> albums;

    public int getTotal_count() {
        return total_count;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public List<AlbumsBean> getAlbums() {
        return albums;
    }

    /**
     * One album of the page; only the middle-size cover is kept.
     */
    public static class AlbumsBean {
        private long id;
        private String album_title;
        private String cover_url_middle;

        public long getId() {
            return id;
        }

        public String getAlbum_title() {
            return album_title;
        }

        public String getCover_url_middle() {
            return cover_url_middle;
        }
    }
}
