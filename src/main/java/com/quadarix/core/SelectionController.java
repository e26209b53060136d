/*
 * Keeps the map's current building, floor, venue and selected location in MapState and keeps
 * FloorSelection in step with them. Building selection goes through selectFloor whenever the
 * building or floor changes, so floor listeners hear about building changes too. Location
 * selection sets the building and floor directly, then moves the camera and notifies listeners.
 * The automatic selection modes decide whether camera-driven finds and missing floors change the
 * selection.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.List;

/**
 * Selects locations, buildings and floors of one MapControl, and keeps its floor selector in step.
 */
final class SelectionController
{
    private final MapControlSource source;
    private final MapControlCallbacks callbacks;
    private final SelectionCallbacks selectionCallbacks;
    private final FloorSelection floorSelection;
    /**
     * Never null: the constructor turns a null mode into AUTOMATIC.
     */
    @NonNull private MPSelectionMode buildingSelectionMode;
    @NonNull private MPSelectionMode floorSelectionMode;

    /**
     * Told of the venue found at the camera target; it becomes the current venue.
     */
    OnVenueFoundAtCameraTargetListener venueFoundListener = venue -> {
        // A null venue is ignored, so the previously current venue stays current.
        if (venue != null) {
            getMapState().selectVenue(venue);
        }
    };

    /**
     * @param buildingMode      null selects buildings automatically
     * @param floorMode         null selects floors automatically
     * @param initialFloorIndex the floor shown first; null for floor 0
     */
    SelectionController(MapControlSource source, MapControlCallbacks callbacks, SelectionCallbacks selectionCallbacks,
                        @Nullable MPSelectionMode buildingMode, @Nullable MPSelectionMode floorMode,
                        @Nullable Integer initialFloorIndex)
    {
        this.source = source;
        this.callbacks = callbacks;
        this.selectionCallbacks = selectionCallbacks;
        // Both modes are set before FloorSelection is built, because FloorSelection is given this
        // controller.
        this.buildingSelectionMode = buildingMode != null ? buildingMode : MPSelectionMode.AUTOMATIC;
        this.floorSelectionMode = floorMode != null ? floorMode : MPSelectionMode.AUTOMATIC;
        this.floorSelection = new FloorSelection(this);

        // The same index is written to MapState and FloorSelection, so the two agree before any
        // select call is made.
        int floorIndex = initialFloorIndex != null ? initialFloorIndex : 0;
        getMapState().setCurrentFloorIndex(floorIndex);
        floorSelection.floorIndex = floorIndex;
    }

    private MapState getMapState() {
        return source.getMapState();
    }

    FloorSelection getFloorSelection() {
        return floorSelection;
    }

    @NonNull
    MPSelectionMode getBuildingSelectionMode() {
        return buildingSelectionMode;
    }

    void setBuildingSelectionMode(@NonNull MPSelectionMode mode) {
        this.buildingSelectionMode = mode;
    }

    @NonNull
    MPSelectionMode getFloorSelectionMode() {
        return floorSelectionMode;
    }

    void setFloorSelectionMode(@NonNull MPSelectionMode mode) {
        this.floorSelectionMode = mode;
    }

    /**
     * Makes the building current. When it lacks the current floor, its lowest floor is selected
     * (in automatic floor selection mode). A new building is told as a change of floor is.
     */
    void selectBuilding(@Nullable MPBuilding building)
    {
        MapState state = getMapState();
        // Compared by reference, so an equal but different building object counts as a change.
        boolean changed = building != state.getCurrentBuilding();
        state.setCurrentBuilding(building);

        int floorIndex = state.getCurrentFloorIndex();
        // Only in automatic floor mode. If the building lacks the current floor, the first floor
        // listed by floorsOf is used, for example current floor 3 in a building with floors 0 and
        // 1 gives 0. A building with no floors keeps the index.
        if (building != null && floorSelectionMode == MPSelectionMode.AUTOMATIC && !building.hasFloorIndex(floorIndex)) {
            List<MPFloor> floors = FloorSelection.floorsOf(building);
            if (floors != null && !floors.isEmpty()) {
                floorIndex = floors.get(0).getFloorIndex();
            }
        }

        // The building is already stored, so selectFloor reports it with the floor. When neither
        // changed, the selector is only refreshed and the map redrawn, and no listener is told.
        if (changed || floorIndex != state.getCurrentFloorIndex()) {
            selectFloor(floorIndex);
        } else {
            floorSelection.update(building, floorIndex);
            callbacks.onMapUpdated(true);
        }
    }

    /**
     * Makes the floor current, tells the floor selector and the floor listeners, and redraws.
     */
    void selectFloor(int floorIndex)
    {
        MapState state = getMapState();
        // State is updated first, so the selector and the listener both read the new floor.
        state.setCurrentFloorIndex(floorIndex);
        floorSelection.update(state.getCurrentBuilding(), floorIndex);

        OnFloorSelectedListener listener = selectionCallbacks.getFloorSelectedListener();
        if (listener != null) {
            listener.onFloorSelected(state.getCurrentBuilding(), floorIndex);
        }
        callbacks.onMapUpdated(true);
    }

