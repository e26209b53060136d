package com.quadarix.core.models;

/**
 * Hears marker clicks.
 */
public interface MPOnMarkerClickListener
{
    /**
     * @return true when the click is consumed, false to let the map do its default (center and show the info window)
     */
    boolean onMarkerClick(MPIMarker marker);
}
