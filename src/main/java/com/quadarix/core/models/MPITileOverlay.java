package com.quadarix.core.models;

/**
 * A tile overlay added to the map of a map provider.
 */
public interface MPITileOverlay
{
    /**
     * Takes the overlay off the map.
     */
    void remove();
}
