package com.quadarix.core;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.QuadaRixException;
import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.core.models.MPMapStyle;
import com.quadarix.core.models.MPOnInfoWindowClickListener;
import com.quadarix.core.models.MPOnMarkerClickListener;
import com.quadarix.log.enums.Event;
import com.quadarix.log.enums.LogDomain;
import com.quadarix.log.model.LogEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * A non-UI element that handles loading QuadaRix data into a map view.
 *
 * This is the main component for integrating QuadaRix on a map,
 * containing the map and related controllers.
 * Most method calls dispatch into a controller or the map state.
 */
public final class MapControl {

    // Holds the current map state.
    @NonNull private MapState mapState;
    private void initState()
    {
        mapState = new MapState(this);
    }

    @NonNull private MapPaddingController paddingController;
    private void initPaddingController()
    {
        paddingController = new MapPaddingController(this);
    }

    // Handles the rendering state and the map view.
    @NonNull private MapRenderer mapRenderer;
    private void initMapRenderer(@NonNull final MapControlSource dataSource,
                                 @NonNull final SelectionCallbacks selectionCallBacks,
                                 @NonNull MapActions actions)
    {
        mapRenderer = new MapRenderer(dataSource, selectionCallBacks, actions);
    }

    // Handles listening for floor and selection changes.
    @NonNull
    private SelectionController selectionController;

    @Nullable private LiveDataManager liveDataManager;

    // Handles registering all listeners.
    @NonNull private ListenerRegistry listenerRegistry;
    @Nullable private LayerManager layerManager;
    // Core QuadaRix instance
    @NonNull private QuadaRixInternal quadaRix;

    private final MapControlSource dataSource;

    private final MapControlCallbacks callbacks;

    private final SelectionCallbacks selectionCallbacks;

    static { LibraryLoader.init(); }
    /**
     * Shared by all instances and keyed by a random id per deferred create call.
     */
    private static HashMap<UUID, MPIMapConfig> pendingConfigs = new HashMap<>();

    /**
     * Starts empty, so getContext returns null until setContextRef runs in the constructor.
     */
    @NonNull
    private WeakReference<Context> contextRef = new WeakReference<>(null);

    /**
     * When QuadaRix is ready, the instance is built on the main thread right away. Otherwise
     * construction waits for the ready callback. If that callback reports an error, no MapControl
     * is built and the listener is never called.
     */
    public static void create(@NonNull MPIMapConfig config, @NonNull final OnMapControlReadyListener listener)
    {
        if(QuadaRix.isReady())
        {
            MainThreadExecutor.execute(() -> new MapControl(config, null, listener));
        } else
        {
            // Cache the pending config, so it can be destroyed if creation is cancelled.
            UUID configId = UUID.randomUUID();
            // The config stays in this static map until the constructor registers the instance
            // (see the removal after registerMapControlInstance) or destroyPendingConfigs runs, so
            // a creation that never completes can still have its config destroyed.
            pendingConfigs.put(configId, config);
            QuadaRix.addOnQuadaRixReadyListener((error) -> MainThreadExecutor.execute(() ->
            {
                if (error == null)
                {
                    new MapControl(config, configId, listener);
                }
            }));
        }
    }

