/*
 * A mutable holder for a MapControl's current padding, which starts at zero on every side, and for
 * an info-window flag that starts true.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

/**
 * Keeps the viewport padding of a MapControl, and whether a clicked location shows its info window.
 */
final class MapPaddingController
{
    @NonNull private MapPadding padding = new MapPadding(0, 0, 0, 0);
    private boolean showInfoWindowOnClickedLocation = true;

    MapPaddingController(MapControl mapControl) {
    }

    @NonNull
    MapPadding getPadding() {
        return padding;
    }

    /**
     * Replaces the whole padding object; MapRenderer.applyPadding reads it when it hands the
     * padding to the provider.
     */
    void setPadding(@NonNull MapPadding padding) {
        this.padding = padding;
    }

    boolean isShowInfoWindowOnClickedLocation() {
        return showInfoWindowOnClickedLocation;
    }

    void setShowInfoWindowOnClickedLocation(boolean show) {
        this.showInfoWindowOnClickedLocation = show;
    }
}
