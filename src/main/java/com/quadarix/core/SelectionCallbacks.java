/*
 * Lets the selection controller reach the map control's listeners and report changes without
 * holding the map control itself.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEventListener;

/**
 * Calls from a MapControl's controllers into its listener registry.
 */
interface SelectionCallbacks
{
    OnFloorSelectedListener getFloorSelectedListener();

    OnLocationSelectedListener getLocationSelectedListener();

    void onSelectionChanged();

    void onError(MIError error);

    void addCameraEventListener(MPCameraEventListener listener);

    void setOnWillUpdateLocationsOnMap(OnWillUpdateLocationsOnMap listener);
}
