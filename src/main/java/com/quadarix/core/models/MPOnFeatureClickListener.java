package com.quadarix.core.models;

/**
 * Hears clicks on a map feature (ground overlay, extrusion, 3D model).
 */
public interface MPOnFeatureClickListener
{
    /**
     * @param id the id of the location the feature belongs to
     */
    void onFeatureClicked(String id);
}
