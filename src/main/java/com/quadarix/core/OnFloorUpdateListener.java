/*
 * One-method callback; the building argument is nullable, while floorIndex is a plain int.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Told when the current floor changes, with the current building and the new floor index.
 */
public interface OnFloorUpdateListener
{
    void onFloorUpdate(@Nullable MPBuilding building, int floorIndex);
}
