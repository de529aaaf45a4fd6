// Stand-in for the AMap SDK class of this name: keeps the camera, markers and listeners the app sets, so what the map shows can be read back; other overlays and settings are taken and dropped; no rendering.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Runnable, CancelableCallback> animations = new LinkedHashMap<Runnable, CancelableCallback>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    // The SDK's camera before the app moves it.
    private volatile CameraPosition cameraPosition = new CameraPosition(new LatLng(39.924, 116.398), 10f);

    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMarkerClickListener markerClickListener;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private boolean longPressed;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (!dragging && mapLongClickListener != null) {
                longPressed = true;
                mapLongClickListener.onMapLongClick(projection.fromScreenLocation(new Point((int) downX, (int) downY)));
            }
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, markers, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle();
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon();
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public void clear() {
        markers.clear();
    }

    public void setMapType(int type) {
    }

    /**
     * The markers whose position lies inside the map view at the current camera.
     */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> onScreen = new ArrayList<Marker>();
        for (Marker marker : markers) {
            LatLng position = marker.getPosition();
            if (position == null) {
                continue;
            }
            Point p = projection.toScreenLocation(position);
            if (p.x >= 0 && p.x <= width() && p.y >= 0 && p.y <= height()) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The camera changes at once; the change listener hears of it on the main thread, as after a
     * finished move in the SDK.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, width(), height());
        final CameraPosition moved = cameraPosition;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCameraChange(moved, true);
            }
        });
    }

    /**
     * The camera takes its new value at once; the listener and callback hear that the move has
     * finished after the duration, unless stopAnimation comes first.
     */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        cameraPosition = update.apply(cameraPosition, width(), height());
        final CameraPosition moved = cameraPosition;
        notifyCameraChange(moved, false);
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                animations.remove(this);
                notifyCameraChange(moved, true);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        animations.put(finish, callback);
        handler.postDelayed(finish, Math.max(0, durationMs));
    }

    /** The moves still under way end where they are; their callbacks hear that they were cancelled. */
    public void stopAnimation() {
        for (Runnable finish : new ArrayList<Runnable>(animations.keySet())) {
            handler.removeCallbacks(finish);
            CancelableCallback callback = animations.remove(finish);
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    private void notifyCameraChange(CameraPosition position, boolean finished) {
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener == null) {
            return;
        }
        listener.onCameraChange(position);
        if (finished) {
            listener.onCameraChangeFinish(position);
        }
    }

    int width() {
        int w = mapView.getWidth();
        if (w > 0) {
            return w;
        }
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    int height() {
        int h = mapView.getHeight();
        if (h > 0) {
            return h;
        }
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Touches on the map view: the touch listener hears every event, a drag pans the camera, and
     * a tap goes to the marker under it or else to the map click listener, and a press held without moving goes to the long-click listener.
     */
    boolean onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        float slop = 8 * mapView.getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                longPressed = false;
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)) {
                    dragging = uiSettings.scrollGesturesEnabled;
                    handler.removeCallbacks(longPress);
                }
                if (dragging) {
                    Point center = new Point((int) (width() / 2 - (event.getX() - lastX)),
                            (int) (height() / 2 - (event.getY() - lastY)));
                    cameraPosition = new CameraPosition(projection.fromScreenLocation(center), cameraPosition.zoom);
                    lastX = event.getX();
                    lastY = event.getY();
                    notifyCameraChange(cameraPosition, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (longPressed) {
                    longPressed = false;
                } else if (dragging) {
                    notifyCameraChange(cameraPosition, true);
                } else {
                    onTap(event.getX(), event.getY());
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void onTap(float x, float y) {
        float reach = 24 * mapView.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - x) <= reach && Math.abs(p.y - y) <= reach) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
