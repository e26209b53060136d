/*
 * Holds the options a highlight call is made with, through chained setters that each return this
 * object.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * How a highlight is applied: whether the camera moves to fit the highlighted locations.
 */
public class MPHighlightBehavior
{
    /**
     * This starts on, unlike in MPFilterBehavior, where moving the camera starts off.
     */
    private boolean moveCamera = true;
    private int animationDuration = 500;
    private boolean zoomToFit = true;
    /**
     * Null means no cap, and setMaxZoom(null) clears an earlier one.
     */
    @Nullable private Double maxZoom;

    public boolean getMoveCamera() {
        return moveCamera;
    }

    public MPHighlightBehavior setMoveCamera(boolean moveCamera) {
        this.moveCamera = moveCamera;
        return this;
    }

    /**
     * @return the camera animation in milliseconds; 0 moves the camera without animation
     */
    public int getAnimationDuration() {
        return animationDuration;
    }

    public MPHighlightBehavior setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    public boolean getZoomToFit() {
        return zoomToFit;
    }

    public MPHighlightBehavior setZoomToFit(boolean zoomToFit) {
        this.zoomToFit = zoomToFit;
        return this;
    }

    @Nullable
    public Double getMaxZoom() {
        return maxZoom;
    }

    public MPHighlightBehavior setMaxZoom(@Nullable Double maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }
}
