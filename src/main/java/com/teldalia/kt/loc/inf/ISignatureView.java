/*
 * Callbacks for a signature screen: going back with an Intent, and updating a view from a
 * ByteArrayOutputStream.
 */
package com.teldalia.kt.loc.inf;

import android.content.Intent;

import java.io.ByteArrayOutputStream;

public interface ISignatureView {
    void notifyToBack(Intent print);
    void updateSbView(ByteArrayOutputStream stream);


}
