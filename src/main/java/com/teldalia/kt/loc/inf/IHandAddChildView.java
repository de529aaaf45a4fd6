/*
 * Declares what a caller can drive on a form view for adding a child: title and text setters,
 * photo setters, dialogs, toasts, a code countdown, and moves to relation and contacts screens.
 * Data goes in as strings, Bitmaps, int resource values, RelationData and Wearer records.
 * updateTextViewInEdit is the one method that returns a value.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.data.Wearer;

import java.util.List;

public interface IHandAddChildView {
    void updateTitle(String title);
    /**
     * Takes a Wearer list, an int type and a string, and hands a String back to the caller.
     */
    String updateTextViewInEdit(List<Wearer> list,int type,String s);
    void updateTextViewOutEdit(RelationData data,String s);
    void showDatePickerDialog(String[] str,boolean isBirthday);
    void updateTextSex(String s);
    void updateBtnRelation(String s);
    /**
     * Has an int overload below, so a caller can pass either a decoded Bitmap or an int resource
     * value; the relation photo setters use the same pair and add a URL-string form.
     */
    void updatePhotoObject(Bitmap bitmap);
    void updatePhotoObject(int res);
    void updatePhotoRelation(Bitmap bitmap);
    void updatePhotoRelation(int res);
    void updatePhotoRelationByUrl(String urlPath);
    void updateRelationNameEt(String s);
    void notifyShowRelationDialog(RelationData relationData);
    void notifyGo2RelationDialog2Activity(int type,String familyPath,int whoInitiated);
    void notifyGo2RelationDialogActivity(int type,String familyPath,int whoInitiated);
    void notifyToBack();
    /**
     * Takes an Intent and an int request value, the same shape as Android's
     * startActivityForResult, and leaves the launch to the implementer.
     */
    void notifyStartActivityForResult(Intent intent,int rooCode);
    void notifyShowDialog(String str);
    void notifyShowWaitDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyUploadWearInfoToServer(Wearer mWearInfo);
    void notifyGo2AddContactsActivity(int whoInitiated,String type,String userPath,String currentStep,boolean isFaceList,boolean isOrNo,int carryWearer);
    void notifyEditCode();
    void updateEditMobileNum(String mobile);
    void updateEditWatchNum(String watchNum);
    void updateRelationArray(String s,int type);
    void updateRelationInfo(String type,int type1);
    void notifyIsEdit(boolean isEdit);
    void notifyMyDialog();
    /**
     * Gets the remaining milliseconds on each tick, and notifyCodeTimerFinish is its matching end
     * call.
     */
    void notifyCodeTimerTick(long millisUntilFinished);
    void notifyCodeTimerFinish();
}
