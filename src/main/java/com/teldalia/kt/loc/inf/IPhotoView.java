/*
 * Declares the same four methods as IPhotoShowView.
 */
package com.teldalia.kt.loc.inf;

import java.io.File;

public interface IPhotoView {
    void updatePhotoView(File photo);
    void notifyToast(String str);
    void notify2Back();
    void notify2BackByResult(int resultcode);
}
