// Stand-in for the Google Maps class of this name: keeps the camera, markers and listeners the app sets, so what the map shows can be read back; other overlays and settings are taken and dropped; no rendering.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    // The library's camera before the app moves it.
    private volatile CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);

    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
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

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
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

    /**
     * The type is ignored, as nothing is drawn.
     */
    public void setMapType(int type) {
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
     * The camera changes at once; the change listener hears of it on the main thread.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, width(), height());
        final CameraPosition moved = cameraPosition;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCameraChange(moved);
            }
        });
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

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The listener is dropped, so no info window click is ever reported; the real map reports it.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    private void notifyCameraChange(CameraPosition position) {
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(position);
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
     * Touches on the map view: a drag pans the camera, and a tap goes to the marker under it or
     * else to the map click listener; a press held without moving goes to the long-click listener.
     */
    boolean onTouch(MotionEvent event) {
        float slop = 8 * mapView.getResources().getDisplayMetrics().density;
        // Only one-finger pan, tap and long press are handled; pinch zoom and other multi-pointer
        // gestures fall to default and do nothing, unlike the real map.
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
                    cameraPosition = new CameraPosition(projection.fromScreenLocation(center),
                            cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (longPressed) {
                    longPressed = false;
                } else if (dragging) {
                    notifyCameraChange(cameraPosition);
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
                    // The return value is ignored. On false the real map also centres the camera
                    // on the marker and opens its info window, and it does the same when no
                    // listener is set; here a tap only reaches the listener.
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
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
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
}
