package com.quadarix.stubs.googlemaps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the Google Play services renderer behind play-services-maps' {@code GroundOverlay}:
 * keeps its image, position, size, bearing and tag.
 */
@Implements(value = GroundOverlay.class, isInAndroidSdk = false)
public class ShadowGroundOverlay {

    @RealObject
    private GroundOverlay realOverlay;

    private ShadowGoogleMap map;
    private String id;
    private BitmapDescriptor image;
    private LatLng position;
    private float width, height, bearing;
    private boolean clickable;
    private Object tag;
    private boolean removed;

    void init(ShadowGoogleMap map, String id, GroundOverlayOptions options) {
        this.map = map;
        this.id = id;
        image = options.getImage();
        position = options.getLocation();
        width = options.getWidth();
        height = options.getHeight();
        bearing = options.getBearing();
        clickable = options.isClickable();
    }

    @Implementation
    protected String getId() {
        return id;
    }

    @Implementation
    protected LatLng getPosition() {
        return position;
    }

    @Implementation
    protected float getWidth() {
        return width;
    }

    @Implementation
    protected float getHeight() {
        return height;
    }

    @Implementation
    protected float getBearing() {
        return bearing;
    }

    @Implementation
    protected boolean isClickable() {
        return clickable;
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
        removed = true;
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

    public BitmapDescriptor getImage() {
        return image;
    }

    public boolean isRemoved() {
        return removed;
    }
}
