/*
 * One-method callback carrying the building, which may be null, and the selected floor's index.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Told when a floor has been selected on the map.
 */
interface OnFloorSelectedListener
{
    void onFloorSelected(@Nullable MPBuilding building, int floorIndex);
}