    // Only meant to be created through the static factory method.
    @SuppressWarnings("ConstantConditions")
    private MapControl(@NonNull final MPIMapConfig config, @Nullable UUID configId, @NonNull final OnMapControlReadyListener listener)
    {
        // These anonymous implementations read selectionController, mapRenderer and
        // listenerRegistry only when called, so they can be built before those fields are set.
        // They must not be invoked before the controllers below are initialized.
        MapActions actions = new MapActions() {
            @Override
            public void deselectLocation() {
                selectionController.deselectLocation();
            }

            @Override
            public FloorSelection getFloorSelection() {
                return selectionController.getFloorSelection();
            }

            @Override
            public OnVenueFoundAtCameraTargetListener getVenueFoundListener() {
                return selectionController.venueFoundListener;
            }

            @Override
            public void selectLocation(MPLocation location, MPSelectionBehavior behavior) {
                // Unlike the public selectLocation, this path always deselects the current
                // location first.
                selectionController.deselectLocation();
                selectionController.selectLocation(location, behavior);
            }

            @Override
            public void selectLocation(String locationId, MPSelectionBehavior behavior) {
                // When QuadaRix is not initialized, the call is silently ignored. The id is
                // resolved at call time and may resolve to null.
                if (QuadaRix.isInitialized()) {
                    selectionController.selectLocation(QuadaRix.getLocationById(locationId), behavior);
                }
            }
        };

        callbacks = new MapControlCallbacks() {
            @Override
            public void onDataReady(MIError error) {
                mapRenderer.onDataReady(error);
            }

            @Override
            public ArrayList<MPLocation> getLocationArrayList() {
                return mapRenderer.locations;
            }

            @Override
            public MPCameraPosition getCameraPosition() {
                // Requires an attached provider. The holder has none before attachProvider runs or
                // after onDestroy.
                return mapRenderer.state.getMapState().getMapProviderHolder().getMapProvider().getCameraOperator().getCameraPosition();
            }

            @Override
            public View getMapView() {
                return mapRenderer.getMapView();
            }

            @Override
            public boolean refresh() {
                return mapRenderer.refresh();
            }

            @Override
            public void redraw() {
                mapRenderer.redraw();
            }

            @Override
            public void onMapUpdated(boolean redraw) {
                // Selection is refreshed after the redraw so it is applied to the freshly drawn
                // map. The layer manager updates even without a redraw.
                if (redraw) {
                    mapRenderer.redraw();
                    mapRenderer.refreshSelection();
                }
                if (layerManager != null) {
                    layerManager.update();
                }
            }

            @Override
            public MPOnMarkerClickListener getMarkerClickListener(String markerId) {
                // Listeners are looked up by marker id. An unknown id yields null.
                return mapRenderer.getMarkerClickListeners().get(markerId);
            }

            @Override
            public void onCameraEvent(MPCameraEvent event) {
                mapRenderer.onCameraEvent(event);
            }

            @Override
            public List<MPLocation> getLocations() {
                return mapRenderer.locations;
            }
        };

        selectionCallbacks = new SelectionCallbacks() {
            @Override
            public OnFloorSelectedListener getFloorSelectedListener() {
                return listenerRegistry.getFloorSelectedListener();
            }

            @Override
            public OnLocationSelectedListener getLocationSelectedListener() {
                return listenerRegistry.getLocationSelectedListener();
            }

            @Override
            public void onSelectionChanged() {
                listenerRegistry.notifySelectionChanged();
            }

            @Override
            public void onError(MIError error) {
                // Errors raised before QuadaRix is ready are delivered once it becomes ready.
                // The ready callback's own error is ignored.
                if (QuadaRix.isReady()) {
                    listenerRegistry.notifyError(error);
                } else {
                    QuadaRix.addOnQuadaRixReadyListener((readyError) -> reportError(error, readyError));
                }
            }

            private void reportError(MIError error, MIError readyError) {
                listenerRegistry.notifyError(error);
            }

            @Override
            public void addCameraEventListener(MPCameraEventListener listener) {
                listenerRegistry.addCameraEventListener(listener);
            }

            @Override
            public void setOnWillUpdateLocationsOnMap(OnWillUpdateLocationsOnMap listener) {
                LocationCache2.getInstance().setOnWillUpdateLocationsOnMap(listener);
            }
        };

        dataSource = new MapControlSource() {
            @Override
            public List<MPLocation> getLocations() {
                return mapState.getLocations();
            }

            @Override
            public MPFloorSelectorInterface getFloorSelector() {
                return selectionController.getFloorSelection().getFloorSelector();
            }

            @Override
            public MapPaddingController getPaddingController() {
                return MapControl.this.paddingController;
            }

            @Override
            public MapState getMapState() {
                return mapState;
            }
        };

        // Returns before the instance is registered, passing a null MapControl to the listener.
        if (StateChecks.hasInitializationFailed())
        {
            listener.onMapControlReady(null, new MIError(10, "QuadaRix has failed initialization due to network issues"));
            return;
        }

        // Check if created too early, before QuadaRix is initialized
        if (!StateChecks.isInitialized(MPDebugLog.sGeneralTag + "MapControl ERROR: Must be called AFTER calling QuadaRix.initialize()"))
        {
            return;
        }

        quadaRix = QuadaRix.getInternal();

        // Limit to one registration per MapControl instance, or throw an error
        if(!quadaRix.registerMapControlInstance(this))
        {
            throw new QuadaRixException("ERROR: This MapControl instance has already been registered");
        }else if(configId != null)
        {
            pendingConfigs.remove(configId);
        }

        // Held weakly so the map control does not keep the context alive.
        setContextRef(new WeakReference<>(config.getContext()));

        // Must run first: the dataSource getters return these fields directly, so every controller
        // built below reads mapState through it and would see null if it were not set yet.
        initState();

        // Child controller initializations, note: Order is important!
        initPaddingController();

        // The registry gets its own weak reference to the same context, which is null if
        // config.getContext() returned null.
        listenerRegistry = new ListenerRegistry(dataSource, callbacks, actions, new WeakReference<>(contextRef.get()));

        selectionController = new SelectionController(dataSource, callbacks, selectionCallbacks,
                config.getBuildingSelectionMode(), config.getFloorSelectionMode(), config.getInitialFloorIndex());

        // The renderer is built last because it takes selectionCallbacks, whose methods read
        // listenerRegistry, which must already be assigned.
        initMapRenderer(dataSource, selectionCallbacks, actions);

        // By this point the instance is registered and the controllers exist, but layerManager
        // stays null and no provider is attached. The listener receives a null MapControl.
        if (config.getMapProvider() == null) {
            listener.onMapControlReady(null, new MIError(22,
                    "MapControl has failed initialization due to a invalid MapProvider. " +
                    "A new MapControl instance has probably been created while the previous one was " +
                    "still initializing. Please try again."));
            return;
        }

        // Created only after the provider check. Callers such as onMapUpdated null-check it
        // because the early returns leave it unset.
        layerManager = new LayerManager(dataSource, config);

        // Set before applyConfig and init, since init reports its failures through this listener
        // and then clears it.
        listenerRegistry.setMapControlReadyListener(listener);
        applyConfig(config);

        init();
    }

    /**
     * Each optional config value that is null, or a non-positive font size, leaves the
     * corresponding setting untouched.
     */
    private void applyConfig(@NonNull MPIMapConfig config)
    {
        initMapProvider(config.getMapProvider(), config.getMapView());

        if(config.getShowFloorSelector() != null)
        {
            // The config says show, this call says hide, so the value is inverted.
            hideFloorSelector( !config.getShowFloorSelector() );
        }
        if(config.getTileFadeInEnabled() != null)
        {
            boolean fade = config.getTileFadeInEnabled();

            // Set fade in state
            MapProviderSession provider = mapState.getMapProviderSession();
            if (provider != null) {
                provider.setTileFadeInEnabled(fade);
            }
        }
        if(config.getShowInfoWindowOnClickedLocation() != null)
        {
            showInfoWindowOnClickedLocation( config.getShowInfoWindowOnClickedLocation() );
        }
        if(config.getShowUserPosition() != null)
        {
            showUserPosition( config.getShowUserPosition() );
        }

        if(config.getShowFontHalo() != null) {
            setMapLabelFont(config.getFontTypeface(), config.getFontColor(), config.getShowFontHalo());
        }

        // A text size of zero or less leaves the current label size unchanged.
        if (config.getFontTextSize() > 0) {
            setMapLabelTextSize(config.getFontTextSize());
        }

        if(config.getFloorSelector() != null)
        {
            setFloorSelector( config.getFloorSelector() );
        }

        if(config.getClusterIconAdapter() != null)
        {
            setClusterIconAdapter( config.getClusterIconAdapter() );
        }

        if(config.getInfoWindowAdapter() != null)
        {
            // setInfoWindowAdapter requires the main thread and only takes effect once the holder
            // has a provider. attachProvider sets the provider from a task queued earlier in
            // initMapProvider.
            MainThreadExecutor.execute(() -> setInfoWindowAdapter(config.getInfoWindowAdapter()));
        }else
        {
            // The map view is cast to ViewGroup, so a map view that is not a ViewGroup throws
            // ClassCastException here.
            IInfoWindowAdapter defaultAdapter = new MPDefaultInfoWindow(config.getContext(), (ViewGroup) config.getMapView());
            MainThreadExecutor.execute(() ->
                setInfoWindowAdapter(defaultAdapter));
        }
    }

