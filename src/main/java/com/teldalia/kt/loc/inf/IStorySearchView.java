/*
 * Callbacks for a story search screen: going back, toasts, a progress dialog, creating and
 * refreshing the album results adapter, footer changes, switching between results and an empty
 * view, and opening an album list.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.SearchStoryBean;

import java.util.List;

public interface IStorySearchView {
    void notifyToBack();

    void notifyToast(String msg);

    void notifyShowDialog(String msg);

    void notifyDismissDialog();

    void notifyCreateAdapter(List<SearchStoryBean.AlbumsBean> list);

    void notifyAdapterDataChanged(List<SearchStoryBean.AlbumsBean> list);

    void notifyRemoveFooterView();

    void notifyAddFooterView();

    void updateSearchListVisible(int v);

    void updateSearchNullVisible(int v);

    void updateListUI();

    void notifyGo2StoryAlbumListActivity(String keyWord, String albumId, String type);
}
