/*
 * Declares hooks for a photo browser: two layout calls that take an int xHeight, a picture setter
 * that takes a File, and adapter creation, refresh and selection over ArrayList<ChatBean>.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.ChatBean;

import java.io.File;
import java.util.ArrayList;

public interface IPhotoLocBrowserView {

    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    void updatePhotoLocPicUI(int xHeight);
    void updatePhotoLocPic(File file);
    void updatePhotoLineUI(int xHeight);
    void notifyAdapterDataChanged(ArrayList<ChatBean> photos);
    void notifyAdapterSelectPosition(int position);
    /**
     * Creation also receives a createTime string along with the photos.
     */
    void notifyCreateAdapter(ArrayList<ChatBean> photos,String createTime);
    void notifyShowConfirmDialog(int position);
}
