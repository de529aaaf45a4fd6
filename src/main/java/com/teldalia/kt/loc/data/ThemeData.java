/*
 * Describes a theme with name, content and preview, its detail entries by number, url and size,
 * and a themeSel value.
 */
package com.teldalia.kt.loc.data;

import java.util.List;

public class ThemeData {

    public long id;

    public long created_time;

    public String name;

    public String content;

    public String preview;


    public List<ThemeDetail> listDetail;

    public int themeSel;

    public static class ThemeDetail {
        public long id;
        public long created_time;
        public long theme_id;
        public long no;
        public String url;
        public String size;
    }
}
