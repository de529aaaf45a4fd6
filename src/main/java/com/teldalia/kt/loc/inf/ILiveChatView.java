/*
 * Declares callbacks through which a caller pushes ArrayList<ChatBean> lists to a chat view:
 * building the adapter, refreshing it, and showing delete or confirm dialogs for chosen items.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.ChatBean;

import java.util.ArrayList;

public interface ILiveChatView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyAdapterDataChange(ArrayList<ChatBean> list);
    void updateMutiDele(ArrayList<ChatBean> list);
    void notifyChangeXd(ArrayList<ChatBean> mList);
    void notifyChangeMy(ArrayList<ChatBean> mList);
    void updateChatListSelect(int position);
    void notifyCreateAdapter(ArrayList<ChatBean> list);
    void updateDelMultiState(boolean isEnable);
    void showConfirmDialog(ArrayList<ChatBean> mCheckList);
    /**
     * Passes the whole list together with an int position that marks one entry in it.
     */
    void notifyShowDeleteDialog(ArrayList<ChatBean> list,int position);
    void notifyRightViewTextVisible(boolean isDataVisibly);
}
