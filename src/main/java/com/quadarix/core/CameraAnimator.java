/*
 * Two static helpers that drive an MPICameraOperator from a map provider. animateToPosition builds
 * a camera position from the target, the requested or current zoom, and the current bearing and
 * tilt, then moves or animates to it. animateToBounds fits bounds with padding and applies an
 * optional zoom cap through limitZoom. Without animation the cap is applied right after the move;
 * with animation it is applied only in the listener's onFinish. Both return at once when the
 * provider or the target or bounds is null.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPICameraOperator;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * Moves a map provider's camera to a point or to bounds.
 */
final class CameraAnimator
{
    private CameraAnimator() {}

    /**
     * Centers the camera on the target, keeping the current bearing and tilt.
     *
     * @param zoom     the zoom to move to; 0 or less keeps the current zoom
     * @param duration the animation in milliseconds; 0 or less uses the provider's default
     */
    static void animateToPosition(@Nullable MPIMapProvider provider, MPCameraPosition current, MPPoint target,
                                  boolean animate, float zoom, int duration, @Nullable MPCameraEventListener callback)
    {
        // current is not checked and is read below, so callers must pass a non-null position.
        if (provider == null || target == null) {
            return;
        }

        // Example: with zoom 0 and a current zoom of 17.5 the camera stays at 17.5, while zoom 20
        // moves it to 20.
        MPCameraPosition position = new MPCameraPosition.Builder()
                .setTarget(target.getLatLng())
                .setZoom(zoom > 0 ? zoom : current.getZoom())
                .setBearing(current.getBearing())
                .setTilt(current.getTilt())
                .build();

        MPICameraOperator operator = provider.getCameraOperator();
        // Three cases: an instant move ignores duration and callback; a positive duration is
        // passed to the operator; otherwise the operator's own default duration is used.
        if (!animate) {
            operator.moveCamera(position);
        } else if (duration > 0) {
            operator.animateCamera(position, duration, callback);
        } else {
            operator.animateCamera(position, callback);
        }
    }

    /**
     * Fits the bounds into the view. When the fit ends above zoomLimit, the camera is zoomed out to it.
     *
     * @param padding   in pixels
     * @param zoomLimit the highest zoom of the fit, or null for none
     */
    static void animateToBounds(@Nullable MPIMapProvider provider, MPLatLngBounds bounds, boolean animate,
                                int padding, @Nullable Double zoomLimit)
    {
        if (provider == null || bounds == null) {
            return;
        }

        MPICameraOperator operator = provider.getCameraOperator();
        if (!animate) {
            operator.moveCamera(bounds, padding);
            // With no animation the cap is checked immediately after the fit.
            limitZoom(operator, zoomLimit);
            return;
        }

        operator.animateCamera(bounds, padding, new MPCameraEventListener() {
            @Override
            public void onCameraEvent(MPCameraEvent event) {
            }

            @Override
            public void onFinish() {
                // The cap is applied once the animated fit ends, so the user sees the fit first
                // and then a jump down to the limit.
                limitZoom(operator, zoomLimit);
            }
        });
    }

    private static void limitZoom(MPICameraOperator operator, @Nullable Double zoomLimit)
    {
        if (zoomLimit == null) {
            return;
        }
        // Example: if the fit ends at zoom 21 with a limit of 19, the camera is moved to the same
        // target at zoom 19. A fit ending at 18 is left as it is, and a null limit does nothing.
        MPCameraPosition position = operator.getCameraPosition();
        if (position.getZoom() > zoomLimit) {
            MPLatLng target = position.getTarget();
            operator.moveCamera(target, zoomLimit.floatValue());
        }
    }
}
