package com.quadarix.stubs.googlemaps;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the Google Play services renderer behind play-services-maps' {@code Projection}:
 * the visible region is worked out from the camera target and zoom and the map view's size, on a
 * Web Mercator world 256 dp wide at zoom 0 (bearing and tilt are not taken into account).
 */
@Implements(value = Projection.class, isInAndroidSdk = false)
public class ShadowProjection {

    static final double TILE_SIZE = 256.0;

    VisibleRegion visibleRegion;

    @Implementation
    protected VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /**
     * The region a camera shows in a view of the given size in dp.
     */
    static VisibleRegion regionOf(CameraPosition camera, double widthDp, double heightDp) {
        double scale = TILE_SIZE * Math.pow(2, camera.zoom);
        double cx = x(camera.target.longitude) * scale;
        double cy = y(camera.target.latitude) * scale;
        double west = lng((cx - widthDp / 2) / scale), east = lng((cx + widthDp / 2) / scale);
        double north = lat((cy - heightDp / 2) / scale), south = lat((cy + heightDp / 2) / scale);
        LatLng nearLeft = new LatLng(south, west), nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west), farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /**
     * Longitude as a fraction (0 to 1) of the world width.
     */
    static double x(double lng) {
        return (lng + 180.0) / 360.0;
    }

    /**
     * Latitude as a fraction (0 at the top, 1 at the bottom) of the world height.
     */
    static double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return x * 360.0 - 180.0;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
