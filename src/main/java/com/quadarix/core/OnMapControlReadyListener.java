package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Receives the result of {@link MapControl#create(MPIMapConfig, OnMapControlReadyListener)}.
 */
public interface OnMapControlReadyListener
{
    /**
     * @param mapControl the MapControl, or null when it could not be made
     * @param error      null on success
     */
    void onMapControlReady(@Nullable MapControl mapControl, @Nullable MIError error);
}
