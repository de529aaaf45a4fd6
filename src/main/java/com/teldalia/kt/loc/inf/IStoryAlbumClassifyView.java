/*
 * Callbacks for a story album category screen. They open search or an album list with a device id,
 * update the title and show-more visibility, create or refresh an AlbumsBean list, and show
 * dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.StoryAlbumClassifyBean;

import java.util.List;

public interface IStoryAlbumClassifyView {
    void notifyToBack();
    void notifyGo2SearchActivity(String deviceid);
    /**
     * Passes a device id, album id and album name, in that order.
     */
    void notifyGo2StoryAlbumListActivity(String deviceid,String albumid,String albumname);
    void updateShowMoreGvVisible(int visible);
    void updateTitle(String name);

    void notifyCreateAdapter(List<StoryAlbumClassifyBean.AlbumsBean> albums);
    void notifyAdapterDataChanged(List<StoryAlbumClassifyBean.AlbumsBean> albums);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
