/*
 * Callbacks for a theme screen: refreshing a ThemeData list, previewing from a URL string,
 * switching preview visibility, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.ThemeData;

import java.util.List;

public interface ISettingThemeView {
    void notifyToBack();
    void notifyAdapterDataChanged(List<ThemeData> themeDatas);
    void updateThemePreview(String url);
    void updatePreviewRlVisible(int visible);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
