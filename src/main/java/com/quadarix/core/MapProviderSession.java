/*
 * Keeps a MapControl's tile settings: a map style, null until set, and a fade-in flag that starts
 * enabled.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPMapStyle;

/**
 * The settings a MapControl keeps for its map provider: the tile layer's style and fade-in.
 */
final class MapProviderSession
{
    @Nullable private MPMapStyle mapStyle;
    private boolean tileFadeInEnabled = true;

    MapProviderSession(String apiKey, MPIMapProvider mapProvider) {
    }

    boolean isTileFadeInEnabled() {
        return tileFadeInEnabled;
    }

    void setTileFadeInEnabled(boolean enabled) {
        this.tileFadeInEnabled = enabled;
    }

    @Nullable
    MPMapStyle getMapStyle() {
        return mapStyle;
    }

    void setMapStyle(@Nullable MPMapStyle mapStyle) {
        this.mapStyle = mapStyle;
    }

    /**
     * The session is not used afterwards.
     */
    void release() {
        // Only the style is cleared; the fade-in flag keeps its value.
        mapStyle = null;
    }
}
