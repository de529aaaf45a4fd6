/*
 * Declares the same methods as IRelationDialog2View but is a separate type. One implementation
 * fits both only if it implements both.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;

public interface IRelationDialogView {
    void notifyToBack(Intent i);

    void notifyAdapterDataChanged();

    void notifyShowMyDialog(int position);
    void dismissEditNameDialog();

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
