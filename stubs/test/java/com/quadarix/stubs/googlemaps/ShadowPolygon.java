/*
 * Under Robolectric, answers Polygon calls from fields held on this shadow; ShadowGoogleMap must
 * call init first, since remove hands the polygon to the map set there.
 */
package com.quadarix.stubs.googlemaps;

import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the Google Play services renderer behind play-services-maps' {@code Polygon}: keeps
 * its fill colour and tag; outline, stroke and z-index are taken and not kept.
 */
@Implements(value = Polygon.class, isInAndroidSdk = false)
public class ShadowPolygon {

    @RealObject
    private Polygon realPolygon;

    private ShadowGoogleMap map;
    private int fillColor;
    private Object tag;

    void init(ShadowGoogleMap map, PolygonOptions options) {
        this.map = map;
        fillColor = options.getFillColor();
    }

    @Implementation
    protected int getFillColor() {
        return fillColor;
    }

    @Implementation
    protected void setFillColor(int color) {
        fillColor = color;
    }

    @Implementation
    protected void setStrokeColor(int color) {
    }

    @Implementation
    protected void setStrokeWidth(float width) {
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

    @Implementation
    protected void remove() {
        map.removed(realPolygon);
    }

    @Implementation
    public boolean equals(Object other) {
        return realPolygon == other;
    }

    @Implementation
    public int hashCode() {
        return System.identityHashCode(realPolygon);
    }
}
