/*
 * Keeps one MapControl's location list in step with the location sources and turns redraw requests
 * into drawing passes. redraw merges calls made before its task runs into one task on the main
 * thread. render reads the projection there, then runs a MapRenderTask in the background.
 * onRenderDone runs back on the main thread: it reports readiness once, shows the selection again
 * and starts at most one pending pass. Filters and highlights are immutable lists replaced as a
 * whole, so the background task always reads a complete one.
 */
package com.quadarix.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.core.models.MPOnMarkerClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Draws one MapControl's locations: holds the rendering state and runs a {@link MapRenderTask} for
 * each redraw, one at a time. The first finished pass reports the MapControl as ready.
 */
final class MapRenderer
{
    // The states MapControl.init names.
    static final int STATE_NOT_INITIALIZED = 0;
    static final int STATE_DATA_NOT_SYNCHRONIZED = 1;
    static final int STATE_DATA_SYNCHRONIZING = 2;
    static final int STATE_DATA_SYNC_FAILED = 3;
    /**
     * State values are ordered: onDataReady only raises the state up to STATE_MAP, so the
     * navigation, search and route states above it are kept.
     */
    static final int STATE_MAP = 4;
    static final int STATE_NAVIGATION = 5;
    static final int STATE_SEARCH = 6;
    static final int STATE_RENDER_ROUTE = 7;

    /**
     * The locations of the map's sources; guarded by itself.
     */
    final ArrayList<MPLocation> locations = new ArrayList<>();

    final MapControlSource state;

    /**
     * destroyed makes redraw, render and refresh do nothing. active is set by onDataReady and
     * allows location changes, setMapView and onStart to redraw. While stopped, passes are only
     * marked pending, until onStart.
     */
    volatile boolean destroyed;
    volatile boolean active;
    volatile boolean stopped;

    @Nullable MPClusterIconAdapter clusterIconAdapter;

    /**
     * The locations drawn by the last pass; filled from MapRenderTask's parallel stream.
     */
    final Set<MPLocation> renderedLocations = ConcurrentHashMap.newKeySet();

    /**
     * The selected location and the highlighted ones are never merged into a cluster.
     */
    final ClusterSource clusterSource;

    /**
     * Keeps {@link #locations} in step with the location sources.
     */
    final LocationSourceListener locationsUpdatedListener = new LocationSourceListener() {
        @Override
        public void onStatusChanged(MPLocationSourceStatus newStatus, int index) {
        }

        @Override
        public void onLocationsAdded(List<MPLocation> added, int index) {
            // A HashSet makes each membership test in removeIf take constant time instead of
            // scanning the added list.
            Set<MPLocation> addedSet = new HashSet<>(added);
            synchronized (locations) {
                // Any location already in the list is removed first, so a re-added location is
                // replaced rather than listed twice, and it moves to the end.
                locations.removeIf(addedSet::contains);
                locations.addAll(added);
            }
            // Called outside the lock, so the app listener and the redraw never run while the list
            // is held.
            onLocationsChanged(added);
        }

        @Override
        public void onLocationsRemoved(List<MPLocation> removed, int index) {
            Set<MPLocation> removedSet = new HashSet<>(removed);
            synchronized (locations) {
                locations.removeIf(removedSet::contains);
            }
            onLocationsChanged(removed);
        }
    };

    private final MapActions actions;
    private final MapControl.RenderSource renderSource;

    private volatile int currentState = STATE_NOT_INITIALIZED;
    @Nullable private View mapView;
    private final Map<String, MPOnMarkerClickListener> markerClickListeners = new ConcurrentHashMap<>();

    // Replaced as a whole, never changed in place: MapRenderTask reads them from another thread.
    @NonNull private volatile List<MPLocation> filteredLocations = Collections.emptyList();
    @NonNull private volatile List<MPLocation> highlightedLocations = Collections.emptyList();
    // The single location of a filter whose info window shows.
    @Nullable private String filterInfoWindowLocationId;

    // Main thread only.
    private boolean rendering;
    /**
     * Requests made while a pass runs or while stopped only set this flag, and onRenderDone turns
     * any number of them into one extra pass.
     */
    private boolean renderPending;
    /**
     * Makes the first finished pass the only one that runs checkCameraTarget and notifies the
     * ready listener.
     */
    private boolean readyNotified;
    /**
     * Atomic because redraw is not limited to the main thread; it stays true from when the task is
     * queued until that task starts.
     */
    private final AtomicBoolean redrawQueued = new AtomicBoolean();

