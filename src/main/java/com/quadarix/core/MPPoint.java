/*
 * An immutable latitude and longitude with a floor index, also usable as a geometry with zero
 * area. The two-argument constructor and anchorOrCentre give Integer.MAX_VALUE, the no-floor
 * marker.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * A position with a floor index. Integer.MAX_VALUE as floor index means no floor.
 */
public class MPPoint extends MPGeometry {
    private final double lat;
    private final double lng;
    private final int floorIndex;

    public MPPoint(double lat, double lng) {
        this(lat, lng, Integer.MAX_VALUE);
    }

    public MPPoint(double lat, double lng, int floorIndex) {
        this.lat = lat;
        this.lng = lng;
        this.floorIndex = floorIndex;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public MPLatLng getLatLng() {
        // A new MPLatLng on each call, without the floor.
        return new MPLatLng(lat, lng);
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    /**
     * The anchor, else the centre of the bounds, with no floor; null with neither.
     */
    static MPPoint anchorOrCentre(MPPoint anchor, MPLatLngBounds bounds) {
        // The anchor wins over the bounds and its floor is dropped, so an anchor on floor 3 comes
        // back with Integer.MAX_VALUE.
        if (anchor != null) {
            return new MPPoint(anchor.getLat(), anchor.getLng());
        }
        return bounds != null ? new MPPoint(bounds.getCenter().getLat(), bounds.getCenter().getLng()) : null;
    }

    @Override
    public double getArea() {
        // A point covers no area.
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "MPPoint(" + lat + ", " + lng + ", " + floorIndex + ")";
    }
}
