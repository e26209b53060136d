package com.quadarix.stubs.googlemaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Google Play services renderer behind play-services-maps' {@code Polygon}: keeps
 * its outline, holes, colours, stroke width, z-index and tag.
 */
@Implements(value = Polygon.class, isInAndroidSdk = false)
public class ShadowPolygon {

    @RealObject
    private Polygon realPolygon;

    private ShadowGoogleMap map;
    private String id;
    private List<LatLng> points;
    private List<List<LatLng>> holes;
    private int fillColor, strokeColor;
    private float strokeWidth, zIndex;
    private Object tag;
    private boolean removed;

    void init(ShadowGoogleMap map, String id, PolygonOptions options) {
        this.map = map;
        this.id = id;
        points = new ArrayList<>(options.getPoints());
        holes = new ArrayList<>(options.getHoles());
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        zIndex = options.getZIndex();
    }

    @Implementation
    protected String getId() {
        return id;
    }

    @Implementation
    protected List<LatLng> getPoints() {
        return points;
    }

    @Implementation
    protected List<List<LatLng>> getHoles() {
        return holes;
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
    protected int getStrokeColor() {
        return strokeColor;
    }

    @Implementation
    protected void setStrokeColor(int color) {
        strokeColor = color;
    }

    @Implementation
    protected float getStrokeWidth() {
        return strokeWidth;
    }

    @Implementation
    protected void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    @Implementation
    protected float getZIndex() {
        return zIndex;
    }

    @Implementation
    protected void setZIndex(float zIndex) {
        this.zIndex = zIndex;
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

    public boolean isRemoved() {
        return removed;
    }
}
