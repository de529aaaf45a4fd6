// Stand-in for the Google Maps class of this name: an empty FrameLayout that owns the GoogleMap and hands touches to it; no rendering.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    /**
     * The map of this view, ready at once (no Play services to wait for here).
     */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    /**
     * These lifecycle calls do nothing here; the real view needs them forwarded to create, run and
     * free its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        return getMap().onTouch(event);
    }
}
