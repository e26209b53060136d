/*
 * Lets callers ask whether a map object is a point, then use its position or its bounds.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

/**
 * Something on the map that the camera can go to: a venue, building or location.
 */
public interface MPEntity {
    boolean isPoint();

    MPPoint getPosition();

    MPLatLngBounds getBounds();
}
