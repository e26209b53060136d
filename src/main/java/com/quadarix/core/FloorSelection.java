/*
 * Keeps the building, the selected floor index and a hidden flag, and pushes them to an optional
 * floor selector through refresh(). Setting a new selector detaches the old one's listener and
 * attaches a single shared forwarding listener. That listener passes chosen floors to whatever
 * FloorSelectionListener is set at the moment of the choice. A building found at the camera goes
 * straight to the SelectionController. destroy() detaches and empties the selector and drops every
 * reference, after which setFloorSelector can attach one again.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The building and floor the floor selector shows. It hands the selector the current building's
 * floors and the selected one, and passes a floor chosen on it to the FloorSelectionListener.
 */
final class FloorSelection
{
    @Nullable MPBuilding building;
    /**
     * Handed to the selector as a z-index in refresh().
     */
    int floorIndex;

    private final SelectionController controller;
    @Nullable private MPFloorSelectorInterface floorSelector;
    @Nullable private FloorSelectionListener floorSelectionListener;
    private boolean hidden;

    // Given to the selector; forwards a chosen floor to the listener set now.
    private final FloorSelectionListener selectorListener = floor -> {
        // The field is read at each call, so changing the listener takes effect without
        // registering again on the selector.
        FloorSelectionListener listener = floorSelectionListener;
        if (listener != null) {
            listener.onFloorSelectionChanged(floor);
        }
    };

    FloorSelection(SelectionController controller)
    {
        this.controller = controller;
    }

    @Nullable
    MPFloorSelectorInterface getFloorSelector() {
        return floorSelector;
    }

    /**
     * @param building the building whose floors the selector shows; null keeps the current one
     */
    void setFloorSelector(@Nullable MPFloorSelectorInterface selector, @Nullable MPBuilding building)
    {
        // Only a different old selector is detached; passing the same selector again just
        // re-registers the same listener.
        if (floorSelector != null && floorSelector != selector) {
            floorSelector.setOnFloorSelectionChangedListener(null);
        }
        floorSelector = selector;
        if (selector != null) {
            selector.setOnFloorSelectionChangedListener(selectorListener);
        }
        if (building != null) {
            this.building = building;
        }
        // Pushes the current floors, selection and visibility to the new selector at once.
        refresh();
    }

    void setFloorSelectionListener(@Nullable FloorSelectionListener listener) {
        this.floorSelectionListener = listener;
    }

    void setHidden(boolean hidden)
    {
        this.hidden = hidden;
        if (floorSelector != null) {
            // Shown only when not hidden and a building is known; with no building the selector
            // stays hidden whatever the flag says.
            floorSelector.show(!hidden && building != null);
        }
    }

    boolean isHidden() {
        return hidden;
    }

    /**
     * Sets the building and floor and tells the selector.
     */
    void update(@Nullable MPBuilding building, int floorIndex)
    {
        this.building = building;
        this.floorIndex = floorIndex;
        refresh();
    }

    /**
     * Tells the selector the floors and the selected one.
     */
    void refresh()
    {
        // The field is read once into a local, so all three calls go to the same selector.
        MPFloorSelectorInterface selector = floorSelector;
        if (selector != null) {
            selector.setFloors(floorsOf(building));
            selector.setSelectedFloorByZIndex(floorIndex);
            selector.show(!hidden && building != null);
        }
    }

    /**
     * @return the building's floors, lowest first; null without a building
     */
    @Nullable
    static List<MPFloor> floorsOf(@Nullable MPBuilding building)
    {
        if (building == null) {
            return null;
        }
        // Sorting a copy leaves the building's own list in its order. Example: floors with indices
        // 20, 0 and 10 are handed over as 0, 10, 20.
        List<MPFloor> floors = new ArrayList<>(building.getFloors());
        floors.sort(Comparator.comparingInt(MPFloor::getFloorIndex));
        return floors;
    }

    /**
     * The building found at the camera target, passed on to the selection controller.
     */
    void onBuildingFound(@Nullable MPBuilding building) {
        controller.onBuildingFound(building);
    }

    void destroy()
    {
        if (floorSelector != null) {
            floorSelector.setOnFloorSelectionChangedListener(null);
            // The selector is emptied but show() is not called, so its visibility is left as it
            // was.
            floorSelector.setFloors(null);
        }
        floorSelector = null;
        floorSelectionListener = null;
        building = null;
    }
}
