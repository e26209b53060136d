/*
 * Shares the current map provider between threads through a volatile field, and reads the camera
 * zoom from it.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.models.MPIMapProvider;

/**
 * Holds the map provider attached to a MapControl; none before it is attached and after onDestroy.
 */
final class MapProviderHolder
{
    @Nullable private volatile MPIMapProvider mapProvider;

    @Nullable
    MPIMapProvider getMapProvider() {
        return mapProvider;
    }

    void setMapProvider(@Nullable MPIMapProvider mapProvider) {
        this.mapProvider = mapProvider;
    }

    /**
     * @return the camera's zoom, or 0 without a provider
     */
    double getZoom() {
        // Read into a local once, so that another thread clearing the field between the null check
        // and the call cannot cause a NullPointerException.
        MPIMapProvider provider = mapProvider;
        if (provider == null) {
            return 0;
        }
        return provider.getCameraOperator().getCameraPosition().getZoom();
    }
}
