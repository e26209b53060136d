/*
 * Plain data for a building, filled from the services' data. It finds floors by index and derives
 * a position and bounds from its anchor and geometry; MPBuildingCollection filters buildings on
 * these fields and bounds.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A building of a venue, with its floors. Parsed from the services' buildings.
 */
public class MPBuilding implements MPEntity {
    String id;
    /**
     * LiveDataManager matches this against MPLocation.getBuilding() when it keeps only the
     * locations of the current building.
     */
    String administrativeId;
    String venueId;
    String name;
    String[] aliases;
    MPPoint anchor;
    MPGeometry geometry;
    List<MPFloor> floors;
    /**
     * Group id in the search index, set by LocationCache.rebuildIndex.
     */
    transient int groupIndex;

    public String getBuildingId() {
        return id;
    }

    public String getAdministrativeId() {
        return administrativeId;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getName() {
        return name;
    }

    public String[] getAliases() {
        return aliases;
    }

    public List<MPFloor> getFloors() {
        // A missing list gives an empty list, so callers need no null check; otherwise this is a
        // read-only view of the building's own list.
        return floors != null ? Collections.unmodifiableList(floors) : new ArrayList<>();
    }

    /**
     * Linear search that returns the first floor with that index, or null when none matches or
     * floors is missing.
     */
    public MPFloor getFloorByIndex(int floorIndex) {
        if (floors != null) {
            for (final MPFloor floor : floors) {
                if (floor.getFloorIndex() == floorIndex) {
                    return floor;
                }
            }
        }
        return null;
    }

    public boolean hasFloorIndex(int floorIndex) {
        return getFloorByIndex(floorIndex) != null;
    }

    @Override
    public boolean isPoint() {
        return false;
    }

    /**
     * The anchor, else the centre of the bounds; no floor.
     */
    @Override
    public MPPoint getPosition() {
        return MPPoint.anchorOrCentre(anchor, getBounds());
    }

    @Override
    public MPLatLngBounds getBounds() {
        // A polygon gives its own bounds, a point gives zero-size bounds at that point, and any
        // other or missing geometry gives null.
        if (geometry instanceof MPPolygonGeometry) {
            return ((MPPolygonGeometry) geometry).getLatLngBounds();
        }
        if (geometry instanceof MPPoint) {
            return new MPLatLngBounds(((MPPoint) geometry).getLatLng(), ((MPPoint) geometry).getLatLng());
        }
        return null;
    }
}
