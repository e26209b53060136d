package com.quadarix.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPOnInfoWindowClickListener;
import com.quadarix.core.models.MPOnMarkerClickListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of one MapControl. It registers itself on the map provider and passes the
 * provider's events on: to the renderer, to the selection, and to the app's listeners.
 */
final class ListenerRegistry
{
    private final MapControlSource source;
    private final MapControlCallbacks callbacks;
    private final MapActions actions;

    private volatile boolean cleared;
    @Nullable private MPIMapProvider mapProvider;

    @Nullable private OnMapControlReadyListener mapControlReadyListener;
    private final List<MPCameraEventListener> cameraEventListeners = new CopyOnWriteArrayList<>();
    private final List<OnFloorUpdateListener> floorUpdateListeners = new CopyOnWriteArrayList<>();
    @Nullable private OnBuildingFoundAtCameraTargetListener buildingFoundListener;
    @Nullable private OnVenueFoundAtCameraTargetListener venueFoundListener;
    @Nullable private OnLocationClusterClickListener locationClusterClickListener;
    @Nullable private OnLocationSelectedListener locationSelectedListener;
    @Nullable private MPOnMapClickListener mapClickListener;
    @Nullable private MPOnMarkerClickListener markerClickListener;
    @Nullable private MPOnInfoWindowClickListener infoWindowClickListener;
    @Nullable private MPOnInfoWindowClickListener infoWindowCloseListener;

    @Nullable private MPBuilding lastFoundBuilding;
    @Nullable private MPVenue lastFoundVenue;

    // Content sync results reach the renderer on the main thread.
    private final OnSyncDataReadyListener syncDataReadyListener;

    private final OnFloorSelectedListener floorSelectedListener = (building, floorIndex) -> {
        for (OnFloorUpdateListener listener : floorUpdateListeners) {
            listener.onFloorUpdate(building, floorIndex);
        }
    };

    private final OnLocationSelectedListener selectedListener = location -> {
        OnLocationSelectedListener listener = locationSelectedListener;
        if (listener != null) {
            listener.onLocationSelected(location);
        }
    };

    // A floor chosen on the floor selector becomes the current floor.
    private final FloorSelectionListener floorSelectionListener = floor -> {
        if (!cleared) {
            getMapControl().getSelectionController().selectFloor(floor.getFloorIndex());
        }
    };

    ListenerRegistry(MapControlSource source, MapControlCallbacks callbacks, MapActions actions, WeakReference<Context> contextRef)
    {
        this.source = source;
        this.callbacks = callbacks;
        this.syncDataReadyListener = error ->
                MainThreadExecutor.execute(() -> {
                    if (!cleared) {
                        callbacks.onDataReady(error);
                    }
                });
        this.actions = actions;
    }

    private MapControl getMapControl() {
        return source.getMapState().getMapControl();
    }

    /**
     * Registers this registry's listeners on the provider.
     */
    void setMapProvider(@Nullable MPIMapProvider provider)
    {
        this.mapProvider = provider;
        if (provider == null) {
            return;
        }
        provider.setOnCameraEventListener(this::onProviderCameraEvent);
        provider.setOnMarkerClickListener(marker -> onMarkerClick(marker));
        provider.setOnMapClickListener(latLng -> onMapClick(latLng));
        // A tap on a location's 2D model selects the location as a tap on its marker does.
        provider.setOnGroundoverlayClickListener(id -> {
            MPLocation location = !cleared && QuadaRix.isInitialized() ? QuadaRix.getLocationById(id) : null;
            if (location != null) {
                actions.selectLocation(location, new MPSelectionBehavior()
                        .setShowInfoWindow(source.getPaddingController().isShowInfoWindowOnClickedLocation()));
            }
        });
        provider.setOnInfoWindowClickListener(marker -> {
            MPOnInfoWindowClickListener listener = infoWindowClickListener;
            if (!cleared && listener != null) {
                listener.onInfoWindowClick(marker);
            }
        });
        provider.setOnInfoWindowCloseListener(marker -> {
            MPOnInfoWindowClickListener listener = infoWindowCloseListener;
            if (!cleared && listener != null) {
                listener.onInfoWindowClick(marker);
            }
        });
    }

    private void onProviderCameraEvent(MPCameraEvent event)
    {
        // Events before MapControl.init has run are not passed on.
        if (cleared || !getMapControl().isStateActive()) {
            return;
        }
        callbacks.onCameraEvent(event);
        for (MPCameraEventListener listener : cameraEventListeners) {
            listener.onCameraEvent(event);
        }
        if (event == MPCameraEvent.IDLE) {
            checkCameraTarget();
        }
    }

    /**
     * Looks up the venue and building at the camera target. A change is told to the app's
     * listeners and to the selection (which may make the building current).
     */
    void checkCameraTarget()
    {
        if (cleared || mapProvider == null) {
            return;
        }
        MPCameraPosition position = callbacks.getCameraPosition();
        MPLatLng target = position != null ? position.getTarget() : null;
        if (target == null) {
            return;
        }

        MPVenue venue = SelectionController.findVenue(target);
        if (venue != lastFoundVenue) {
            lastFoundVenue = venue;
            OnVenueFoundAtCameraTargetListener internal = actions.getVenueFoundListener();
            if (internal != null) {
                internal.onVenueFoundAtCameraTarget(venue);
            }
            if (venueFoundListener != null) {
                venueFoundListener.onVenueFoundAtCameraTarget(venue);
            }
        }
        // The tile layer follows the venue and a map style set since.
        LayerManager layerManager = getMapControl().getLayerManager();
        if (layerManager != null) {
            layerManager.update();
        }

        MPBuilding building = SelectionController.findBuilding(target, Integer.MAX_VALUE);
        if (building != lastFoundBuilding) {
            lastFoundBuilding = building;
            actions.getFloorSelection().onBuildingFound(building);
            if (buildingFoundListener != null) {
                buildingFoundListener.onBuildingFoundAtCameraTarget(building);
            }
        }
    }

