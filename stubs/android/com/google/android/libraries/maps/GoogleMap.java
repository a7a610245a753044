// Stand-in for the maps SDK's GoogleMap (com.google.android.libraries.maps, not served by any
// registry here). A plain view without tiles: the camera target and zoom and the markers are kept
// in memory; each marker shows as a small tappable view placed on the screen as the real map
// would place it (web mercator around the camera target). Moving the camera fires the camera-idle
// listener afterwards, as the real map does once a move has settled; dragging the view pans it; a
// tap on it fires the map-click listener; the my-location layer shows a dot at the device's last
// known location.
package com.google.android.libraries.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final double TILE = 256;

    final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final View myLocationDot;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private boolean idlePending;
    private OnCameraIdleListener idleListener;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(Context context) {
        view = new MapView(context);
        myLocationDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.rgb(0x42, 0x85, 0xF4));
        dot.setStroke(Math.round(2 * density()), Color.WHITE);
        myLocationDot.setBackground(dot);
        int size = Math.round(14 * density());
        myLocationDot.setVisibility(View.GONE);
        view.addView(myLocationDot, new FrameLayout.LayoutParams(size, size));
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom == null ? camera.zoom : update.zoom);
        moved();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.requestLayout();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(view.getContext(), options);
        marker.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unless the listener consumes the tap, the map centres on the marker.
                if (markerListener == null || !markerListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
            }
        });
        markers.add(marker);
        view.addView(marker.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void clear() {
        for (Marker marker : markers) {
            view.removeView(marker.getView());
        }
        markers.clear();
    }

    /** After a move has settled the camera-idle listener hears of it, once for moves in a row. */
    private void moved() {
        view.requestLayout();
        if (idlePending) {
            return;
        }
        idlePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                idlePending = false;
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private double worldSize() {
        return TILE * Math.pow(2, camera.zoom) * density();
    }

    /** Web mercator pixel coordinates of a point in the whole world at the camera's zoom. */
    private double[] world(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        double x = (point.longitude + 180) / 360 * worldSize();
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
        return new double[]{x, y};
    }

    private int[] screen(LatLng point) {
        double[] p = world(point);
        double[] c = world(camera.target);
        return new int[]{(int) Math.round(p[0] - c[0] + view.getWidth() / 2.0), (int) Math.round(p[1] - c[1] + view.getHeight() / 2.0)};
    }

    private LatLng fromScreen(float x, float y) {
        double[] c = world(camera.target);
        double wx = c[0] + x - view.getWidth() / 2.0;
        double wy = c[1] + y - view.getHeight() / 2.0;
        double lng = wx / worldSize() * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new LatLng(lat, lng);
    }

    /** The map's plain view: places the markers and the my-location dot, pans on a drag. */
    final class MapView extends FrameLayout {

        private float lastX, lastY;
        private boolean dragged;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE4));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            for (Marker marker : markers) {
                View child = marker.getView();
                int[] p = screen(marker.getPosition());
                int x = p[0] - child.getMeasuredWidth() / 2;
                int y = p[1] - marker.getIconHeight();
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            Location location = myLocationEnabled ? LocationServices.lastKnownLocation(getContext()) : null;
            myLocationDot.setVisibility(location == null ? GONE : VISIBLE);
            if (location != null) {
                int[] p = screen(new LatLng(location.getLatitude(), location.getLongitude()));
                int half = myLocationDot.getMeasuredWidth() / 2;
                myLocationDot.layout(p[0] - half, p[1] - half, p[0] + half, p[1] + half);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragged = true;
                    // The point under the finger stays under it.
                    LatLng from = fromScreen(lastX, lastY);
                    LatLng to = fromScreen(event.getX(), event.getY());
                    camera = new CameraPosition(new LatLng(camera.target.latitude + from.latitude - to.latitude,
                            camera.target.longitude + from.longitude - to.longitude), camera.zoom);
                    requestLayout();
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragged) {
                        moved();
                    } else if (mapClickListener != null) {
                        mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                    }
                    break;
                default:
                    break;
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
