package com.quadarix.core;

/**
 * Projection of a map provider at the camera it was taken from.
 */
public interface MPIProjection
{
    /**
     * @return the camera zoom the projection was taken at
     */
    float getZoom();

    /**
     * @return the highest zoom the map allows
     */
    float getMaxZoom();

    /**
     * @return the region the camera shows
     */
    MPVisibleRegion getVisibleRegion();
}