    MapRenderer(MapControlSource state, SelectionCallbacks selectionCallbacks, MapActions actions)
    {
        this.state = state;
        this.actions = actions;
        this.renderSource = new MapControl.RenderSource(state.getMapState().getMapControl());
        // A location may join a cluster only if it is not the selected one (compared by reference)
        // and not in the highlight list; the field is read on each call, so a new highlight counts
        // from the next pass.
        this.clusterSource = location -> location != state.getMapState().getSelectedLocation()
                && !highlightedLocations.contains(location);
    }

    private MapControl getMapControl() {
        return state.getMapState().getMapControl();
    }

    @Nullable
    private MPIMapProvider getMapProvider() {
        return state.getMapState().getMapProviderHolder().getMapProvider();
    }

    int getState() {
        return currentState;
    }

    void setState(int newState) {
        this.currentState = newState;
    }

    /**
     * The content is synchronized (or failed to be). On success the locations are taken from the
     * location cache and the map is drawn; an error goes to the MapControl's ready listener.
     */
    void onDataReady(@Nullable MIError error)
    {
        if (destroyed) {
            return;
        }
        // On failure the ready listener gets the error straight away, with no drawing pass, and
        // active is left as it was.
        if (error != null) {
            setState(STATE_DATA_SYNC_FAILED);
            notifyReady(error);
            return;
        }

        LocationCache cache = QuadaRix.getInstance().getLocationService();
        // Rebuilt from the cache under the lock; with no cache, or a cache with no sources, the
        // list ends up empty.
        synchronized (locations) {
            locations.clear();
            if (cache != null && cache.hasSources()) {
                locations.addAll(cache.getLocations());
            }
        }

        if (currentState < STATE_MAP) {
            setState(STATE_MAP);
        }
        // Must be set before redraw, because render returns at once while active is false.
        active = true;
        redraw();
    }

    private void notifyReady(@Nullable MIError error)
    {
        ListenerRegistry registry = getMapControl().getListenerRegistry();
        OnMapControlReadyListener listener = registry.getMapControlReadyListener();
        if (listener != null) {
            // Cleared first so the listener is told at most once.
            registry.setMapControlReadyListener(null);
            listener.onMapControlReady(getMapControl(), error);
        }
    }

    private void onLocationsChanged(List<MPLocation> changed)
    {
        // The app listener is told about the changed locations before the redraw; nothing is
        // redrawn until onDataReady has made the renderer active.
        OnWillUpdateLocationsOnMap listener = LocationCache2.getInstance().getOnWillUpdateLocationsOnMap();
        if (listener != null) {
            listener.onWillUpdateLocationsOnMap(changed);
        }
        if (active) {
            redraw();
        }
    }

    @Nullable
    View getMapView() {
        return mapView;
    }

    /**
     * Set when the provider is attached; a map that is already ready is drawn on it.
     */
    void setMapView(@Nullable View mapView)
    {
        this.mapView = mapView;
        if (active) {
            redraw();
        }
    }

    /**
     * Asks the location sources again in the background, and redraws.
     * @return false when there is nothing to draw on yet
     */
    boolean refresh()
    {
        if (destroyed || !active || getMapProvider() == null) {
            return false;
        }
        LocationCache cache = QuadaRix.getInstance().getLocationService();
        if (cache != null) {
            // The source refresh runs off the main thread and is not awaited; the redraw below
            // draws the list as it is now.
            MainThreadExecutor.runInBackground(cache::refreshSources);
        }
        redraw();
        return true;
    }

    /**
     * Queues a drawing pass on the main thread; calls before it runs share it.
     */
    void redraw()
    {
        // Only the first of several calls posts a task; e.g. three calls before the task runs post
        // one task and give one pass.
        if (destroyed || !redrawQueued.compareAndSet(false, true)) {
            return;
        }
        MainThreadExecutor.execute(() -> {
            // Cleared before render, so a call made during this pass queues the next task instead
            // of being lost.
            redrawQueued.set(false);
            render();
        });
    }

