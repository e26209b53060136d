package com.quadarix.stubs.googlemaps;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the Google Play services renderer behind play-services-maps' {@code GroundOverlay}:
 * keeps its position and tag; image, size and bearing are taken and not kept.
 */
@Implements(value = GroundOverlay.class, isInAndroidSdk = false)
public class ShadowGroundOverlay {

    @RealObject
    private GroundOverlay realOverlay;

    private ShadowGoogleMap map;
    private LatLng position;
    private Object tag;

    void init(ShadowGoogleMap map, GroundOverlayOptions options) {
        this.map = map;
        // An overlay placed by bounds gets a null position here, where Google reports its anchor
        // point within those bounds.
        position = options.getLocation();
    }

    @Implementation
    protected LatLng getPosition() {
        return position;
    }

    @Implementation
    protected Object getTag() {
        return tag;
    }

    @Implementation
    protected void setTag(Object tag) {
        this.tag = tag;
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
