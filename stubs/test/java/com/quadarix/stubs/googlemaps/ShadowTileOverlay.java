package com.quadarix.stubs.googlemaps;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the Google Play services renderer behind play-services-maps' {@code TileOverlay}:
 * keeps its tile provider, fade-in and z-index.
 */
@Implements(value = TileOverlay.class, isInAndroidSdk = false)
public class ShadowTileOverlay {

    @RealObject
    private TileOverlay realOverlay;

    private ShadowGoogleMap map;
    private String id;
    private TileProvider tileProvider;
    private boolean fadeIn;
    private float zIndex;
    private boolean removed;

    void init(ShadowGoogleMap map, String id, TileOverlayOptions options) {
        this.map = map;
        this.id = id;
        tileProvider = options.getTileProvider();
        fadeIn = options.getFadeIn();
        zIndex = options.getZIndex();
    }

    @Implementation
    protected String getId() {
        return id;
    }

    @Implementation
    protected boolean getFadeIn() {
        return fadeIn;
    }

    @Implementation
    protected float getZIndex() {
        return zIndex;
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

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean isRemoved() {
        return removed;
    }
}
