package com.quadarix.core;

/**
 * Directions service of a map provider, reached through {@link com.quadarix.core.models.MPIMapProvider#getDirectionsService()}.
 */
public interface MPDirectionsServiceExternalInterface
{
}
