package com.quadarix.stubs.googlemaps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the Google Play services object behind play-services-maps' {@code CameraUpdate}:
 * holds how the camera is to change, applied by {@link ShadowGoogleMap}.
 */
@Implements(value = CameraUpdate.class, isInAndroidSdk = false)
public class ShadowCameraUpdate {

    /**
     * The camera after the update, from the camera before it and the map view's size in dp.
     */
    interface Change {
        CameraPosition apply(CameraPosition current, double widthDp, double heightDp, float density);
    }

    Change change;
}
