/*
 * Immutable camera state, built through the Builder. Unset Builder fields give a null target and 0
 * for zoom, bearing and tilt. Values are stored as given, with no range checks.
 */
package com.quadarix.core.models;

/**
 * Position of the map camera: target, zoom, bearing and tilt.
 */
public class MPCameraPosition
{
    private final MPLatLng target;
    private final float zoom;
    private final float bearing;
    private final float tilt;

    /**
     * Package-private, so code outside this package builds positions through Builder.
     */
    MPCameraPosition(MPLatLng target, float zoom, float bearing, float tilt)
    {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
        this.tilt = tilt;
    }

    public MPLatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public float getBearing() {
        return bearing;
    }

    public float getTilt() {
        return tilt;
    }

    /**
     * Mutable and reusable: build() may be called again after a setter, and each call makes a new
     * position.
     */
    public static class Builder
    {
        private MPLatLng target;
        private float zoom;
        private float bearing;
        private float tilt;

        public Builder() {}

        public Builder setTarget(MPLatLng target)
        {
            this.target = target;
            return this;
        }

        public Builder setZoom(float zoom)
        {
            this.zoom = zoom;
            return this;
        }

        public Builder setBearing(float bearing)
        {
            this.bearing = bearing;
            return this;
        }

        public Builder setTilt(float tilt)
        {
            this.tilt = tilt;
            return this;
        }

        public MPCameraPosition build()
        {
            return new MPCameraPosition(target, zoom, bearing, tilt);
        }
    }
}
