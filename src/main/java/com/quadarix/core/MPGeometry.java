package com.quadarix.core;

/**
 * Base of the geometries: a point or a polygon.
 */
public abstract class MPGeometry {
    /**
     * The area in square metres; 0 for a point.
     */
    public abstract double getArea();
}
