/*
 * Read-only access for controllers to a MapControl's locations, floor selector, padding controller
 * and map state.
 */
package com.quadarix.core;

import java.util.List;

/**
 * What a MapControl's controllers read from it.
 */
interface MapControlSource
{
    List<MPLocation> getLocations();

    MPFloorSelectorInterface getFloorSelector();

    MapPaddingController getPaddingController();

    MapState getMapState();
}
