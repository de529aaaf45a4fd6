/*
 * Gives the size of a list, treating null as 0, so callers need no null check of their own.
 */
package com.teldalia.kt.utils;

import java.util.List;

public class ListUtils {

    /**
     * 列表长度，null 为 0
     */
    public static int getSize(List<?> sourceList) {
        return sourceList == null ? 0 : sourceList.size();
    }
}
