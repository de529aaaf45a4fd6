/*
 * Minimal screen callbacks: back navigation with a type code, toasts and a progress dialog.
 */
package com.teldalia.kt.loc.inf;

public interface ITemplateView {
    void notifyToBack(int type);

    void notifyToast(String str);

    void notifyShowDialog(String result);

    void notifyDismissDialog();
}
