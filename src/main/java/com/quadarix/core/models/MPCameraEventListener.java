/*
 * onCameraEvent is the only method to implement; both end-of-animation hooks default to doing
 * nothing.
 */
package com.quadarix.core.models;

/**
 * Hears camera events, and the end of a camera animation it was passed to.
 */
public interface MPCameraEventListener
{
    void onCameraEvent(MPCameraEvent event);

    /**
     * The animation this listener was passed to has finished.
     */
    default void onFinish() {}

    /**
     * The animation this listener was passed to was stopped before its end.
     */
    default void onCancel() {}
}
