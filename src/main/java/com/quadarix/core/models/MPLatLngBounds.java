/*
 * Immutable rectangle value. getCenter averages the corners, and intersects compares the latitude
 * and longitude ranges separately.
 */
package com.quadarix.core.models;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A rectangle of latitudes and longitudes, given by its south-west and north-east corners.
 * Compared by value, so it can key a map.
 */
public class MPLatLngBounds {
    private final MPLatLng southWest;
    private final MPLatLng northEast;

    public MPLatLngBounds(MPLatLng southWest, MPLatLng northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    public MPLatLng getSouthWest() {
        return southWest;
    }

    public MPLatLng getNorthEast() {
        return northEast;
    }

    public MPLatLng getCenter() {
        // Plain averages: corners (0, 10) and (2, 20) give the center (1, 15).
        return new MPLatLng((southWest.getLat() + northEast.getLat()) / 2, (southWest.getLng() + northEast.getLng()) / 2);
    }

    /**
     * True when the two rectangles share at least one point (edges count).
     */
    public boolean intersects(MPLatLngBounds other) {
        if (other == null) {
            return false;
        }
        // Two ranges overlap when each starts no later than the other ends. Latitudes 0..2 and
        // 2..4 meet at 2, so rectangles that share only an edge intersect.
        return southWest.getLat() <= other.northEast.getLat() && other.southWest.getLat() <= northEast.getLat()
                && southWest.getLng() <= other.northEast.getLng() && other.southWest.getLng() <= northEast.getLng();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MPLatLngBounds)) return false;
        MPLatLngBounds other = (MPLatLngBounds) o;
        // Objects.equals lets a null corner equal another null corner, consistent with
        // Objects.hash.
        return Objects.equals(southWest, other.southWest) && Objects.equals(northEast, other.northEast);
    }

    @Override
    public int hashCode() {
        return Objects.hash(southWest, northEast);
    }

    @NonNull
    @Override
    public String toString() {
        return "MPLatLngBounds(" + southWest + ", " + northEast + ")";
    }
}
