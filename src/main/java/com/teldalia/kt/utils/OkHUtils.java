/*
 * Builds GET and POST requests with okhttputils and hands each one straight to the caller's
 * callback, which receives the reply asynchronously. The story calls need an access token:
 * getAccessTaken comes first, and its token is then passed to the category, album, track and
 * search calls. Each of those is paged by a caller-supplied page string.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.net.Uri;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Locale;

/**
 * HTTP calls made through okhttputils: the app update check and download, the story catalogue and
 * the app list. All go to the HTTP server of Utils.getTmsUrlStr(); the callbacks are those of the
 * callers.
 */
public class OkHUtils {

    /**
     * 检查更新, reply CheckUpdateBean
     */
    public static void checkUpdate(Context context, String versionCode, Callback<?> callback) {
        // Uri.encode escapes the version code, so characters such as & or spaces cannot split the
        // query string.
        OkHttpUtils.get().url(Utils.getTmsUrlStr() + "checkUpdate?os=android&versionCode=" + Uri.encode(versionCode))
                .build().execute(callback);
    }

    /**
     * 下载安装包, into the callback's directory and file name
     */
    public static void downLoadApk(Context context, String url, Callback<?> callback) {
        // The url is used as given and is not prefixed with the server address, so it must be
        // absolute.
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    /**
     * 故事: access token for the other story calls, reply AccessTokenBean
     */
    public static void getAccessTaken(Callback<?> callback, Context context) {
        OkHttpUtils.get().url(storyUrl("accessToken")).build().execute(callback);
    }

    /**
     * 故事: the children's categories, reply a list of StoryChildTagBean
     */
    public static void getChildClassify(Context context, String accessToken, Callback<?> callback) {
        // The token from getAccessTaken's reply goes here and in the other story calls.
        OkHttpUtils.get().url(storyUrl("childClassify") + "?access_token=" + Uri.encode(accessToken))
                .build().execute(callback);
    }

    /**
     * 故事: one page of the albums of a category, reply StoryAlbumClassifyBean
     */
    public static void getChildStoryClassify(Context context, String tag, String accessToken, String page, Callback<?> callback) {
        // Every query value is escaped separately; page is a string, so the caller formats the
        // page number, e.g. "2".
        OkHttpUtils.get().url(storyUrl("albums") + "?tag=" + Uri.encode(tag) + "&access_token=" + Uri.encode(accessToken)
                + "&page=" + Uri.encode(page)).build().execute(callback);
    }

    /**
     * 故事: one page of the tracks of an album, reply AlbumChildListBean
     */
    public static void getChildStoryList(Context context, String accessToken, String albumId, String page, Callback<?> callback) {
        OkHttpUtils.get().url(storyUrl("tracks") + "?album_id=" + Uri.encode(albumId) + "&access_token=" + Uri.encode(accessToken)
                + "&page=" + Uri.encode(page)).build().execute(callback);
    }

    /**
     * 故事: one page of the albums found for a search word, reply SearchStoryBean
     */
    public static void getSearchStoryAlbumList(Context context, String accessToken, String key, String page, Callback<?> callback) {
        OkHttpUtils.get().url(storyUrl("search") + "?q=" + Uri.encode(key) + "&access_token=" + Uri.encode(accessToken)
                + "&page=" + Uri.encode(page)).build().execute(callback);
    }

    /**
     * POSTs content as the request body.
     */
    public static void sendPost(String url, String content, Callback<?> callback) {
        OkHttpUtils.postString().url(url).content(content).build().execute(callback);
    }

    /**
     * @param seconds a track length
     * @return "mm:ss", e.g. 125 gives "02:05"
     */
    public static String toTime(long seconds) {
        // Minutes are not capped at 59: 3725 seconds gives "62:05". Locale.US keeps the digits
        // ASCII whatever the phone's language.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String storyUrl(String name) {
        // Every story call lives under the story/ path of the same server, e.g. story/albums.
        return Utils.getTmsUrlStr() + "story/" + name;
    }
}
