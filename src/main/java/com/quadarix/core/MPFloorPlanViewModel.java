/*
 * Builds the view model for one floor plan in its constructor, styling the polygon from the rule
 * and drawing the walls from the derived geometry.
 */
package com.quadarix.core;

/**
 * View model of a floor plan: the floor's shape, filled and outlined by the floor plan rule, with
 * the floor plan's derived geometry drawn as its walls.
 */
class MPFloorPlanViewModel extends MPViewModel
{
    /**
     * @param type The kind of view model, e.g. "floorPlan"; with the floor's id (the derived
     *             geometry's id) it makes the view model's id.
     */
    MPFloorPlanViewModel(MPGeometry floorPlanGeometry, MPDisplayRule rule, String source, String type, MPDerivedGeometry derived)
    {
        // Example: type "floorPlan" with derived id "f1" gives the id "floorPlan_f1".
        mId = type + "_" + derived.getId();
        mSource = source;
        geometry = floorPlanGeometry;

        setPolygonStyle(rule);
        propertyData.polygonShown = true;
        // Walls are drawn only when the derived geometry has one; polygonShown is set without
        // consulting the rule's polygon switch.
        propertyData.wallVisible = derived.geometry != null;
        propertyData.wallGeometry = derived.geometry;
        propertyData.wallColor = rule.getWallColor();
        propertyData.wallHeight = rule.getWallHeight().floatValue();
        // Floor plans lie under everything else.
        propertyData.sortKey = -Double.MAX_VALUE;
    }
}
