package com.teldalia.kt.loc.data;

/**
 * Tag info of the story platform.
 */
public class TagInfoBean {
}
