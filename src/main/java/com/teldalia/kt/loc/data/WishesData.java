/*
 * Holds one wish; all fields are public and set directly, and isPlay starts false so a new wish is
 * not marked as playing.
 */
package com.teldalia.kt.loc.data;

/**
 * A wish recorded on the watch; wishesType "0" is a voice wish at wishesUrl, otherwise the text
 * wishesTxt. isPlay marks the wish being played.
 */
public class WishesData {
    public String imei;
    public String datetime;
    public String wishesType;
    public String wishesTxt;
    public String wishesUrl;
    public boolean isPlay = false;
}
