/*
 * Auto-answer settings for one watch: a numeric id, a type and a time.
 */
package com.teldalia.kt.loc.data;

public class AutoAnswerData {
    public long id;
    public String imei;//手表ID
    public int auto_type;
    public int auto_time;
}