    private void init() {
        // The lambda runs only when QuadaRix is not initialized. In developer mode it throws.
        // Otherwise the ready listener is told about the error below.
        if(!StateChecks.isInitialized(() ->
        {
            if(MPDebugLog.isDeveloperMode())
            {
                MPDebugLog.LogE("MapControl", "MapControl.init() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called");

                throw new QuadaRixException(MPDebugLog.sGeneralTag + "MapControl ERROR: Must be called AFTER calling QuadaRix.initialize()");
            }

        } ))
        {
            if (listenerRegistry.getMapControlReadyListener() != null)
            {
                listenerRegistry.getMapControlReadyListener().onMapControlReady(this, new MIError(20, "MapControl.init() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called"));
                // Cleared after notifying so the ready listener fires at most once.
                listenerRegistry.setMapControlReadyListener(null);
            }
            return;
        }
        StateChecks.checkMainThread();

        int currentState = mapRenderer.getState();
        // Only the not-initialized, not-synchronized and sync-failed states may start loading.
        // The synchronizing state and the map states are reported as invalid.
        if(currentState == MapRenderer.STATE_NOT_INITIALIZED ||
                currentState == MapRenderer.STATE_DATA_NOT_SYNCHRONIZED ||
                currentState == MapRenderer.STATE_DATA_SYNC_FAILED)
        {
            // Registered before the sync decision, so location updates reach the renderer
            // whichever branch runs.
            quadaRix.addLocationsUpdatedListener(mapRenderer.locationsUpdatedListener);
            boolean wasSyncCalled = QuadaRix.getInternal().hasSynchronizeContentBeenCalled();
            boolean isBusySynchronizing = QuadaRix.getInternal().isSynchronizingContent() || QuadaRix.getInternal().isResolvingGatewayFromSync();
            // True once synchronization has ever been requested, even if it already finished. In
            // that case the existing data is used directly instead of starting a new sync.
            boolean synchronizing = isBusySynchronizing || wasSyncCalled;
            if (!synchronizing)
            {
                // These terminating checks only apply when a new sync would have to start. An
                // existing or running sync skips them.
                if (quadaRix.isTerminating()
                        || getContext() == null
                        || mapState.isDestroyed()) {
                    // QuadaRix or the associated map view is terminating. Fail.
                    selectionCallbacks.onError(new MIError(20));
                    return;
                }

                // Synchronize content
                mapRenderer.setState(MapRenderer.STATE_DATA_SYNCHRONIZING);

                quadaRix.synchronizeContent(true, listenerRegistry.getSyncDataReadyListener());
            }else
            {
                // A sync still in progress also gets the ready listener attached and the state
                // moved to synchronizing. onDataReady(null) below runs in both cases.
                if(isBusySynchronizing)
                {
                    mapRenderer.setState(MapRenderer.STATE_DATA_SYNCHRONIZING);
                    quadaRix.addOnSyncDataReadyListener(listenerRegistry.getSyncDataReadyListener());
                }

                mapRenderer.onDataReady(null);
            }

        }else
        {
            // Call while in invalid state
            StringBuilder message = new StringBuilder(" MapControl.init() was called while in an invalid state: ");
            // State names are filled in only in developer mode. Otherwise the logged message ends
            // right after the colon.
            String stateName = "";
            if (MPDebugLog.isDeveloperMode())
            {
                switch (currentState)
                {
                    case MapRenderer.STATE_NOT_INITIALIZED:
                        stateName = "STATE_NOT_INITIALIZED";
                        break;
                    case MapRenderer.STATE_DATA_NOT_SYNCHRONIZED:
                        stateName = "STATE_DATA_NOT_SYNCHRONIZED";
                        break;
                    case MapRenderer.STATE_DATA_SYNCHRONIZING:
                        stateName = "STATE_DATA_SYNCHRONIZING";
                        break;
                    case MapRenderer.STATE_DATA_SYNC_FAILED:
                        stateName = "STATE_DATA_SYNC_FAILED";
                        break;
                    case MapRenderer.STATE_MAP:
                        stateName = "STATE_MAP";
                        break;
                    case MapRenderer.STATE_NAVIGATION:
                        stateName = "STATE_NAVIGATION";
                        break;
                    case MapRenderer.STATE_SEARCH:
                        stateName = "STATE_SEARCH";
                        break;
                    case MapRenderer.STATE_RENDER_ROUTE:
                        stateName = "STATE_RENDER_ROUTE";
                        break;
                    default:
                        break;
                }
            }
            MPDebugLog.LogE("MapControl", message.append(stateName).toString());

            if (listenerRegistry.getMapControlReadyListener() != null) {
                listenerRegistry.getMapControlReadyListener().onMapControlReady(this, new MIError(20, "MapControl.init() was called while in an invalid state"));
                listenerRegistry.setMapControlReadyListener(null);
            }
        }
    }

