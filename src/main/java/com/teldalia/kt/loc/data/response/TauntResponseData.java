/*
 * Holds one moment, read through getters.
 */
package com.teldalia.kt.loc.data.response;

/**
 * One moment posted from the watch; createUser is "T" followed by the watch imei.
 */
public class TauntResponseData {
    /**
     * id is a boxed Long and can be null, while createTime is a primitive and reads 0 when it was
     * never filled.
     */
    private Long id;
    private String content;
    private String createUser;
    /** epoch milliseconds */
    private long createTime;

    public Long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreateUser() {
        return createUser;
    }

    public long getCreateTime() {
        return createTime;
    }
}
