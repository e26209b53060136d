/*
 * An immutable holder for the lat/lng bounds of what the camera shows, passed around as a single
 * value.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

/**
 * The part of the map the camera shows.
 */
public class MPVisibleRegion
{
    /**
     * Smallest bounds holding the visible part of the map.
     */
    public final MPLatLngBounds latLngBounds;

    public MPVisibleRegion(MPLatLngBounds latLngBounds)
    {
        this.latLngBounds = latLngBounds;
    }
}