    /**
     * A marker's own listener comes first, then the app's, then the cluster listener for a
     * cluster's marker; otherwise the marker's location is selected, with its info window as the
     * MapControl's setting says.
     */
    private boolean onMarkerClick(MPIMarker marker)
    {
        if (cleared) {
            return false;
        }
        String id = marker.getId();
        MPOnMarkerClickListener own = id != null ? callbacks.getMarkerClickListener(id) : null;
        if (own != null) {
            return own.onMarkerClick(marker);
        }
        MPOnMarkerClickListener listener = markerClickListener;
        if (listener != null && listener.onMarkerClick(marker)) {
            return true;
        }

        MPLocation location = id != null && QuadaRix.isInitialized() ? QuadaRix.getLocationById(id) : null;
        if (location == null) {
            return false;
        }
        // A cluster's head marker tells the cluster listener first.
        OnLocationClusterClickListener clusterListener = locationClusterClickListener;
        if (clusterListener != null && location.getPoint() != null) {
            List<MPLocation> members = getMapControl().getMapRenderer().getClusterMembers(location);
            if (!members.isEmpty()) {
                members.add(0, location);
                if (clusterListener.onLocationClusterClick(location.getPoint().getLatLng(), members)) {
                    return true;
                }
            }
        }
        MPSelectionBehavior behavior = new MPSelectionBehavior()
                .setShowInfoWindow(source.getPaddingController().isShowInfoWindowOnClickedLocation());
        actions.selectLocation(location, behavior);
        return true;
    }

    /**
     * Unless the app's listener consumes the click, the selected location is deselected.
     */
    private boolean onMapClick(MPLatLng latLng)
    {
        if (cleared) {
            return false;
        }
        MPOnMapClickListener listener = mapClickListener;
        if (listener != null && listener.onMapClick(latLng)) {
            return true;
        }
        actions.deselectLocation();
        return false;
    }

    OnFloorSelectedListener getFloorSelectedListener() {
        return floorSelectedListener;
    }

    OnLocationSelectedListener getLocationSelectedListener() {
        return selectedListener;
    }

    /**
     * The selection changed: the map is drawn again with it.
     */
    void notifySelectionChanged()
    {
        if (!cleared) {
            callbacks.onMapUpdated(true);
        }
    }

    /**
     * An error goes to the ready listener while MapControl creation is pending; otherwise it is logged.
     */
    void notifyError(MIError error)
    {
        OnMapControlReadyListener listener = mapControlReadyListener;
        if (listener != null) {
            mapControlReadyListener = null;
            listener.onMapControlReady(getMapControl(), error);
        } else {
            MPDebugLog.LogE("MapControl", "MapControl error: " + (error != null ? error.toString() : "null"));
        }
    }

    void addCameraEventListener(@NonNull MPCameraEventListener listener)
    {
        if (!cameraEventListeners.contains(listener)) {
            cameraEventListeners.add(listener);
        }
    }

    void removeCameraEventListener(@NonNull MPCameraEventListener listener) {
        cameraEventListeners.remove(listener);
    }

    void setMapControlReadyListener(@Nullable OnMapControlReadyListener listener) {
        this.mapControlReadyListener = listener;
    }

    @Nullable
    OnMapControlReadyListener getMapControlReadyListener() {
        return mapControlReadyListener;
    }

    OnSyncDataReadyListener getSyncDataReadyListener() {
        return syncDataReadyListener;
    }

    void addFloorUpdateListener(@NonNull OnFloorUpdateListener listener)
    {
        if (!floorUpdateListeners.contains(listener)) {
            floorUpdateListeners.add(listener);
        }
    }

    void removeFloorUpdateListener(@NonNull OnFloorUpdateListener listener) {
        floorUpdateListeners.remove(listener);
    }

    FloorSelectionListener getFloorSelectionListener() {
        return floorSelectionListener;
    }

    void setBuildingFoundListener(@Nullable OnBuildingFoundAtCameraTargetListener listener) {
        this.buildingFoundListener = listener;
    }

    void setVenueFoundListener(@Nullable OnVenueFoundAtCameraTargetListener listener) {
        this.venueFoundListener = listener;
    }

    void setLocationClusterClickListener(@Nullable OnLocationClusterClickListener listener) {
        this.locationClusterClickListener = listener;
    }

    void setLocationSelectedListener(@Nullable OnLocationSelectedListener listener) {
        this.locationSelectedListener = listener;
    }

    void setMapClickListener(@Nullable MPOnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    void setMarkerClickListener(@Nullable MPOnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    void setInfoWindowClickListener(@Nullable MPOnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    void setInfoWindowCloseListener(@Nullable MPOnInfoWindowClickListener listener) {
        this.infoWindowCloseListener = listener;
    }

    /**
     * Drops every listener; no event is passed on afterwards.
     */
    void clear()
    {
        cleared = true;
        mapControlReadyListener = null;
        cameraEventListeners.clear();
        floorUpdateListeners.clear();
        buildingFoundListener = null;
        venueFoundListener = null;
        locationClusterClickListener = null;
        locationSelectedListener = null;
        mapClickListener = null;
        markerClickListener = null;
        infoWindowClickListener = null;
        infoWindowCloseListener = null;
        mapProvider = null;
    }
}
