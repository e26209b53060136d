/*
 * A mutable set of options for selecting a location. Every setter returns this, so calls chain,
 * e.g. new MPSelectionBehavior().setMoveCamera(false).setShowInfoWindow(false). The defaults turn
 * every option on, with a 500 ms animation and no zoom cap.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * How a location is selected: whether the camera moves to it, whether its info window shows, and
 * whether the floor may change to the location's floor.
 */
public class MPSelectionBehavior
{
    private boolean moveCamera = true;
    private boolean showInfoWindow = true;
    private boolean allowFloorChange = true;
    /**
     * In milliseconds.
     */
    private int animationDuration = 500;
    private boolean zoomToFit = true;
    /**
     * A boxed Double so that null can stand for no limit.
     */
    @Nullable private Double maxZoom;

    public boolean getMoveCamera() {
        return moveCamera;
    }

    public MPSelectionBehavior setMoveCamera(boolean moveCamera) {
        this.moveCamera = moveCamera;
        return this;
    }

    public boolean getShowInfoWindow() {
        return showInfoWindow;
    }

    public MPSelectionBehavior setShowInfoWindow(boolean showInfoWindow) {
        this.showInfoWindow = showInfoWindow;
        return this;
    }

    public boolean getAllowFloorChange() {
        return allowFloorChange;
    }

    public MPSelectionBehavior setAllowFloorChange(boolean allowFloorChange) {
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
     * Stores the value as given, without a range check.
     */
    public MPSelectionBehavior setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    /**
     * @return whether an area is fitted into the view (points are centered on)
     */
    public boolean getZoomToFit() {
        return zoomToFit;
    }

    public MPSelectionBehavior setZoomToFit(boolean zoomToFit) {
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

    /**
     * Passing null removes a cap set earlier.
     */
    public MPSelectionBehavior setMaxZoom(@Nullable Double maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }
}
