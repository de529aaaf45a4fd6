/*
 * Pushed audio item: type, name, size, description and audio and picture URLs, all strings.
 */
package com.teldalia.kt.loc.data;

public class MusicPushData {
    public String type;
    public String audioName;
    public String audioSize;
    public String description;
    public String audioUrl;
    public String picUrl;
}
