/*
 * Holds solution-wide settings: an optional zoom cap for fitting the camera to an entity, and
 * switches for 3D walls and 3D extrusions.
 */
package com.quadarix.core;

/**
 * Settings of the solution.
 */
public class MPSolutionConfig {
    Double automatedZoomLimit;
    boolean enable3DWalls;
    boolean enable3DExtrusions;

    /**
     * The highest zoom the camera goes to when it fits an entity, or null for no limit.
     */
    public Double getAutomatedZoomLimit() {
        return automatedZoomLimit;
    }
}
