package com.quadarix.core;

/**
 * Distance matrix service of a map provider, reached through {@link com.quadarix.core.models.MPIMapProvider#getDistanceMatrixService()}.
 */
public interface MPDistanceMatrixServiceInterface
{
}