    /**
     *
     * @param listener
     * @see MPCameraEventListener
     */
    public void addOnCameraEventListener(@NonNull final MPCameraEventListener listener)
    {
        listenerRegistry.addCameraEventListener(listener);
    }

    /**
     * Adds a listener that receives callbacks when the floor is changed. The callback is passed the currently selected MPBuilding and floor index.
     *
     * @see OnFloorUpdateListener
     *
     * @param listener The OnFloorUpdateListener to add.
     */
    public void addOnFloorUpdateListener(@NonNull final OnFloorUpdateListener listener)
    {
        listenerRegistry.addFloorUpdateListener(listener);
    }

    @NonNull
    MapPaddingController getPaddingController() {
        return paddingController;
    }

    /**
     * Clears the current Locations set through the filter.
     */
    public void clearFilter()
    {
        mapRenderer.clearFilter();
    }

    /**
     * Clears the current highlight.
     */
    public void clearHighlight()
    {
        mapRenderer.clearHighlight();
    }

    @Nullable
    Context getContext() {
        return contextRef.get();
    }

    /**
     * Deselects the currently selected location.
     */
    public void deSelectLocation()
    {
        selectionController.deselectLocation();
    }


    /**
     * Disables the live data
     *
     * @param domainType
     */
    public void disableLiveData(@NonNull final String domainType)
    {
        if(liveDataManager != null)
        {
            LogEvent logEvent = LogEvent.create(LogDomain.LiveData, Event.LivedataDisabledForMap).addParameter("domain_type", domainType);
            LogManager.getInstance().logEvent(logEvent);

            liveDataManager.disableLiveData(domainType);
        }
    }

    @Nullable
    MPIMapProvider getMapProvider()
    {
        return mapState.getMapProviderHolder().getMapProvider();
    }

    /**
     * Enables LiveData support for the provided domain type.
     * Notifies the observers when a Location of that specific domain type has been updated with a new position.
     *
     * @param domainType
     */
    public void enableLiveData(String domainType)
    {
        enableLiveData(domainType, null);
    }

    @Nullable
    LayerManager getLayerManager()
    {
        return layerManager;
    }

    MapRenderer getMapRenderer() {
        return mapRenderer;
    }

    /**
     * Returns the current MPSelectionMode for the building
     *
     * @return MPSelectionMode
     */
    public
    @NonNull
    MPSelectionMode getBuildingSelectionMode()
    {
        return selectionController.getBuildingSelectionMode();
    }

    @Nullable
    public MPBuilding getCurrentBuilding() {
        return mapState.getCurrentBuilding();
    }

    public
    @Nullable
    MPFloor getCurrentBuildingFloor()
    {
        FloorSelection floorSelection = selectionController.getFloorSelection();
        // Only returns a floor when the building actually has the selected index. Otherwise it
        // returns null.
        if (floorSelection.building != null && floorSelection.building.hasFloorIndex(floorSelection.floorIndex)) {
            return floorSelection.building.getFloorByIndex(floorSelection.floorIndex);
        }

        return null;
    }

    public int getCurrentFloorIndex() {
        return mapState.getCurrentFloorIndex();
    }

    /**
     * @return The current maps indoors zoom level
     */
    public double getCurrentQuadaRixZoom()
    {
        return mapState.getMapProviderHolder().getZoom();
    }

    /**
     * Returns the current venue if present
     *
     * @return the currently selected MPVenue, null if not present
     */
    @Nullable
    public MPVenue getCurrentVenue() {
        return mapState.getCurrentVenue();
    }

    /**
     * Returns the current MPSelectionMode for the floor
     *
     * @return MPSelectionMode
     */
    @NonNull
    public MPSelectionMode getFloorSelectionMode()
    {
        return selectionController.getFloorSelectionMode();
    }

    /**
     * Returns the current floor selector
     * @return MPFloorSelectorInterface
     */
    @Nullable
    public MPFloorSelectorInterface getFloorSelector()
    {
        return selectionController.getFloorSelection().getFloorSelector();
    }

    /**
     * Returns a List of all the hidden features
     *
     * @return hidden features
     */
    @NonNull
    public List<MPFeatureType> getHiddenFeatures() {
        return mapState.getHiddenFeatures();
    }

    /**
     * Converts a {@link MPIMarker} to {@link MPLocation}.
     *
     * @param marker marker to be looked up
     * @return the corresponding MPLocation instance, or null if the marker is not found
     */
    @Nullable
    public MPLocation getLocation(MPIMarker marker)
    {
        // The lookup runs twice. A null marker or an unknown id returns null.
        if (marker != null && QuadaRix.getLocationById( marker.getId() ) != null)
        {
            return QuadaRix.getLocationById( marker.getId() );
        }

        return null;
    }

    /*
    * Gets the currently active map style of this map control.
    *
    **/
    @Nullable
    public MPMapStyle getMapStyle() {
        MapProviderSession session = mapState.getMapProviderSession();

        return session != null ?
               session.getMapStyle() :
               null;
    }

    /**
     * Returns the current padding in pixels applied to the bottom of the map viewport.
     *
     * @return Padding in pixels
     */
    public int getMapViewPaddingBottom()
    {
        return paddingController.getPadding().getBottom();
    }

    /**
     * Returns the current padding in pixels applied to the end of the map viewport.
     *
     * @return Padding in pixels
     */
    public int getMapViewPaddingEnd()
    {
        return paddingController.getPadding().getEnd();
    }

    /**
     * Returns the current padding in pixels applied to the start of the map viewport.
     *
     * @return Padding in pixels
     */
    public int getMapViewPaddingStart()
    {
        return paddingController.getPadding().getStart();
    }

    /**
     * Returns the current padding in pixels applied to the top of the map viewport.
     *
     * @return Padding in pixels
     */
    public int getMapViewPaddingTop()
    {
        return paddingController.getPadding().getTop();
    }



