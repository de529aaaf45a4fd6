package com.teldalia.kt.loc.data;

/**
 * One child category of the story platform.
 */
public class StoryChildTagBean {
}
