package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.models.MPITileOverlay;

/**
 * Manages the tile layer of a MapControl's map; told on every map change.
 */
final class LayerManager
{
    private final MapControlSource source;
    private final MPIMapConfig config;
    @Nullable private MPITileOverlay tileOverlay;
    private boolean destroyed;

    LayerManager(MapControlSource source, MPIMapConfig config)
    {
        this.source = source;
        this.config = config;
    }

    /**
     * Brings the tile layer in line with the current venue, floor and map style.
     */
    void update()
    {
        if (destroyed) {
            return;
        }
        // TODO: MapControl — add the tile overlay of the current venue, floor and map style once the
        // venue data names a tile source
    }

    void destroy()
    {
        destroyed = true;
        tileOverlay = null;
    }
}
