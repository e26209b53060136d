/*
 * Holds the per-map view state that a MapControl and its renderer share: the provider holder and
 * session, the viewport, the current venue, building and floor, the selection with its info-window
 * flag, the hidden feature types and the user-position setting. Callers write through the setters,
 * and the renderer reads the volatile fields from its own thread, so each single value it reads is
 * the latest one written. Once release has run, the state stays destroyed, because nothing here
 * sets the flag back.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.models.MPIMapProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one MapControl's map: its provider, the current venue, building and floor, the
 * selected location and the map's look settings. Read by the renderer from a background thread.
 */
final class MapState
{
    @NonNull private final MapControl mapControl;
    @NonNull private final MapProviderHolder mapProviderHolder = new MapProviderHolder();
    @NonNull private final Viewport viewport = new Viewport();
    @Nullable private volatile MapProviderSession mapProviderSession;

    private volatile boolean destroyed;
    @Nullable private volatile MPVenue currentVenue;
    @Nullable private volatile MPBuilding currentBuilding;
    /**
     * Starts at 0 before any floor is set, and getFloorIndex returns this same value.
     */
    private volatile int currentFloorIndex;
    @Nullable private volatile MPLocation selectedLocation;
    private volatile boolean infoWindowShown;
    /**
     * Replaced as a whole by setHiddenFeatures, which keeps a reference to the list it is given.
     */
    @NonNull private List<MPFeatureType> hiddenFeatures = new ArrayList<>();
    private boolean userPositionShown;

    MapState(@NonNull MapControl mapControl)
    {
        this.mapControl = mapControl;
    }

    @NonNull
    MapControl getMapControl() {
        return mapControl;
    }

    /**
     * @return the locations the renderer holds, empty before it exists
     */
    @NonNull
    List<MPLocation> getLocations() {
        MapRenderer renderer = mapControl.getMapRenderer();
        // Returns the renderer's own list, so changes to it show in the renderer; without a
        // renderer, each call makes a new empty list that nothing else sees.
        return renderer != null ? renderer.locations : new ArrayList<>();
    }

    @NonNull
    MapProviderHolder getMapProviderHolder() {
        return mapProviderHolder;
    }

    @Nullable
    MapProviderSession getMapProviderSession() {
        return mapProviderSession;
    }

    void setMapProviderSession(@Nullable MapProviderSession session) {
        this.mapProviderSession = session;
    }

    @NonNull
    Viewport getViewport() {
        return viewport;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    @Nullable
    MPVenue getCurrentVenue() {
        return currentVenue;
    }

    void selectVenue(@Nullable MPVenue venue) {
        this.currentVenue = venue;
    }

    @Nullable
    MPBuilding getCurrentBuilding() {
        return currentBuilding;
    }

    void setCurrentBuilding(@Nullable MPBuilding building) {
        this.currentBuilding = building;
    }

    int getCurrentFloorIndex() {
        return currentFloorIndex;
    }

    void setCurrentFloorIndex(int floorIndex) {
        this.currentFloorIndex = floorIndex;
    }

    /**
     * @return the floor the map renders: the current floor
     */
    int getFloorIndex() {
        return currentFloorIndex;
    }

    @Nullable
    MPLocation getSelectedLocation() {
        return selectedLocation;
    }

    /**
     * @param showInfoWindow whether the location's info window is shown while it is selected
     */
    void setSelectedLocation(@Nullable MPLocation location, boolean showInfoWindow) {
        this.selectedLocation = location;
        // A null location always clears the flag, so isInfoWindowShown can't be true while nothing
        // is selected.
        this.infoWindowShown = location != null && showInfoWindow;
    }

    boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @NonNull
    List<MPFeatureType> getHiddenFeatures() {
        return hiddenFeatures;
    }

    void setHiddenFeatures(@NonNull List<MPFeatureType> features) {
        this.hiddenFeatures = features;
        // When the holder has no provider, the list is only stored, and getHiddenFeatures still
        // returns it.
        MPIMapProvider provider = mapProviderHolder.getMapProvider();
        if (provider != null) {
            provider.setHiddenFeatures(features);
        }
    }

    boolean isUserPositionShown() {
        return userPositionShown;
    }

    /**
     * Only records the setting; the position itself comes from the app's positioning.
     */
    void showUserPosition(boolean show) {
        this.userPositionShown = show;
    }

    /**
     * Marks the state destroyed; with clear, the selection and the current venue are dropped too.
     */
    void release(boolean clear) {
        // The destroyed flag is set before anything is cleared. With clear, the info-window flag
        // drops together with the selection, while the current building and floor index stay as
        // they were.
        destroyed = true;
        if (clear) {
            setSelectedLocation(null, false);
            currentVenue = null;
        }
    }
}
