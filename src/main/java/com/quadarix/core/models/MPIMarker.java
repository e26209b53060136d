package com.quadarix.core.models;

/**
 * A marker on the map of a map provider.
 */
public interface MPIMarker
{
    /**
     * @return the id of the location the marker stands for, or null when it stands for none
     */
    String getId();
}
