/*
 * Holds game, hand, duration, an enable flag and a long time for one imei.
 */
package com.teldalia.kt.loc.data;

public class GameData {
    public String imei;
    public int game;
    public int hand;
    public int duration;
    public boolean enable;
    public long time;
}
