package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

/**
 * Geographic helpers.
 */
final class GeoUtils {
    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371000.0;

    private GeoUtils() {
    }

    /**
     * Great-circle distance in metres between two points, by the haversine formula.
     */
    static double distance(MPLatLng a, MPLatLng b) {
        double lat1 = Math.toRadians(a.getLat());
        double lat2 = Math.toRadians(b.getLat());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLng() - a.getLng());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