    /**
     * Starts a MapRenderTask in the background, or marks a pass pending while one runs.
     * The projection is read here, on the main thread.
     */
    private void render()
    {
        if (destroyed || !active) {
            return;
        }
        MPIMapProvider provider = getMapProvider();
        // With no provider, or while QuadaRix is terminating, the request is dropped rather than
        // marked pending, so a later redraw is needed.
        if (provider == null || QuadaRix.getInstance().isTerminating()) {
            return;
        }
        // A running pass or a stopped map turns the request into the pending flag instead of
        // starting a second task at the same time.
        if (stopped || rendering) {
            renderPending = true;
            return;
        }
        rendering = true;

        // The config captures the projection at this moment, so the whole pass uses one camera
        // view; icons, labels and polygons are all enabled.
        MPMapRendererConfig config = new MPMapRendererConfig.Builder()
                .setProjection(provider.getCameraOperator().getProjection())
                .setIconsEnabled(true)
                .setLabelsEnabled(true)
                .setPolygonsEnabled(true)
                .build();

        // Makes sure onRenderDone is queued only once per pass, although both the task and the
        // finally block may call the listener.
        AtomicBoolean done = new AtomicBoolean();
        MPReadyListener readyListener = () -> {
            if (done.compareAndSet(false, true)) {
                MainThreadExecutor.execute(this::onRenderDone);
            }
        };
        // The display rule set is held weakly, so the pass does not keep it alive.
        MapRenderTask task = new MapRenderTask(config, this, readyListener, renderSource,
                new WeakReference<>(QuadaRix.getInstance().getDisplayRuleSet()));

        // The task returns early in some cases without telling its listener; finally covers them.
        MainThreadExecutor.runInBackground(() -> {
            try {
                task.run();
            } finally {
                readyListener.onResult();
            }
        });
    }

    private void onRenderDone()
    {
        // Cleared before the destroyed check, so the flag is reset whenever a task has finished.
        rendering = false;
        if (destroyed) {
            return;
        }
        if (!readyNotified) {
            readyNotified = true;
            getMapControl().getListenerRegistry().checkCameraTarget();
            notifyReady(null);
        }
        // The selection is shown again after every pass.
        refreshSelection();
        if (renderPending) {
            renderPending = false;
            render();
        }
    }

    /**
     * Shows the info window of the selected location (or of a filter's single location) again.
     */
    void refreshSelection()
    {
        MPIMapProvider provider = getMapProvider();
        if (provider == null || destroyed) {
            return;
        }
        MapState mapState = state.getMapState();
        MPLocation selected = mapState.getSelectedLocation();
        if (selected != null) {
            // The info window is shown again only if it was open and the selected location is on
            // the displayed floor.
            if (mapState.isInfoWindowShown() && selected.getFloorIndex() == mapState.getFloorIndex()) {
                provider.selectLocation(selected.getLocationId(), true, null);
            }
        } else if (filterInfoWindowLocationId != null) {
            provider.selectLocation(filterInfoWindowLocationId, true, null);
        }
    }

    /**
     * @return listeners of single markers by marker id
     */
    Map<String, MPOnMarkerClickListener> getMarkerClickListeners() {
        // Returns the live map, not a copy.
        return markerClickListeners;
    }

    /**
     * When the camera comes to rest, the locations in view are drawn.
     */
    void onCameraEvent(MPCameraEvent event)
    {
        // Other camera events do not redraw; moving the camera leads to one redraw once it
        // settles.
        if (event == MPCameraEvent.IDLE) {
            redraw();
        }
    }

