package com.quadarix.core;

import androidx.annotation.NonNull;

/**
 * Told by a floor selector when the user chooses a floor on it.
 */
public interface FloorSelectionListener
{
    void onFloorSelectionChanged(@NonNull MPFloor newFloor);
}
