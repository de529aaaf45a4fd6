/*
 * Callbacks for a voice chat screen, covering the chat list and its adapter, text and voice input,
 * emoji and function panels, record button state, image picking, dialogs, and opening photo, map
 * and connect screens. Nearly every member pushes state to the view. Only
 * isItemLongClickDialogShown and notifyCreateImageView return something.
 */
package com.teldalia.kt.loc.inf;

import android.widget.ImageView;

import com.teldalia.kt.loc.data.ChatBean;

import java.io.File;
import java.util.ArrayList;

public interface IVoiceChatView {
    void notifyToBack();

    void notifyToast(String msg);

    void notifyShowDialog(String msg);

    void notifyDismissDialog();

    void updateTitle(String title);

    void updateRightViewTextVisible(int v);

    void notifyInitViewPager(int size);

    void notifyInitData();

    void notifyInitExpress(String face);

    void notifyShowNoWifiDialog();

    void updateListSetSelection();

    /**
     * Overload of the no-argument form that takes an explicit list position, while the other form
     * leaves the position to the view.
     */
    void updateListSetSelection(int position);

    /**
     * Overload that hands over a new chat list; the no-argument form below only refreshes with the
     * data the adapter already holds.
     */
    void notifyAdapterDataChanged(ArrayList<ChatBean> mChatList);

    void notifyAdapterDataChanged();

    void notifyListSetAdapter();

    void notifyHidekeyboard();

    void updateTextInputUI(boolean isInputShow);

    /**
     * Lets the caller check whether the long-press dialog is open, so it can act on that before
     * pushing further updates.
     */
    boolean isItemLongClickDialogShown();

    void updateBtnRecord(String text);

    void updateFaceChooseVisible(int v);

    void updateFunLLVisible(int v);

    void notifyShowSelectImageDialog(File tempFile);

    void updateImgRecordStateBackground(int resId);

    void notifyLongToast(String msg);

    void updateFramVoiceBgVisible(int v);

    void notifyGo2PhotoViewActivity(ChatBean chat);

    void notifyGo2MapActivity(double latitude, double longitude, String address, boolean isPos, String avatarPath);

    void notifyLocationToTracker(int position);

    void notifyInitTakePicBtn();

    void updateTextVoiceMsg(String msg);

    void notifyShowCheckDialog();

    void notifyShowCheckDialog1();

    void notifyShowConfirmDialog();

    void notifyGo2ConnectActivity(int position);

    void removeAllViews();

    /**
     * Returns an ImageView the view builds for the given resource id, so the caller can add it to
     * a layout without creating views itself.
     */
    ImageView notifyCreateImageView(int resid);
}
