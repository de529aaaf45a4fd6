// Stand-in for the AMap navigation SDK class of this name: an empty FrameLayout that keeps its options; no rendering.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {

    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * The listener is dropped, so it is never called; the SDK reports the view's events to it.
     */
    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        this.viewOptions = options;
    }
}
