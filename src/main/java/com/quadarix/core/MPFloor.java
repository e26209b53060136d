/*
 * Holds a floor's id, index, name and outline as filled from the config data; the getters return
 * these fields unchanged.
 */
package com.quadarix.core;

/**
 * A floor of a building, with its outline.
 */
public class MPFloor {
    String id;
    int floorIndex;
    String name;
    MPGeometry geometry;

    public String getFloorId() {
        return id;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public String getName() {
        return name;
    }

    /**
     * The geometry the floor plan of this floor is drawn in: the floor's outline. The floor
     * belongs to one building, and so to one venue; the venue id only names which.
     */
    public MPGeometry getFloorPlanGeometry(String venueId) {
        // The venue id is ignored, so every venue id gives the same geometry.
        return geometry;
    }
}
