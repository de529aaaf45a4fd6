/*
 * Extends IBaseView with one call that delivers a MusicPushItem list and a boolean flag.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.MusicPushItem;

import java.util.List;

public interface IMusicPushListView extends IBaseView{
    void updateMusicPushList(List<MusicPushItem> dataList,boolean aslc);
}
