package com.quadarix.stubs.googlemaps;

import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the Google Play services renderer behind play-services-maps' {@code Marker}: keeps
 * what is read back (position, title, visibility, tag, icon) and its info window; anchor and z-index
 * are taken and not kept.
 */
@Implements(value = Marker.class, isInAndroidSdk = false)
public class ShadowMarker {

    @RealObject
    private Marker realMarker;

    private ShadowGoogleMap map;
    private String id;
    private LatLng position;
    private String title;
    private boolean visible;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean infoWindowShown;
    private View infoWindowView;
    private boolean removed;

    void init(ShadowGoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        position = options.getPosition();
        title = options.getTitle();
        visible = options.isVisible();
        icon = options.getIcon();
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
    protected void setPosition(LatLng latLng) {
        position = latLng;
    }

    @Implementation
    protected void setIcon(BitmapDescriptor iconDescriptor) {
        icon = iconDescriptor;
    }

    @Implementation
    protected void setAnchor(float anchorU, float anchorV) {
    }

    @Implementation
    protected String getTitle() {
        return title;
    }

    @Implementation
    protected void setTitle(String title) {
        this.title = title;
    }

    @Implementation
    protected boolean isVisible() {
        return visible;
    }

    @Implementation
    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Implementation
    protected void setZIndex(float zIndex) {
    }

    @Implementation
    protected Object getTag() {
        return tag;
    }

    @Implementation
    protected void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Asks the map's info window adapter for the view (the window, else its contents), as Google does.
     */
    @Implementation
    protected void showInfoWindow() {
        // Visibility is not checked, so a hidden marker opens its window here; Google shows it
        // only for a visible marker.
        if (removed) return;
        map.showInfoWindow(realMarker);
        infoWindowShown = true;
        infoWindowView = map.infoWindowViewFor(realMarker);
    }

    @Implementation
    protected void hideInfoWindow() {
        if (!infoWindowShown) return;
        infoWindowShown = false;
        infoWindowView = null;
        map.infoWindowClosed(realMarker);
    }

    @Implementation
    protected boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Implementation
    protected void remove() {
        hideInfoWindow();
        removed = true;
        map.removed(realMarker);
    }

    @Implementation
    public boolean equals(Object other) {
        return realMarker == other;
    }

    @Implementation
    public int hashCode() {
        return System.identityHashCode(realMarker);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public View getInfoWindowView() {
        return infoWindowView;
    }
}
