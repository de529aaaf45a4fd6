/*
 * Declares dialog, toast and back hooks, plus one call that delivers log entries as a
 * List<String>.
 */
package com.teldalia.kt.loc.inf;

import java.util.List;

public interface INewLocAlertLogView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    void updateAdapterInfo(List<String> logs);
}
