/*
 * Wraps the solution's building list and answers lookups by id, venue and bounds with linear
 * scans; each filter builds a new list.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The buildings of the solution.
 */
public class MPBuildingCollection {
    private final List<MPBuilding> buildings;

    MPBuildingCollection(List<MPBuilding> buildings) {
        this.buildings = buildings;
    }

    public List<MPBuilding> getBuildings() {
        // A read-only view over the list passed in, not a copy.
        return Collections.unmodifiableList(buildings);
    }

    public MPBuilding getBuilding(String buildingId) {
        for (final MPBuilding building : buildings) {
            // Buildings without an id are skipped, so a null id never matches, and the first match
            // wins.
            if (building.getBuildingId() != null && building.getBuildingId().equals(buildingId)) {
                return building;
            }
        }
        return null;
    }

    /**
     * The buildings of the venue with this id.
     */
    public List<MPBuilding> getBuildingsInVenue(String venueId) {
        final List<MPBuilding> result = new ArrayList<>();
        for (final MPBuilding building : buildings) {
            // A building without a venue id is never included.
            if (building.getVenueId() != null && building.getVenueId().equals(venueId)) {
                result.add(building);
            }
        }
        return result;
    }

    /**
     * The buildings whose bounds meet the given bounds.
     */
    public List<MPBuilding> getBuildingsInBounds(MPLatLngBounds bounds) {
        final List<MPBuilding> result = new ArrayList<>();
        for (final MPBuilding building : buildings) {
            final MPLatLngBounds buildingBounds = building.getBounds();
            // Buildings with no bounds, such as those without geometry, are left out.
            if (buildingBounds != null && buildingBounds.intersects(bounds)) {
                result.add(building);
            }
        }
        return result;
    }
}
