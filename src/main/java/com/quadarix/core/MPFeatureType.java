package com.quadarix.core;

/**
 * Map features that a map provider can be asked to hide.
 */
public enum MPFeatureType
{
    MODEL_2D,
    MODEL_3D,
    EXTRUSION_3D,
    WALLS_3D
}
