/*
 * Implemented by callers that react as the building under the camera target changes; the single
 * argument is nullable.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Told when another building (or none) is found at the camera target.
 */
public interface OnBuildingFoundAtCameraTargetListener
{
    void onBuildingFoundAtCameraTarget(@Nullable MPBuilding building);
}