    /**
     * @return the other locations the last pass merged into the cluster the location heads: those
     * marked clustered on its floor within the cluster radius of it at the current zoom; empty
     * when it heads none
     */
    @NonNull
    List<MPLocation> getClusterMembers(@NonNull MPLocation head)
    {
        List<MPLocation> members = new ArrayList<>();
        MPIMapProvider provider = getMapProvider();
        MPPoint point = head.getPoint();
        if (provider == null || point == null) {
            return members;
        }
        // The world size doubles with each zoom level, e.g. at zoom 3 it is WORLD_SIZE × 8;
        // toScreen places both points at this size before their distance is compared with
        // CLUSTER_RADIUS.
        double worldSize = LocationClusterer.WORLD_SIZE * Math.pow(2.0, provider.getCameraOperator().getCameraPosition().getZoom());
        double[] headPoint = LocationClusterer.toScreen(point, worldSize);
        synchronized (locations) {
            for (MPLocation location : locations) {
                MPPoint other = location.getPoint();
                // Only locations that the last pass marked clustered count; the head itself,
                // locations without a point and locations on other floors are skipped.
                if (location.clustered && location != head && other != null && location.getFloorIndex() == head.getFloorIndex()) {
                    double[] otherPoint = LocationClusterer.toScreen(other, worldSize);
                    // The test is strictly less than the radius, so a location exactly
                    // CLUSTER_RADIUS away is not a member.
                    if (Math.hypot(headPoint[0] - otherPoint[0], headPoint[1] - otherPoint[1]) < LocationClusterer.CLUSTER_RADIUS) {
                        members.add(location);
                    }
                }
            }
        }
        return members;
    }

    /**
     * @return the locations the filter leaves on the map; empty for no filter
     */
    @NonNull
    List<MPLocation> getFilteredLocations() {
        return filteredLocations;
    }

    /**
     * Queries the locations matching the filter, then filters the map to them (see
     * {@link #filterLocations}). With allowFloorChange, the floor of the first result becomes
     * current when no result is on the current floor.
     */
    void setFilter(MPFilter filter, boolean moveCamera, boolean showInfoWindow, int animationDuration,
                   boolean allowFloorChange, @Nullable MPSuccessListener listener, boolean zoomToFit, @Nullable Double maxZoom)
    {
        LocationCache cache = QuadaRix.getInstance().getLocationService();
        // Without a location service the filter is not applied and the listener is never called.
        if (cache == null) {
            return;
        }
        // The query result is handed back to the main thread, where destroyed is checked again
        // because the query runs asynchronously.
        cache.queryLocationsAsync(null, filter, (result, error) -> MainThreadExecutor.runOnMainThread(() -> {
            if (destroyed) {
                return;
            }
            // A null result counts as no matches, and an empty filter then shows all locations.
            List<MPLocation> found = result != null ? result : new ArrayList<>();
            // E.g. results on floors 2 and 3 while floor 1 is shown switch the map to floor 2, the
            // first result's floor; one result on floor 1 keeps the floor.
            if (allowFloorChange && !found.isEmpty()) {
                int floorIndex = state.getMapState().getCurrentFloorIndex();
                boolean onCurrentFloor = false;
                for (MPLocation location : found) {
                    if (location.getFloorIndex() == floorIndex) {
                        onCurrentFloor = true;
                        break;
                    }
                }
                if (!onCurrentFloor) {
                    getMapControl().selectFloor(found.get(0).getFloorIndex());
                }
            }
            filterLocations(found, moveCamera, showInfoWindow, animationDuration, listener, zoomToFit, maxZoom);
        }));
    }

    /**
     * Leaves only the given locations on the map (an empty list shows all).
     *
     * @return false once the renderer is destroyed
     */
    boolean filterLocations(@NonNull List<MPLocation> filter, boolean moveCamera, boolean showInfoWindow,
                            int animationDuration, @Nullable MPSuccessListener listener, boolean zoomToFit,
                            @Nullable Double maxZoom)
    {
        if (destroyed) {
            return false;
        }
        // A copy is stored, so later changes to the caller's list do not affect the filter.
        filteredLocations = Collections.unmodifiableList(new ArrayList<>(filter));
        // Set only when there is exactly one location and showInfoWindow is true; refreshSelection
        // shows it after the next pass.
        filterInfoWindowLocationId = showInfoWindow && filter.size() == 1 ? filter.get(0).getLocationId() : null;

        if (moveCamera && !filter.isEmpty()) {
            moveCameraTo(filter, animationDuration, zoomToFit, maxZoom);
        }
        redraw();

        // Called once the filter is stored and a pass is queued, not after the pass has drawn.
        if (listener != null) {
            listener.onSuccess();
        }
        return true;
    }

