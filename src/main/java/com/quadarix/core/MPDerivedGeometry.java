/*
 * Plain holder of one derived geometry with its type string and the id it belongs to; only the id
 * has a getter.
 */
package com.quadarix.core;

/**
 * Geometry the services derive from a location ("wall", "extrusion") or a floor ("floorplan");
 * id is that location's or floor's id.
 */
public class MPDerivedGeometry {
    String id;
    String type;
    MPGeometry geometry;

    public String getId() {
        return id;
    }
}
