/*
 * Lets controllers select and deselect locations, by object or by id, and reach the floor
 * selection and the venue listener without depending on MapControl itself.
 */
package com.quadarix.core;

/**
 * Selection actions of a MapControl, for its controllers.
 */
interface MapActions
{
    void deselectLocation();

    FloorSelection getFloorSelection();

    OnVenueFoundAtCameraTargetListener getVenueFoundListener();

    /**
     * Deselects the current location, then selects the given one.
     */
    void selectLocation(MPLocation location, MPSelectionBehavior behavior);

    void selectLocation(String locationId, MPSelectionBehavior behavior);
}
