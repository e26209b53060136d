/*
 * Both move and animate take a full position, a point (optionally with a zoom) or bounds with
 * padding. Only animate overloads accept a duration and a listener that is told how the animation
 * ended.
 */
package com.quadarix.core.models;

import com.quadarix.core.MPIProjection;

/**
 * Moves and animates the camera of a map provider and reports its state.
 * A listener passed to an animation is told {@link MPCameraEventListener#onFinish()} or {@link MPCameraEventListener#onCancel()}.
 */
public interface MPICameraOperator
{
    void animateCamera(MPCameraPosition cameraPosition);

    void animateCamera(MPCameraPosition cameraPosition, MPCameraEventListener cameraEventListener);

    void animateCamera(MPCameraPosition cameraPosition, int duration, MPCameraEventListener cameraEventListener);

    void animateCamera(MPLatLng latLng);

    void animateCamera(MPLatLng latLng, MPCameraEventListener cameraEventListener);

    void animateCamera(MPLatLng latLng, int duration, MPCameraEventListener cameraEventListener);

    void animateCamera(MPLatLng latLng, float zoom);

    void animateCamera(MPLatLngBounds mpLatLngBounds, int padding);

    void animateCamera(MPLatLngBounds mpLatLngBounds, int padding, MPCameraEventListener cameraEventListener);

    void animateCamera(MPLatLngBounds mpLatLngBounds, int duration, int padding, MPCameraEventListener cameraEventListener);

    /**
     * Reports the camera as an MPCameraPosition, the same type the move and animate calls take.
     */
    MPCameraPosition getCameraPosition();

    /**
     * @return the map view height in dp
     */
    int getMapViewHeight();

    /**
     * @return the map view width in dp
     */
    int getMapViewWidth();

    /**
     * @return the projection at the current camera
     */
    MPIProjection getProjection();

    void moveCamera(MPCameraPosition cameraPosition);

    void moveCamera(MPLatLng latLng);

    void moveCamera(MPLatLng latLng, float zoom);

    void moveCamera(MPLatLngBounds mpLatLngBounds, int padding);

    /**
     * The only overload that takes an explicit width and height besides padding.
     */
    void moveCamera(MPLatLngBounds mpLatLngBounds, int width, int height, int padding);
}
