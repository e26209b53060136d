/*
 * An immutable holder of one route position; getLatLng returns the stored MPLatLng itself.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

/**
 * A position on a route.
 */
class MPRouteCoordinate {
    private final MPLatLng latLng;

    MPRouteCoordinate(MPLatLng latLng) {
        this.latLng = latLng;
    }

    MPLatLng getLatLng() {
        return latLng;
    }
}
