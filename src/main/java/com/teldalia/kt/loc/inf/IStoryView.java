/*
 * Callbacks for a story tag screen: going back, toasts, a progress dialog, refreshing the tag
 * list, and opening search or an album classification screen by title, tag id and type.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.StoryChildTagBean;

import java.util.List;

public interface IStoryView {
    void notifyToBack();

    void notifyToast(String msg);

    void notifyShowDialog(String msg);

    void notifyDismissDialog();

    void notifyAdapterDataChanged(List<StoryChildTagBean> list);

    void notifyGo2SearchActivity(String type);

    void notifyGo2StoryAlbumClassifyActivity(String title, String tagsId, String type);
}
