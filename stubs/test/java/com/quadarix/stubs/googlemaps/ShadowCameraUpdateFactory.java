package com.quadarix.stubs.googlemaps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the Google Play services side of play-services-maps' {@code CameraUpdateFactory}:
 * each update says how it changes the camera (see {@link ShadowCameraUpdate}). Bounds are fitted
 * on the same Web Mercator world as {@link ShadowProjection}; padding and sizes are in pixels.
 */
@Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
public class ShadowCameraUpdateFactory {

    @Implementation
    protected static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return update((current, w, h, density) -> cameraPosition);
    }

    @Implementation
    protected static CameraUpdate newLatLng(LatLng latLng) {
        return update((current, w, h, density) -> new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    @Implementation
    protected static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return update((current, w, h, density) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    @Implementation
    protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Before the map view has a size this still fits, using the screen size instead (see
        // widthDp in ShadowGoogleMap), whereas Google throws IllegalStateException for this update
        // until the map has been laid out.
        return update((current, w, h, density) -> fit(bounds, w - 2.0 * padding / density, h - 2.0 * padding / density));
    }

    @Implementation
    protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return update((current, w, h, density) -> fit(bounds, (width - 2.0 * padding) / density, (height - 2.0 * padding) / density));
    }

    private static CameraUpdate update(ShadowCameraUpdate.Change change) {
        CameraUpdate update = Shadow.newInstanceOf(CameraUpdate.class);
        ((ShadowCameraUpdate) Shadow.extract(update)).change = change;
        return update;
    }

    /**
     * Camera centred on the bounds at the highest zoom (up to {@link ShadowGoogleMap#MAX_ZOOM})
     * that shows them in a view of the given size in dp.
     */
    private static CameraPosition fit(LatLngBounds bounds, double widthDp, double heightDp) {
        double west = ShadowProjection.x(bounds.southwest.longitude), east = ShadowProjection.x(bounds.northeast.longitude);
        double north = ShadowProjection.y(bounds.northeast.latitude), south = ShadowProjection.y(bounds.southwest.latitude);
        double spanX = (east - west) * ShadowProjection.TILE_SIZE, spanY = (south - north) * ShadowProjection.TILE_SIZE;
        double zoom = ShadowGoogleMap.MAX_ZOOM;
        if (spanX > 0) zoom = Math.min(zoom, Math.log(Math.max(widthDp, 1) / spanX) / Math.log(2));
        if (spanY > 0) zoom = Math.min(zoom, Math.log(Math.max(heightDp, 1) / spanY) / Math.log(2));
        zoom = Math.max(ShadowGoogleMap.MIN_ZOOM, zoom);
        LatLng center = new LatLng(ShadowProjection.lat((north + south) / 2), ShadowProjection.lng((west + east) / 2));
        return new CameraPosition(center, (float) zoom, 0, 0);
    }
}
