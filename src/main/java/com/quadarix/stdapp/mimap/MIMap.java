/*
 * Abstracts the camera of a hosted map, so callers can move, animate and query the camera and
 * toggle the compass through one type. Each implementation maps these calls onto its own map.
 */
package com.quadarix.stdapp.mimap;

import com.quadarix.core.MPIProjection;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * The camera of the map a map fragment hosts.
 */
public abstract class MIMap {

    public abstract void animateCamera(MPCameraPosition cp);

    /**
     * @param durationMs the animation in milliseconds
     */
    public abstract void animateCamera(MPCameraPosition cp, int durationMs);

    /**
     * Jumps straight to the position, whereas animateCamera moves there over time.
     */
    public abstract void moveCamera(MPCameraPosition cp);

    /**
     * Fits the bounds into the view; needs a laid-out map.
     *
     * @param padding in pixels
     */
    public abstract void moveCamera(MPLatLngBounds latLngBounds, int padding);

    public abstract MPCameraPosition getCameraPosition();

    public abstract MPIProjection getProjection();

    public abstract boolean isCompassEnabled();

    public abstract void setCompassEnabled(boolean enabled);
}
