/*
 * Holds an id, a title and a long send time for one pushed item.
 */
package com.teldalia.kt.loc.data;

public class MusicPushItem {
    public long id;
    public String title;
    public long sendTimer;
}
