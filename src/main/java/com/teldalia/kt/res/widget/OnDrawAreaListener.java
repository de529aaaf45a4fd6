/*
 * Callbacks from DrawAreaView when a loop starts, completes or is cancelled.
 */
package com.teldalia.kt.res.widget;

import java.util.ArrayList;

public interface OnDrawAreaListener{
	void onDrawStart();
	void onDrawEnd(ArrayList<DrawAreaView.Position> posArray);
	void onDrawCancel();
}
