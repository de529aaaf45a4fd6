/*
 * Callbacks that fill a profile display one field at a time, with several overloads in pairs.
 */
package com.teldalia.kt.loc.inf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface IChildMessageView {
    void notifyFinish();
    void notifyToast(String var);
    void notifyDismissDialog();
    void notifyShowDialog(String var);
    /**
     * notifyIntent has two overloads: this one passes a max and a position, and the next passes a
     * single string.
     */
    void notifyIntent(int max, int position);
    void notifyIntent(String var);
    void updateClidePhotoGuardian(String url);
    /**
     * Takes a drawable id, while updateClidePhotoGuardian takes a URL for the same kind of update.
     */
    void updateSourcePhotoGuardian(int drawId);
    void updatePhotoObject(Bitmap bitmap);
    /**
     * The int overload takes a drawable id, while the other overload takes a ready Bitmap.
     */
    void updatePhotoObject(int drawId);
    void updateTextChildName(String name);
    void updateTextChildMobileNum(String phone);
    void updateTextChildHeight(String height);
    void updateTextChildWeight(String weight);
    void updateTextChildBirthday(String birthday);
    void updateTextChildSex(String gender);
    void updateTextGuardianName(String guardianName);
    void updateTextSignal(boolean isVisible);
    void updateTextSignal(Drawable lt, String msg);
    void updateTextBattery(Drawable lt, int visibility, String msg);
    void updateTextChildWatchNum(String countnum);
    /**
     * Returns a String to the caller, unlike the other void update callbacks.
     */
    String updateTextChildIMEI(String imei);
}
