/*
 * Holds map renderer options assembled by the nested Builder. The builder starts with overlap
 * allowed, clustering on, and labels, icons, polygons and badges off. Each setter replaces one
 * value and returns the builder for chaining, and build copies every field into a new config.
 * Projection, selection display rule, wall opacity and extrusion opacity stay null unless set.
 * Only some fields have getters; the rest can be reached only within the package.
 */
package com.quadarix.core;

/**
 * The customizable configuration parameters for {@link MPMapRenderer}
 */
public class MPMapRendererConfig
{
    /**
     * Package-private, so code in the same package reads these directly; the Boolean and Double
     * fields may hold null.
     */
    MPCollisionHandling collisionHandling;
    MPIProjection projection;
    Boolean          clusteringEnabled;
    MPDisplayRule    selectionDisplayRule;
    Double           wallOpacity;
    Double           extrusionOpacity;
    Boolean          labelsEnabled;
    Boolean          iconsEnabled;
    Boolean          polygonsEnabled;
    Boolean          badgesEnabled;

    /**
     * Cannot be constructed outside the package; build below uses it.
     */
    MPMapRendererConfig() {}

    public MPCollisionHandling getCollisionHandling() {
        return collisionHandling;
    }

    public Double getExtrusionOpacity() {
        return extrusionOpacity;
    }

    public MPIProjection getProjection() {
        return projection;
    }

    public MPDisplayRule getSelectionDisplayRule() {
        return selectionDisplayRule;
    }

    public Double getWallOpacity() {
        return wallOpacity;
    }

    /**
     * Unboxes the stored Boolean; a config made by the builder never holds null here, because that
     * setter takes a primitive and the default is true.
     */
    public boolean isClusteringEnabled() {
        return clusteringEnabled;
    }

    static class Builder
    {
        private MPCollisionHandling collisionHandling;
        private MPIProjection projection;
        private MPDisplayRule           selectionDisplayRule;
        private Double                  wallOpacity;
        private Double                  extrusionOpacity;
        private Boolean                 labelsEnabled;
        private Boolean                 iconsEnabled;
        private Boolean                 polygonsEnabled;
        private Boolean                 badgesEnabled;
        private Boolean                 clusteringEnabled;

        /**
         * Projection, selection rule and both opacities are not set here and start null.
         */
        Builder()
        {
            this.collisionHandling = MPCollisionHandling.ALLOW_OVERLAP;
            this.clusteringEnabled = true;
            this.labelsEnabled = false;
            this.iconsEnabled = false;
            this.polygonsEnabled = false;
            this.badgesEnabled = false;
        }

        public Builder setCollisionHandling(MPCollisionHandling collisionHandling)
        {
            this.collisionHandling = collisionHandling;
            return this;
        }

        public Builder setWallOpacity(Double wallOpacity)
        {
            this.wallOpacity = wallOpacity;
            return this;
        }

        /**
         * Takes a boxed value, so a null passed here is copied into the config unchanged.
         */
        public Builder setLabelsEnabled(Boolean isLabelsEnabled)
        {
            labelsEnabled = isLabelsEnabled;
            return this;
        }

        public Builder setBadgesEnabled(Boolean isBadgesEnabled)
        {
            badgesEnabled = isBadgesEnabled;
            return this;
        }

        /**
         * Takes a primitive, which keeps clusteringEnabled non-null for isClusteringEnabled.
         */
        public Builder setClusteringEnabled(boolean isClusteringEnabled)
        {
            clusteringEnabled = isClusteringEnabled;
            return this;
        }

        public Builder setPolygonsEnabled(Boolean isPolygonsEnabled)
        {
            polygonsEnabled = isPolygonsEnabled;
            return this;
        }

        public Builder setProjection(MPIProjection projection)
        {
            this.projection = projection;
            return this;
        }

        public Builder setSelectionDisplayRule(MPDisplayRule selectionDisplayRule)
        {
            this.selectionDisplayRule = selectionDisplayRule;
            return this;
        }

        public Builder setExtrusionOpacity(Double extrusionOpacity)
        {
            this.extrusionOpacity = extrusionOpacity;
            return this;
        }

        public Builder setIconsEnabled(Boolean iconsEnabled)
        {
            this.iconsEnabled = iconsEnabled;
            return this;
        }

        /**
         * Copies each field into a fresh config; later setter calls on the builder do not change
         * configs already built.
         */
        public MPMapRendererConfig build()
        {
            MPMapRendererConfig config = new MPMapRendererConfig();
            config.collisionHandling = this.collisionHandling;
            config.projection = this.projection;
            config.clusteringEnabled = this.clusteringEnabled;
            config.selectionDisplayRule = this.selectionDisplayRule;
            config.wallOpacity = this.wallOpacity;
            config.extrusionOpacity = this.extrusionOpacity;
            config.iconsEnabled = this.iconsEnabled;
            config.labelsEnabled = this.labelsEnabled;
            config.polygonsEnabled = this.polygonsEnabled;
            config.badgesEnabled = this.badgesEnabled;

            return config;
        }
    }
}