    /**
     * Navigate to a particular entity. Can be either a MPVenue, MPBuilding or MPFloor
     *
     * @param entity
     **/
    public void goTo(MPEntity entity) {
        goTo(entity, null);
    }

    SelectionController getSelectionController()
    {
        return selectionController;
    }

    /**
     * Hides the floor selector
     *
     * @param hide
     */
    public void hideFloorSelector(boolean hide)
    {
        selectionController.getFloorSelection().setHidden(hide);
    }

    /**
     * Returns if the floor selector is hidden
     *
     * @return if the floor selector is hidden
     */
    public boolean isFloorSelectorHidden() {
        return selectionController.getFloorSelection().isHidden();
    }

    /**
     * Returns whether or not the user position is shown on the map.
     *
     * @return true - The current user position is shown on the map
     *         false - The current user position is not (or cannot be) shown on the map
     */
    public boolean isUserPositionShown() {
        return mapState.isUserPositionShown();
    }

    /**
     * Any state past not initialized counts as active, including the synchronizing and sync-failed states.
     */
    boolean isStateActive() {
        return mapRenderer.getState() > MapRenderer.STATE_NOT_INITIALIZED;
    }

    /**
     * mapRenderer can be null when the constructor returned before initMapRenderer ran.
     */
    void recoverIfInvalid()
    {
        if(mapRenderer != null)
        {
            int state = mapRenderer.getState();
            // Only once past the synchronization states
            if (state != MapRenderer.STATE_NOT_INITIALIZED &&
                    state != MapRenderer.STATE_DATA_NOT_SYNCHRONIZED &&
                    state != MapRenderer.STATE_DATA_SYNCHRONIZING &&
                    state != MapRenderer.STATE_DATA_SYNC_FAILED) {
                mapRenderer.resetMapState();
            }
        }
    }

    /**
     * Expects a fully constructed instance: quadaRix, mapRenderer and listenerRegistry are
     * dereferenced without checks, and they are unset when the constructor returned early.
     */
    public void onDestroy() {

        MPIMapProvider provider = getMapProvider();
        if (provider != null) {
            provider.destroyMap(null);
        }

        quadaRix.removeLocationsUpdatedListener(mapRenderer.locationsUpdatedListener);

        // Listeners are cleared right after the state release so that no events are dispatched
        // during the rest of the teardown.
        mapState.release(true);

        // Don't dispatch any more events from now on
        listenerRegistry.clear();

        // Captured before the renderer is flagged destroyed and the holder's provider is set to
        // null below.
        MapState rendererMapState = mapRenderer.state.getMapState();

        mapRenderer.destroyed = true;
        mapRenderer.active = false;

        if (rendererMapState.getMapProviderHolder().getMapProvider() != null) {
            StateChecks.checkMainThread();

            rendererMapState.getMapProviderHolder().getMapProvider().setMapStyle( null );
        }

        // Clear all existing locations
        mapRenderer.clearLocations();

        if (layerManager != null) {
            layerManager.destroy();
        }

        MapProviderSession session = mapState.getMapProviderSession();
        if (session != null) {
            session.release();
        }

        if(selectionController.getFloorSelection() != null)
        {
            selectionController.getFloorSelection().destroy();
            mapState.setCurrentBuilding(null);
        }

        // The adapter is detached and the map cleared before the holder drops the provider,
        // because nothing can reach the provider afterwards.
        if(mapState.getMapProviderHolder().getMapProvider() != null)
        {
            mapState.getMapProviderHolder().getMapProvider().setInfoWindowAdapter(null);
            mapState.getMapProviderHolder().getMapProvider().clear();
            mapState.getMapProviderHolder().setMapProvider(null);
        }

        // Go inactive
        mapRenderer.setState(MapRenderer.STATE_NOT_INITIALIZED);

        quadaRix.unregisterMapControlInstance(this);

        if(liveDataManager != null)
        {
            liveDataManager.destroy();
        }

        contextRef.clear();
    }

    public void onLowMemory() {
        MPDebugLog.LogW("MapControl", "EXTERNAL EVENT - onLowMemory");
    }

    public void onPause() {
        MPDebugLog.LogI("MapControl", "EXTERNAL EVENT - onPause");

        LogEvent logEvent = LogEvent.create(LogDomain.AppLifeTime, Event.EnteredBackground);
        LogManager.getInstance().logEvent(logEvent);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        MPDebugLog.LogI("MapControl", "EXTERNAL EVENT - onRestoreInstanceState");
    }

    public void onResume() {
        MPDebugLog.LogI("MapControl", "EXTERNAL EVENT - onResume");
    }

    public void onSaveInstanceState(Bundle outState) {
        MPDebugLog.LogI("MapControl", "EXTERNAL EVENT - onSaveInstanceState");
    }

    public void onStart() {
        mapRenderer.onStart();
        MPDebugLog.LogI("MapControl", "EXTERNAL EVENT - onStart");

        LogEvent logEvent = LogEvent.create(LogDomain.AppLifeTime, Event.EnteredForeground);
        LogManager.getInstance().logEvent(logEvent);
    }

    public void onStop() {
        // Only flags the renderer. onStart calls into the renderer directly.
        mapRenderer.stopped = true;
        MPDebugLog.LogI("MapControl", "EXTERNAL EVENT - onStop");
    }

    /**
     * Forces a refresh of the map. This should only be used as a last resort.
     * In most cases there is no need to use this method.
     */
    public void refresh() {
        if (!callbacks.refresh()) {
            MPDebugLog.LogI("MapControl", "MapControl.refresh() was called, but could not be executed");
        }
    }

    /**
     * Removes the given MPCameraEventListener that was previously added with {@link #addOnCameraEventListener(MPCameraEventListener)}
     *
     * @see MPCameraEventListener
     * @param listener The camera event listener
     */
    public void removeOnCameraEventListener(@NonNull final MPCameraEventListener listener) {

        listenerRegistry.removeCameraEventListener(listener);
    }

