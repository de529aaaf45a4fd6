// Stand-in for the AMap navigation SDK class of this name: starts up and tells its listeners so; no road data can be had here, so a route is the straight line from the start to the end point, and navigating it announces the route and its length as guidance text.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {

    // The SDK's route error for a start or end point it cannot use.
    private static final int ERROR_POINT = 3;
    // The SDK's guidance text type for navigation instructions.
    private static final int TEXT_NAVI = 1;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
    // Length in metres of the calculated route, -1 without one.
    private int routeLength = -1;

    private AMapNavi() {
        // The engine reports itself ready once, to the listeners added by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        return calculate(from, to);
    }

    /**
     * Way points and strategy are ignored here; the SDK plans a road route through the way points
     * by the strategy.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        return calculate(from == null || from.isEmpty() ? null : from.get(0),
                to == null || to.isEmpty() ? null : to.get(to.size() - 1));
    }

    /**
     * The SDK's driving strategy codes: 10..20 for several routes, single-route codes otherwise.
     */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        if (multipleRoute) {
            if (prioritiseHighway) {
                return avoidCongestion ? 20 : 19;
            }
            if (avoidCongestion && avoidHighway && avoidCost) {
                return 18;
            }
            if (avoidCongestion && avoidCost) {
                return 17;
            }
            if (avoidHighway && avoidCost) {
                return 16;
            }
            if (avoidCongestion && avoidHighway) {
                return 15;
            }
            if (avoidCost) {
                return 14;
            }
            if (avoidHighway) {
                return 13;
            }
            if (avoidCongestion) {
                return 12;
            }
            return 10;
        }
        if (avoidCongestion && avoidHighway && avoidCost) {
            return 9;
        }
        if (avoidCongestion && avoidCost) {
            return 8;
        }
        if (avoidHighway && avoidCost) {
            return 7;
        }
        if (avoidHighway) {
            return 6;
        }
        if (avoidCongestion) {
            return 4;
        }
        if (avoidCost) {
            return 1;
        }
        return 0;
    }

    /**
     * Without a calculated route there is nothing to navigate.
     */
    public boolean startNavi(final int naviType) {
        if (routeLength < 0) {
            return false;
        }
        final String text = "Navigation started, the destination is " + routeLength + " metres away";
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners) {
                    listener.onStartNavi(naviType);
                    listener.onGetNavigationText(TEXT_NAVI, text);
                }
            }
        });
        return true;
    }

    /**
     * Does nothing here, so a started navigation is never ended; the SDK stops its guidance.
     */
    public void stopNavi() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private boolean calculate(NaviLatLng from, NaviLatLng to) {
        if (from == null || to == null) {
            routeLength = -1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener listener : listeners) {
                        listener.onCalculateRouteFailure(ERROR_POINT);
                    }
                }
            });
            return false;
        }
        routeLength = Math.round(AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                new LatLng(to.getLatitude(), to.getLongitude())));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners) {
                    // Always one route with the fixed id 12 here; the SDK passes the ids of the
                    // routes it planned.
                    listener.onCalculateRouteSuccess(new int[]{12});
                }
            }
        });
        return true;
    }
}
