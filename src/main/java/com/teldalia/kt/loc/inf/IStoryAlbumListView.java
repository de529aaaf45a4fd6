/*
 * Callbacks for an album track list screen: going back, toasts, a progress dialog, creating and
 * refreshing the track adapter, removing its footer, setting the title and the adapter's select
 * state.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.StoryAlbumChildListBean;

import java.util.List;

public interface IStoryAlbumListView {
    void notifyToBack();

    void notifyToast(String msg);

    void notifyShowDialog(String msg);

    void notifyDismissDialog();

    void notifyCreateAdapter(List<StoryAlbumChildListBean.TracksBean> list);

    void notifyAdapterDataChanged(List<StoryAlbumChildListBean.TracksBean> list, int visible);

    void notifyRemoveFooterView();

    void updateTitle(String title);

    void updateAdapterSelectList(boolean isSelect);
}