    /**
     * Removes a previously added OnFloorUpdateListener
     *
     * @param listener the previously added OnFloorUpdateListener
     */
    public void removeOnFloorUpdateListener(@NonNull final OnFloorUpdateListener listener) {
        listenerRegistry.removeFloorUpdateListener(listener);
    }

    /**
     * Selects the given building.
     * @param building
     * @param animate Whether or not to move the camera to the building
     */
    public void selectBuilding(@NonNull MPBuilding building, boolean animate) {
        // The selection changes before the camera moves.
        selectionController.selectBuilding(building);

        if (animate) {
            goTo(building);
        }
    }

    /**
     * Selects the floor with the given index.
     * @param floorIndex Floor z-index to select
     */
    public void selectFloor(int floorIndex) {
        selectionController.selectFloor(floorIndex);
    }

    /**
     *
     * @param location
     * @param behavior
     */
    public void selectLocation(@NonNull MPLocation location, MPSelectionBehavior behavior) {
        selectionController.selectLocation(location, behavior);
    }

    /**
     * Selects the given venue.
     * @param venue
     * @param animate Whether or not to move the camera to the venue
     */
    public void selectVenue(@NonNull MPVenue venue, boolean animate) {
        // Venue selection goes through map state rather than the selection controller.
        mapState.selectVenue( venue );

        if(animate)
        {
            goTo( venue );
        }
    }

    /**
     *
     * @param mode A value of the MPSelectionMode enum type to set the building selection mode.
     */
    public void setBuildingSelectionMode(@NonNull MPSelectionMode mode)
    {
        selectionController.setBuildingSelectionMode(mode);
    }

    /**
     * Sets the cluster icon adapter.
     *
     * @param adapter The MPClusterIconAdapter instance
     */
    public void setClusterIconAdapter(@NonNull MPClusterIconAdapter adapter)
    {
        this.mapRenderer.clusterIconAdapter = (adapter);
    }

    /**
     * Filters/Displays the available locations that match the filter.
     *
     * @param mpFilter
     * @param filterBehavior
     * @param listener
     */
    public void setFilter(@NonNull MPFilter mpFilter, MPFilterBehavior filterBehavior, @Nullable MPSuccessListener listener) {

        // filterBehavior is dereferenced, so it must not be null.
        mapRenderer.setFilter(mpFilter, filterBehavior.getMoveCamera(), filterBehavior.getShowInfoWindow(), filterBehavior.getAnimationDuration(), filterBehavior.getAllowFloorChange(), listener,
                filterBehavior.getZoomToFit(), filterBehavior.getMaxZoom());

    }

    /**
     * Filters the map to display only the given locations.
     *
     * @param locations
     * @param filterBehavior
     */
    public boolean setFilter(@NonNull List<MPLocation> locations, MPFilterBehavior filterBehavior) {
        boolean moveCamera = filterBehavior.getMoveCamera();
        boolean showInfoWindow = filterBehavior.getShowInfoWindow();
        int animationDuration = filterBehavior.getAnimationDuration();

        return mapRenderer.filterLocations(locations, moveCamera, showInfoWindow, animationDuration, null,
                filterBehavior.getZoomToFit(), filterBehavior.getMaxZoom());
    }


    /**
     * Sets the floor selection mode.
     *
     * @param mode A value of the MPSelectionMode enum type to set the floor selection mode.
     */
    public void setFloorSelectionMode(@NonNull MPSelectionMode mode)
    {
        selectionController.setFloorSelectionMode(mode);
    }

    /**
     * Sets the floor selector used by the map.
     * @param floorSelector
     */
    public void setFloorSelector(@Nullable MPFloorSelectorInterface floorSelector)
    {
        // The registry's listener is re-attached each time so that a newly set selector reports to
        // it. The renderer is then told about the change.
        selectionController.getFloorSelection().setFloorSelector(floorSelector, null);
        selectionController.getFloorSelection().setFloorSelectionListener(listenerRegistry.getFloorSelectionListener());

        mapRenderer.onFloorSelectorChanged();
    }


    /**
     * Sets the hidden features. Will replace the current hidden features
     *
     * @param features A list of all the features that QuadaRix should hide on the map
     */
    public void setHiddenFeatures(@NonNull List<MPFeatureType> features)
    {
        // A null list is stored as an empty list despite the annotation.
        if (features == null)
        {
            mapState.setHiddenFeatures(new ArrayList<>(0));
        }
        else
        {
            mapState.setHiddenFeatures(features);
        }
    }

    /**
     * Sets the list of Locations to highlight the list of {@link MPLocation}.
     *
     * @param locations the list of MPLocations to highlight
     * @param highlightBehavior behavior settings for the highlight
     *
     * @see MPHighlightBehavior
     */
    public void setHighlight(@NonNull List<MPLocation> locations, MPHighlightBehavior highlightBehavior)
    {
        mapRenderer.setHighlight(
                locations,
                highlightBehavior.getMoveCamera(),
                highlightBehavior.getAnimationDuration(),
                highlightBehavior.getZoomToFit(),
                highlightBehavior.getMaxZoom());
    }

    /**
     * Sets the InfoWindowAdapter. If called, the created InfoWindow adapter will replace the QuadaRix
     * provided default info window adapter.
     *
     * @param infoWindowAdapter
     */
    public void setInfoWindowAdapter(@Nullable IInfoWindowAdapter infoWindowAdapter)
    {
        StateChecks.checkMainThread();

        // A null adapter is passed through to clear it. Without a provider the call has no effect.
        if (mapState.getMapProviderHolder().getMapProvider() != null) {
            mapState.getMapProviderHolder().getMapProvider().setInfoWindowAdapter(infoWindowAdapter);
        }
    }