    void clearFilter()
    {
        filteredLocations = Collections.emptyList();
        // The provider's selection is cleared only if it came from the filter and no location is
        // selected.
        if (filterInfoWindowLocationId != null) {
            filterInfoWindowLocationId = null;
            MPIMapProvider provider = getMapProvider();
            if (provider != null && state.getMapState().getSelectedLocation() == null) {
                provider.deselectLocation();
            }
        }
        redraw();
    }

    /**
     * The highlighted locations are drawn on their own, never merged into a cluster (MapRenderTask
     * gives only the selected location the selected look).
     */
    void setHighlight(@NonNull List<MPLocation> highlight, boolean moveCamera, int animationDuration,
                      boolean zoomToFit, @Nullable Double maxZoom)
    {
        // Copied and replaced as a whole; the cluster source uses the new list from the next pass.
        highlightedLocations = Collections.unmodifiableList(new ArrayList<>(highlight));
        if (moveCamera && !highlight.isEmpty()) {
            moveCameraTo(highlight, animationDuration, zoomToFit, maxZoom);
        }
        redraw();
    }

    void clearHighlight()
    {
        highlightedLocations = Collections.emptyList();
        redraw();
    }

    /**
     * Fits the locations' bounds into the view, or centers on them keeping the zoom.
     */
    private void moveCameraTo(List<MPLocation> targets, int animationDuration, boolean zoomToFit, @Nullable Double maxZoom)
    {
        MPIMapProvider provider = getMapProvider();
        if (provider == null) {
            return;
        }
        // Merges the targets' bounds and skips locations without bounds; e.g. boxes with lat 1..2
        // and 4..5 give south 1 and north 5.
        double south = Double.MAX_VALUE, west = Double.MAX_VALUE, north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;
        for (MPLocation location : targets) {
            MPLatLngBounds bounds = location.getBounds();
            if (bounds == null) {
                continue;
            }
            south = Math.min(south, bounds.getSouthWest().getLat());
            west = Math.min(west, bounds.getSouthWest().getLng());
            north = Math.max(north, bounds.getNorthEast().getLat());
            east = Math.max(east, bounds.getNorthEast().getLng());
        }
        // south is still Double.MAX_VALUE only when no target had bounds, and then the camera
        // stays where it is.
        if (south > north) {
            return;
        }

        // A duration of zero or less moves the camera without animation.
        boolean animate = animationDuration > 0;
        if (zoomToFit) {
            MPLatLngBounds bounds = new MPLatLngBounds(new MPLatLng(south, west), new MPLatLng(north, east));
            CameraAnimator.animateToBounds(provider, bounds, animate, 0, maxZoom);
        } else {
            // Centres on the midpoint of the merged box, starting from the current camera
            // position; e.g. lat 1..5 gives a centre latitude of 3.
            CameraAnimator.animateToPosition(provider, provider.getCameraOperator().getCameraPosition(),
                    new MPPoint((south + north) / 2, (west + east) / 2), animate, 0, animationDuration, null);
        }
    }

    /**
     * Back to the plain map state (from navigation, search or route rendering).
     */
    void resetMapState()
    {
        // Sets STATE_MAP even from a higher state, unlike onDataReady, which only raises the
        // state.
        setState(STATE_MAP);
        redraw();
    }

    void clearLocations()
    {
        // Clears the locations, the filter and the highlight, but queues no redraw.
        synchronized (locations) {
            locations.clear();
        }
        renderedLocations.clear();
        filteredLocations = Collections.emptyList();
        highlightedLocations = Collections.emptyList();
        filterInfoWindowLocationId = null;
    }

    void onStart()
    {
        // Redraws at once if data is ready, which also covers any pass that was marked pending
        // while the map was stopped.
        stopped = false;
        if (active) {
            redraw();
        }
    }

    /**
     * A new floor selector is shown the current building's floors.
     */
    void onFloorSelectorChanged() {
        actions.getFloorSelection().refresh();
    }

    /**
     * Hands the padding controller's padding to the provider as (start, top, end, bottom).
     */
    void applyPadding()
    {
        MPIMapProvider provider = getMapProvider();
        if (provider == null) {
            return;
        }
        MapPadding padding = state.getPaddingController().getPadding();
        // The provider takes the sides as start, top, end, bottom, not in the constructor's top,
        // left, bottom, right order.
        provider.setPadding(padding.getStart(), padding.getTop(), padding.getEnd(), padding.getBottom());
    }
}
