/*
 * Callbacks for a code-scanning screen. Unlike the other screen interfaces here, some methods
 * return values: int arrays describing the scan container, the crop view and window location.
 */
package com.teldalia.kt.loc.inf;

import android.app.AlertDialog;
import android.content.Intent;

public interface IScanCodeAddView {
    void notifyToBack();

    int[] scanContainerInfo();
    int[] scanCropViewInfo();

    void notifySetResult(Intent intent);
    /**
     * This overload adds an explicit result code. The one-argument form takes only the Intent.
     */
    void notifySetResult(int RESULT, Intent print);
    void notifyGo2HandAddChildActivity();
    void notifyIsFinish(AlertDialog.Builder builder);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);

    void notifyStartActivityForResult(Intent i,int code);
    /**
     * Takes an int array and returns one. Callers must use the returned array.
     */
    int[] notifyLocationInWindow(int[] array);
    void notifyShowMyDialog();

}