    /**
     * Allows setting a Typeface used as the label typeface for the map provider.
     *
     * @param typeface A Typeface used for the labels
     *                        {@link Typeface}.
     */
    public void setMapLabelFont(@Nullable Typeface typeface) {
        // These are static fields, so label settings apply to every MapControl instance.
        MPViewModel.sTypeface = typeface;
    }

    /**
     * Allows setting a text size used as the label text size for the map provider.
     *
     * Example:
     * setMapLabelTextSize(14);
     *
     * @param textSize The text size used for map labels.
     */
    @Deprecated(since = "4.3.0")
    public void setMapLabelTextSize(int textSize) {
        MPViewModel.sLabelTextSize = textSize;
    }

    /**
     * Sets the padding of the map viewport in pixels.
     */
    public void setMapPadding(int top, int left, int bottom, int right) {
        // Before a provider is attached, only the padding controller keeps these values.
        // attachProvider applies them later through applyPadding. The argument order is top, left,
        // bottom, right.
        if (mapState.getMapProviderHolder().getMapProvider() != null) {
            mapState.getMapProviderHolder().getMapProvider().setPadding(top, left, bottom, right);
        }

        MapPadding mapPadding = new MapPadding(top, left, bottom, right);
        paddingController.setPadding(mapPadding);

        mapRenderer.applyPadding();
    }

    /**
     * Sets the map style
     *
     * @param mapStyle
     */
    public void setMapStyle(MPMapStyle mapStyle)
    {
        // Ignored until the map is ready, and ignored when there is no session. The style is not
        // stored for later.
        if(StateChecks.isMapReady())
        {
            MapProviderSession session = mapState.getMapProviderSession();
            if (session != null) {
                session.setMapStyle(mapStyle);
            }
        }
    }

    /**
     * Sets the OnBuildingFoundAtCameraTargetListener that is to receive updates when another building is found at the map center point.
     * @param listener
     */
    public void setOnCurrentBuildingChangedListener(@NonNull final OnBuildingFoundAtCameraTargetListener listener)
    {
        listenerRegistry.setBuildingFoundListener(listener);
    }

    /**
     * Sets the OnVenueFoundAtCameraTargetListener to receive updates when another venue is found at the map center point.
     * @param listener
     */
    public void setOnCurrentVenueChangedListener(@NonNull final OnVenueFoundAtCameraTargetListener listener)
    {
        listenerRegistry.setVenueFoundListener(listener);
    }

    /**
     * Adds a single OnLocationClusterClickListener. If multiple is added the last one wins.
     *
     * @see OnLocationClusterClickListener
     *
     * @param listener
     */
    public void setOnLocationClusterClickListener(@NonNull final OnLocationClusterClickListener listener)
    {
        listenerRegistry.setLocationClusterClickListener(listener);
    }

    /**
     * Adds a single OnLocationSelectedListener. If multiple is added the last one wins.
     *
     * @see OnLocationSelectedListener
     *
     * @param listener
     */
    public void setOnLocationSelectedListener(@NonNull final OnLocationSelectedListener listener)
    {
        listenerRegistry.setLocationSelectedListener(listener);
    }

    /**
     * Adds a single MPOnMapClickListener. If multiple is added the last one wins.
     *
     * @see MPOnMapClickListener
     *
     * @param listener
     */
    public void setOnMapClickListener(@NonNull final MPOnMapClickListener listener)
    {
        listenerRegistry.setMapClickListener( listener );
    }

    /**
     * Adds a single MPOnMarkerClickListener.
     *
     * If multiple are added the last one wins.
     *
     * @see MPOnMarkerClickListener
     *
     * @param listener
     */
    public void setOnMarkerClickListener(@NonNull final MPOnMarkerClickListener listener)
    {
        listenerRegistry.setMarkerClickListener(listener);
    }

    /**
     * Adds a single MPOnInfoWindowClickListener. If multiple is added the last one wins.
     *
     * @see MPOnInfoWindowClickListener
     *
     * @param listener
     */
    public void setOnMarkerInfoWindowClickListener(@NonNull final MPOnInfoWindowClickListener listener)
    {
        listenerRegistry.setInfoWindowClickListener(listener);
    }

    /**
     * Sets the listener to be called when a marker info window is closed.
     * @param listener the MPOnInfoWindowClickListener instance
     */
    public void setOnMarkerInfoWindowCloseListener(@NonNull final MPOnInfoWindowClickListener listener)
    {
        listenerRegistry.setInfoWindowCloseListener(listener);
    }

    /**
     * Sets the last OnWillUpdateLocationsOnMap listener.
     *
     * @see OnWillUpdateLocationsOnMap
     *
     * @param listener
     */
    public void setOnWillUpdateLocationsOnMap(@NonNull final OnWillUpdateLocationsOnMap listener)
    {
        // This goes to a shared singleton, so the last listener set by any map control replaces
        // earlier ones.
        LocationCache2.getInstance().setOnWillUpdateLocationsOnMap(listener);
    }

    /**
     * Set if the InfoWindow should be shown on the currently selected location when/if one is selected.
     *
     * @param show set true to show, false to not show
     */
    public void showInfoWindowOnClickedLocation(boolean show) {
        paddingController.setShowInfoWindowOnClickedLocation(show);
    }

    /**
     * Shows or hides the user position on the map.
     */
    public void showUserPosition(boolean show) {
        mapState.showUserPosition(show);
    }

    ListenerRegistry getListenerRegistry() {
        return listenerRegistry;
    }

