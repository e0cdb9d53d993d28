// Stand-in for AMap's map controller: keeps the camera, my-location state and lines that its MapView draws; no tiles.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_MAP_FOLLOW = 2;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    final List<PolylineOptions> polylines = new CopyOnWriteArrayList<PolylineOptions>();
    LatLng cameraTarget;
    float zoom = 10f;
    Location myLocation;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    float myLocationRotateAngle;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private boolean myLocationEnabled;
    private LocationSource locationSource;

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location == null) {
                        return;
                    }
                    myLocation = location;
                    if (cameraTarget == null || myLocationType == LOCATION_TYPE_MAP_FOLLOW) {
                        cameraTarget = new LatLng(location.getLatitude(), location.getLongitude());
                    }
                    mapView.postInvalidate();
                }
            };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(myLocationListener);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * With no LocationSource set, no fix ever arrives here, whereas the AMap SDK falls back to its
     * own positioning.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
        mapView.postInvalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setMyLocationRotateAngle(float angle) {
        myLocationRotateAngle = angle;
        mapView.postInvalidate();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        mapView.postInvalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        zoom = update.zoom;
        mapView.postInvalidate();
    }

    /**
     * The AMap SDK returns a Polyline handle for changing or removing the line; here nothing is
     * returned and nothing in this class removes a line.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        mapView.postInvalidate();
    }
}
