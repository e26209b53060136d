/*
 * Builds a view model for a single polygon drawn from a display rule and a floor. It takes the
 * polygon style, the visibility at the given zoom and a sort key from the geometry's area, and
 * sets no marker.
 */
package com.quadarix.core;

/**
 * View model of a shape styled by a display rule alone, such as the outline of the current
 * building: a polygon with no marker.
 */
class DisplayRuleViewModel extends MPViewModel
{
    /**
     * @param type The kind of shape, e.g. "area"; with the floor's id it makes the view model's id.
     */
    DisplayRuleViewModel(MPGeometry geometry, MPDisplayRule rule, String source, float zoom, String type, MPFloor floor)
    {
        // Example: type "area" and floor id "f1" give the id "area_f1", so there is one such view
        // model per kind and floor.
        mId = type + "_" + floor.getFloorId();
        mSource = source;
        this.geometry = geometry;

        setPolygonStyle(rule);
        propertyData.zoomVisible = rule.isShownAtZoom(zoom);
        // Two flags: zoomVisible is the rule's visibility at this zoom, and polygonShown is
        // whether the polygon itself is drawn at this zoom.
        propertyData.polygonShown = rule.isPolygonShownAtZoom(zoom);
        // Larger shapes sort lower, as location polygons do.
        propertyData.sortKey = -geometry.getArea();
    }
}