    /**
     * @see MapControl#enableLiveData(String)
     *
     * @param domainType
     * @param liveLocationUpdateListener
     */
    public void enableLiveData(@NonNull final String domainType, @Nullable final OnLiveLocationUpdateListener liveLocationUpdateListener)
    {
        if(liveDataManager == null)
        {
            // Created once per instance. The floor-update hook is added only on creation, so
            // repeated calls do not stack listeners.
            liveDataManager = new LiveDataManager(dataSource, callbacks, selectionCallbacks, new WeakReference<>(contextRef.get()));

            // The cast selects the OnFloorUpdateListener overload for the lambda.
            listenerRegistry.addFloorUpdateListener((OnFloorUpdateListener) (building, floorIndex) -> liveDataManager.onFloorUpdate());
        }

        // A null domain type only sets up the manager without enabling any domain.
        if(domainType != null)
        {
            LogEvent logEvent = LogEvent.create(LogDomain.LiveData, Event.LivedataEnabledForMap).addParameter("domain_type", domainType);
            LogManager.getInstance().logEvent(logEvent);

            liveDataManager.enableLiveData(domainType, true, liveLocationUpdateListener);
        }
    }

    /**
     * Moves the map view viewport to the given entity.
     * Points are centered on; other entities have their bounds fitted to the view.
     * @see MapControl#goTo(MPEntity)
     *
     * @param zoomLimit The maximum zoom to perform the fit operation.
     *                  A null value - The automated zoom limit of the solution is used, if available.
     */
    public void goTo(@NonNull MPEntity entity, @Nullable Double zoomLimit)
    {
        // A null entity does nothing, although the parameter is annotated non-null.
        if( entity != null )
        {
            if(entity.isPoint())
            {
                // Zoom in to 20 if below it, otherwise keep the current zoom
                CameraAnimator.animateToPosition(mapState.getMapProviderHolder().getMapProvider(),
                        mapRenderer.state.getMapState().getMapProviderHolder().getMapProvider().getCameraOperator().getCameraPosition(),
                        entity.getPosition(), true, mapState.getMapProviderHolder().getZoom() < 20 ? 20 : 0 ,
                        0,null);
            }else
            {

                if(zoomLimit == null)
                {
                    // This stays null when no solution is loaded, in which case the fit is not
                    // zoom-limited.
                    zoomLimit = QuadaRix.getSolution() != null ?
                            QuadaRix.getSolution().getConfig().getAutomatedZoomLimit() : null;
                }

                CameraAnimator.animateToBounds(mapState.getMapProviderHolder().getMapProvider(), entity.getBounds(), true, 0, zoomLimit);
            }

            // Integer.MAX_VALUE is skipped, as is the floor already current. Otherwise map state
            // is updated first, then selection, then the floor selector.
            int zGoToIndex = entity.getPosition().getFloorIndex();

            if (zGoToIndex != this.getCurrentFloorIndex() && zGoToIndex != Integer.MAX_VALUE)
            {
                mapState.setCurrentFloorIndex(zGoToIndex);

                selectFloor(zGoToIndex);
                if(getFloorSelector() != null)
                {
                    getFloorSelector().setSelectedFloorByZIndex(zGoToIndex);
                }

            }
        }
    }

    @Deprecated(since = "4.3.0")
    public void setMapLabelFont(@Nullable Typeface typeface, @Nullable String labelColor, boolean showHalo) {

        // A null typeface or color keeps the previous value, but the halo flag is always
        // overwritten.
        if (typeface != null) {
            MPViewModel.sTypeface = typeface;
        }

        if (labelColor != null) {
            MPViewModel.sLabelColor = labelColor;
        }

        MPViewModel.sShowHalo = showHalo;
    }



    private void initMapProvider(@NonNull MPIMapProvider mapProvider, @NonNull View mapView) {

        MapProviderSession session = new MapProviderSession(QuadaRix.getAPIKey(), mapProvider);
        mapState.setMapProviderSession(session);

        // The provider is attached only when neither a provider nor a map view is present yet. A
        // new session is stored on every call regardless.
        if(mapState.getMapProviderHolder().getMapProvider() == null && mapRenderer.getMapView() == null) // No map attached yet.
        {
            MainThreadExecutor.execute(()-> {
                attachProvider(mapProvider, mapView);
            });
        }
    }

    public void selectLocation(@NonNull final String locationId, MPSelectionBehavior selectionBehavior) {
        if (QuadaRix.isInitialized())
        {
            selectionController.selectLocation(QuadaRix.getLocationById(locationId), selectionBehavior);
        }
    }

   static void destroyPendingConfigs()
   {
       // Destroys every cached config, including those whose creation is still waiting for
       // QuadaRix.
       for(MPIMapConfig config : pendingConfigs.values())
       {
           config.destroy();
       }
       pendingConfigs.clear();
   }

    void setContextRef(@NonNull WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
    }



    /**
     * The registry gets the provider before the holder does, and padding is applied after the view
     * is set. This is how padding stored by setMapPadding before attachment reaches the map.
     */
    private void attachProvider(MPIMapProvider mapProvider, View mapView){
        listenerRegistry.setMapProvider(mapProvider);
        mapState.getMapProviderHolder().setMapProvider(mapProvider);
        mapRenderer.setMapView(mapView);
        mapRenderer.applyPadding();
    }

    /**
     * The data source MapRenderTask is given: this MapControl's own source, plus the locations the
     * current filter leaves on the map.
     */
    static class RenderSource implements MapControlSource
    {
        final MapControl mapControl;

        RenderSource(MapControl mapControl)
        {
            this.mapControl = mapControl;
        }

        @Override
        public List<MPLocation> getLocations() {
            return mapControl.dataSource.getLocations();
        }

        @Override
        public MPFloorSelectorInterface getFloorSelector() {
            return mapControl.dataSource.getFloorSelector();
        }

        @Override
        public MapPaddingController getPaddingController() {
            return mapControl.getPaddingController();
        }

        @Override
        public MapState getMapState() {
            return mapControl.dataSource.getMapState();
        }

        List<MPLocation> getFilteredLocations() {
            return mapControl.mapRenderer.getFilteredLocations();
        }
    }
}
