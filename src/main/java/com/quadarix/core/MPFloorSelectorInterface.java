package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A floor selector: shows the floors of the current building and tells which one the user chooses.
 * Apps implement it and hand it to the map config or {@link MapControl#setFloorSelector(MPFloorSelectorInterface)}.
 */
public interface MPFloorSelectorInterface
{
    /**
     * @param floors the floors of the current building, lowest first; null or empty when there is none
     */
    void setFloors(@Nullable List<MPFloor> floors);

    /**
     * Marks the floor with the given index as the selected one.
     */
    void setSelectedFloorByZIndex(int zIndex);

    /**
     * @param listener to be told when the user chooses a floor; null removes it
     */
    void setOnFloorSelectionChangedListener(@Nullable FloorSelectionListener listener);

    /**
     * Shows or hides the selector.
     */
    void show(boolean show);
}