    /**
     * The building found at the camera target becomes current in automatic building selection mode.
     */
    void onBuildingFound(@Nullable MPBuilding building)
    {
        // Ignored in manual building mode and when the building is already current, so repeated
        // camera reports do not reselect it.
        if (building != null && buildingSelectionMode == MPSelectionMode.AUTOMATIC
                && building != getMapState().getCurrentBuilding()) {
            selectBuilding(building);
        }
    }

    /**
     * Selects the location as the behavior says: its building and floor become current, the camera
     * moves to it and its info window shows. A null location (an unknown id) is ignored.
     */
    void selectLocation(@Nullable MPLocation location, @Nullable MPSelectionBehavior behavior)
    {
        if (location == null) {
            return;
        }
        // A missing behavior uses MPSelectionBehavior's defaults.
        if (behavior == null) {
            behavior = new MPSelectionBehavior();
        }

        MapState state = getMapState();
        state.setSelectedLocation(location, behavior.getShowInfoWindow());

        if (behavior.getAllowFloorChange()) {
            // Looks for the building holding the location's point that also has the location's
            // floor. Without a point, the building is left as it is.
            MPBuilding building = findBuilding(location.getPoint() != null ? location.getPoint().getLatLng() : null,
                    location.getFloorIndex());
            if (building != null && building != state.getCurrentBuilding()) {
                // Set directly rather than through selectBuilding, so the location's floor is used
                // instead of an automatically chosen one.
                state.setCurrentBuilding(building);
            }
            // Only a real floor change goes through selectFloor and its listener. Otherwise the
            // selector is refreshed to match the new building.
            if (location.getFloorIndex() != state.getCurrentFloorIndex()) {
                selectFloor(location.getFloorIndex());
            } else {
                floorSelection.update(state.getCurrentBuilding(), state.getCurrentFloorIndex());
            }
        }

        if (behavior.getMoveCamera()) {
            MPIMapProvider provider = state.getMapProviderHolder().getMapProvider();
            if (provider != null) {
                // A zero or negative duration moves the camera without animation.
                boolean animate = behavior.getAnimationDuration() > 0;
                // Points, and areas when zoom-to-fit is off, are centered on their position. Other
                // areas are fitted to their bounds.
                if (location.isPoint() || !behavior.getZoomToFit()) {
                    // 0 is passed when no max zoom is given.
                    float zoom = behavior.getMaxZoom() != null ? behavior.getMaxZoom().floatValue() : 0;
                    CameraAnimator.animateToPosition(provider, provider.getCameraOperator().getCameraPosition(),
                            location.getPosition(), animate, zoom, behavior.getAnimationDuration(), null);
                } else {
                    CameraAnimator.animateToBounds(provider, location.getBounds(), animate, 0, behavior.getMaxZoom());
                }
            }
        }

        // Listeners are told after the state and camera updates, so they see the new selection.
        OnLocationSelectedListener listener = selectionCallbacks.getLocationSelectedListener();
        if (listener != null) {
            listener.onLocationSelected(location);
        }
        selectionCallbacks.onSelectionChanged();
    }

    /**
     * Clears the selection and hides the info window; the selected listener is told with null.
     */
    void deselectLocation()
    {
        MapState state = getMapState();
        // Does nothing when nothing is selected, so listeners are not told of a null selection
        // twice.
        if (state.getSelectedLocation() == null) {
            return;
        }
        state.setSelectedLocation(null, false);

        MPIMapProvider provider = state.getMapProviderHolder().getMapProvider();
        if (provider != null) {
            provider.deselectLocation();
        }

        OnLocationSelectedListener listener = selectionCallbacks.getLocationSelectedListener();
        if (listener != null) {
            listener.onLocationSelected(null);
        }
        selectionCallbacks.onSelectionChanged();
    }

    /**
     * @param floorIndex the floor the building must have, or Integer.MAX_VALUE for any
     * @return the first building whose bounds hold the point, or null
     */
    @Nullable
    static MPBuilding findBuilding(@Nullable MPLatLng point, int floorIndex)
    {
        MPBuildingCollection buildings = QuadaRix.getBuildings();
        if (point == null || buildings == null) {
            return null;
        }
        // A bounds of zero size at the point finds the buildings that contain it. The collection's
        // order decides which match is returned first.
        for (MPBuilding building : buildings.getBuildingsInBounds(new MPLatLngBounds(point, point))) {
            // Integer.MAX_VALUE skips the floor check, so any building containing the point
            // matches.
            if (floorIndex == Integer.MAX_VALUE || building.hasFloorIndex(floorIndex)) {
                return building;
            }
        }
        return null;
    }

    /**
     * @return the first venue whose bounds hold the point, or null
     */
    @Nullable
    static MPVenue findVenue(@Nullable MPLatLng point)
    {
        MPVenueCollection venues = QuadaRix.getVenues();
        if (point == null || venues == null) {
            return null;
        }
        // The loop returns on its first element, so it only yields the first venue containing the
        // point, or null when there is none.
        for (MPVenue venue : venues.getVenuesInBounds(new MPLatLngBounds(point, point))) {
            return venue;
        }
        return null;
    }
}
