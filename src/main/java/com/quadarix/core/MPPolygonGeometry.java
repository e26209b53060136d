/*
 * Stores a polygon as nested [lng, lat] arrays and derives its bounding box and an approximate
 * area in square metres. getLatLngBounds scans only the outline ring; getArea adds the outline's
 * ring area and subtracts that of every later ring.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * A polygon in GeoJSON order: rings of [lng, lat] pairs, the first ring the outline and the
 * others holes.
 */
public class MPPolygonGeometry extends MPGeometry {
    private static final double EARTH_RADIUS = 6378137.0;
    private final double[][][] coordinates;

    public MPPolygonGeometry(double[][][] coordinates) {
        this.coordinates = coordinates;
    }

    public double[][][] getCoordinates() {
        return coordinates;
    }

    /**
     * The bounds of the outline.
     */
    public MPLatLngBounds getLatLngBounds() {
        // Starts from extreme values so that the first vertex sets every bound; an empty outline
        // leaves the minimum above the maximum.
        double minLat = Double.MAX_VALUE, minLng = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        // Index 0 is the longitude and index 1 the latitude, so the loop swaps them into the
        // lat/lng bounds.
        for (final double[] point : coordinates[0]) {
            minLng = Math.min(minLng, point[0]);
            maxLng = Math.max(maxLng, point[0]);
            minLat = Math.min(minLat, point[1]);
            maxLat = Math.max(maxLat, point[1]);
        }
        return new MPLatLngBounds(new MPLatLng(minLat, minLng), new MPLatLng(maxLat, maxLng));
    }

    /**
     * The outline's area minus the holes', on a local flat projection.
     */
    @Override
    public double getArea() {
        double area = 0;
        for (int i = 0; i < coordinates.length; i++) {
            final double ringArea = ringArea(coordinates[i]);
            // Holes count negative; e.g. an outline of 100 m² with a 30 m² hole gives 70.
            area += i == 0 ? ringArea : -ringArea;
        }
        // Clamped at zero for the case where the holes add up to more than the outline.
        return Math.max(area, 0);
    }

    private static double ringArea(double[][] ring) {
        // Fewer than three vertices enclose nothing.
        if (ring.length < 3) {
            return 0;
        }
        // An equirectangular projection: longitudes are scaled by the cosine of the first vertex's
        // latitude, which holds best for small rings.
        final double lat0 = Math.toRadians(ring[0][1]);
        double sum = 0;
        for (int i = 0; i < ring.length; i++) {
            final double[] a = ring[i];
            // The modulo wraps the last vertex back to the first and closes the ring; where
            // GeoJSON repeats the first point, that pair adds a zero term.
            final double[] b = ring[(i + 1) % ring.length];
            final double ax = Math.toRadians(a[0]) * Math.cos(lat0) * EARTH_RADIUS;
            final double ay = Math.toRadians(a[1]) * EARTH_RADIUS;
            final double bx = Math.toRadians(b[0]) * Math.cos(lat0) * EARTH_RADIUS;
            final double by = Math.toRadians(b[1]) * EARTH_RADIUS;
            sum += ax * by - bx * ay;
        }
        // Shoelace formula; the absolute value makes the result independent of winding direction.
        return Math.abs(sum) / 2;
    }
}
