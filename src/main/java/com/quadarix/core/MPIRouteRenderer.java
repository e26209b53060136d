package com.quadarix.core;

/**
 * Draws routes on the map of a map provider.
 */
public interface MPIRouteRenderer
{
}
