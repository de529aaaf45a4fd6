/*
 * Declares a photo setter that takes a File, a toast, and two back calls, one of which carries an
 * int result code.
 */
package com.teldalia.kt.loc.inf;

import java.io.File;

public interface IPhotoShowView {
    void updatePhotoView(File file);
    void notifyToast(String str);
    void notify2BackByResult(int resultcode);
    void notify2Back();
}
