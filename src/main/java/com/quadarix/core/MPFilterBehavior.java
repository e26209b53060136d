/*
 * Holds the options a filter call is made with. Each setter returns this object, so the calls can
 * be chained. Apart from the three switches, the defaults are a 500 ms animation, zoom-to-fit
 * turned on and no zoom cap.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * How a filter is applied: whether the camera moves to fit the filtered locations, whether the info
 * window of a single result shows, and whether the floor may change.
 */
public class MPFilterBehavior
{
    /**
     * All three switches start off, so each must be turned on explicitly; this differs from
     * MPHighlightBehavior, where moveCamera starts on.
     */
    private boolean moveCamera = false;
    private boolean showInfoWindow = false;
    private boolean allowFloorChange = false;
    private int animationDuration = 500;
    /**
     * This starts on, so a camera move fits the locations unless it is turned off.
     */
    private boolean zoomToFit = true;
    /**
     * This is null until it is set; setMaxZoom(null) clears a cap that was set earlier.
     */
    @Nullable private Double maxZoom;

    public boolean getMoveCamera() {
        return moveCamera;
    }

    public MPFilterBehavior setMoveCamera(boolean moveCamera) {
        this.moveCamera = moveCamera;
        return this;
    }

    public boolean getShowInfoWindow() {
        return showInfoWindow;
    }

    public MPFilterBehavior setShowInfoWindow(boolean showInfoWindow) {
        this.showInfoWindow = showInfoWindow;
        return this;
    }

    public boolean getAllowFloorChange() {
        return allowFloorChange;
    }

    public MPFilterBehavior setAllowFloorChange(boolean allowFloorChange) {
        this.allowFloorChange = allowFloorChange;
        return this;
    }

    /**
     * @return the camera animation in milliseconds; 0 moves the camera without animation
     */
    public int getAnimationDuration() {
        return animationDuration;
    }

    /**
     * The value is stored as given, with no check on its range.
     */
    public MPFilterBehavior setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    public boolean getZoomToFit() {
        return zoomToFit;
    }

    public MPFilterBehavior setZoomToFit(boolean zoomToFit) {
        this.zoomToFit = zoomToFit;
        return this;
    }

    /**
     * @return the highest zoom the camera moves to, or null for no limit
     */
    @Nullable
    public Double getMaxZoom() {
        return maxZoom;
    }

    public MPFilterBehavior setMaxZoom(@Nullable Double maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }
}
