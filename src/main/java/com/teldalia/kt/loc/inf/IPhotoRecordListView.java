/*
 * Declares adapter hooks over ArrayList<ChatBean>, a title setter, and moves to photo or video
 * display, each move passing a ChatBean and its int index.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.ChatBean;

import java.util.ArrayList;

public interface IPhotoRecordListView {
    void notifyToast(String str);
    void notifySetResult(int type);
    void notifyAdapterFresh();
    void notifyAdapterDataChanged(ArrayList<ChatBean> data);
    /**
     * Creation takes quantity and cout strings along with the data.
     */
    void notifyCreateAdapter(ArrayList<ChatBean> data,String quantity,String cout);
    void updateTitle(String title);
    void notifyGo2PhotoShowActivity(ChatBean photo,int index);
    void notifyGo2VideoShowActivity(ChatBean video,int index);
    void notifyShowConfirmDialog(String quantity);
}
