// Stand-in for the AMap location SDK class of this name: hands a location request on to the platform's LocationManager (last known fix); with none, the listener gets a location of 0,0, as the SDK reports a failed fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean destroyed;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored in this stub, so once or continuous mode makes no difference and one
     * fix is always given; the AMap SDK applies it to how it locates.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /**
     * One fix is delivered on the main thread.
     */
    public void startLocation() {
        final AMapLocation location = lastKnownLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private AMapLocation lastKnownLocation() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        return best != null ? new AMapLocation(best) : new AMapLocation("lbs");
    }
}
