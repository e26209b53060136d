package com.quadarix.stubs.googlemaps;

import com.google.android.gms.maps.model.TileOverlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the Google Play services renderer behind play-services-maps' {@code TileOverlay}:
 * an overlay the map holds until it is removed; its options are taken and not kept.
 */
@Implements(value = TileOverlay.class, isInAndroidSdk = false)
public class ShadowTileOverlay {

    @RealObject
    private TileOverlay realOverlay;

    private ShadowGoogleMap map;

    void init(ShadowGoogleMap map) {
        this.map = map;
    }

    @Implementation
    protected void remove() {
        map.removed(realOverlay);
    }

    @Implementation
    public boolean equals(Object other) {
        return realOverlay == other;
    }

    @Implementation
    public int hashCode() {
        return System.identityHashCode(realOverlay);
    }
}
