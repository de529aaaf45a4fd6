/*
 * Callbacks for a relation-picker dialog screen: returning an Intent, refreshing the list, opening
 * and closing an edit-name dialog by position, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;

public interface IRelationDialog2View {
    void notifyToBack(Intent i);

    void notifyAdapterDataChanged();

    void notifyShowMyDialog(int position);
    void dismissEditNameDialog();

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
