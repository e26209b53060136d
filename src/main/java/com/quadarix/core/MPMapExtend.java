/*
 * Wraps the visible map bounds, which toLatLngBounds hands back unchanged, without copying or
 * checking them.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

/**
 * The part of the map in view.
 */
class MPMapExtend {
    private final MPLatLngBounds bounds;

    MPMapExtend(MPLatLngBounds bounds) {
        this.bounds = bounds;
    }

    MPLatLngBounds toLatLngBounds() {
        return bounds;
    }
}
