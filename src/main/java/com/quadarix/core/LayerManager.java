package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPITileOverlay;
import com.quadarix.core.models.MPMapStyle;
import com.quadarix.core.models.MPTileOverlayOptions;

import java.util.Objects;

/**
 * Manages the tile layer of a MapControl's map; told on every map change.
 */
final class LayerManager
{
    private final MapControlSource source;
    @Nullable private MPITileOverlay tileOverlay;
    @Nullable private String tileUrl;
    private boolean destroyed;

    LayerManager(MapControlSource source, MPIMapConfig config)
    {
        this.source = source;
    }

    /**
     * Brings the tile layer in line with the current venue, floor and map style: the venue's tiles
     * of the floor in the style (the venue's first style until one is set) replace the layer shown.
     */
    void update()
    {
        if (destroyed) {
            return;
        }
        MapState state = source.getMapState();
        MPIMapProvider provider = state.getMapProviderHolder().getMapProvider();
        MapProviderSession session = state.getMapProviderSession();
        MPVenue venue = state.getCurrentVenue();
        if (provider == null || session == null) {
            return;
        }
        if (venue != null && session.getMapStyle() == null && !venue.getMapStyles().isEmpty()) {
            session.setMapStyle(venue.getMapStyles().get(0));
        }
        MPMapStyle style = session.getMapStyle();
        String url = venue != null && venue.getTilesUrl() != null && style != null
                ? venue.getTilesUrl().replace("{style}", style.getFolder()).replace("{floor}", String.valueOf(state.getCurrentFloorIndex()))
                : null;
        if (Objects.equals(url, tileUrl)) {
            return;
        }
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
        tileUrl = url;
        if (url != null) {
            tileOverlay = provider.addTileOverlay(new MPTileOverlayOptions()
                    .setTileUrlTemplate(url)
                    .setFadeIn(session.isTileFadeInEnabled()));
        }
    }

    /**
     * The map is cleared by its owner; the layer is only forgotten.
     */
    void destroy() {
        destroyed = true;
    }
}
