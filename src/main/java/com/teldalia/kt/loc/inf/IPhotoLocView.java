/*
 * Declares an int setter, a boolean on-state setter and a toast.
 */
package com.teldalia.kt.loc.inf;

public interface IPhotoLocView {
    void updatePhotoLocOnoff(int type);
    void updateLocOnState(boolean isOn);
    void notifyToast(String str);
}
