/*
 * A read-only index from id to derived geometry, built once from a list; lookups of an unknown id
 * give false or null.
 */
package com.quadarix.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Derived geometries of one type, by the id of the location or floor they belong to.
 */
class DerivedGeometryStore {
    private final Map<String, MPDerivedGeometry> byId = new HashMap<>();

    DerivedGeometryStore(List<MPDerivedGeometry> geometries) {
        for (final MPDerivedGeometry geometry : geometries) {
            // When two geometries share an id, the later one in the list replaces the earlier one.
            byId.put(geometry.id, geometry);
        }
    }

    boolean has(String id) {
        return byId.containsKey(id);
    }

    MPDerivedGeometry get(String id) {
        return byId.get(id);
    }
}
