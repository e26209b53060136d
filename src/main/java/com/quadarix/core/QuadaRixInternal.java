/*
 * Holds the process-wide SDK state behind the static QuadaRix facade. initialize resolves the
 * solution and app config in the background and marks the instance ready on the main thread;
 * synchronizeContent then downloads the content, applies it on the main thread and loads the
 * location sources through the LocationCache, whose changes are forwarded to registered listeners.
 * Every asynchronous step captures generation and drops its result when terminate has raised it
 * since. Ready and sync listeners are queued under their list's lock, and each is called once,
 * then removed.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * The one running SDK instance: its start (solution, language, display rules, logging config),
 * the content synchronization, the content it holds and the map controls using it.
 */
public class QuadaRixInternal {
    private static final String TAG = "QuadaRixInternal";
    /**
     * Comma-separated types requested in one derived-geometry call; applyContent splits the answer
     * by the same three names.
     */
    static final String DERIVED_TYPES = "wall,extrusion,floorplan";
    /**
     * Created lazily by getInstance and never replaced; terminate only resets its fields.
     */
    private static QuadaRixInternal instance;

    private Context context;
    private String apiKey;
    /**
     * Volatile because background callbacks also write it; isReady orders states by their number.
     */
    private volatile QuadaRixState state = QuadaRixState.NOT_INITIALIZED;
    private volatile boolean terminating;
    /**
     * Raised only by terminate. Each asynchronous step captures it and ignores its result once it
     * has changed: a solution answer that arrives after terminate finds 1 instead of its captured
     * 0 and returns.
     */
    private volatile int generation;
    /**
     * Kept so that listeners added after a failed start still receive the failure.
     */
    private MIError initError;
    private volatile MPSolution solution;
    private volatile String language;
    private DisplayRuleSet displayRuleSet;
    private NetworkMonitor networkMonitor;
    private volatile MPVenueCollection venues;
    private volatile MPBuildingCollection buildings;
    private volatile List<MPCategory> categories = new ArrayList<>();
    private volatile List<MPUserRole> appUserRoles = new ArrayList<>();
    private DerivedGeometryStore derivedWalls;
    private DerivedGeometryStore derivedExtrusions;
    private DerivedGeometryStore derivedFloorplans;
    private LocationCache locationCache;
    /**
     * syncCalled marks that a synchronization was asked for, synchronizing that one is running,
     * and resolvingGatewayFromSync that one is waiting for the start to finish.
     */
    private volatile boolean syncCalled;
    private volatile boolean synchronizing;
    private volatile boolean resolvingGatewayFromSync;

    /**
     * These three lists are guarded by locking on the list itself, and listeners are only called
     * from snapshots taken under that lock.
     */
    private final List<OnQuadaRixReadyListener> readyListeners = new ArrayList<>();
    private final List<OnSyncDataReadyListener> syncListeners = new ArrayList<>();
    private final List<MapControl> mapControls = new ArrayList<>();
    /**
     * Copy-on-write, so tellListeners iterates without a lock and listeners may add or remove
     * themselves while being called.
     */
    private final List<LocationSourceListener> locationsUpdatedListeners = new CopyOnWriteArrayList<>();

    /**
     * Forwards what the location sources report to the locations-updated listeners. It is
     * registered after the cache's own observer and queues on the same main looper, so the
     * listeners hear of a change once the cache has indexed it.
     */
    private final MPLocationsObserver locationsObserver = new MPLocationsObserver() {
        @Override
        public void onLocationsUpdated(List<MPLocation> locations, MPLocationSource source) {
            tellListeners(listener -> listener.onLocationsAdded(locations, source.getSourceId()));
        }

        @Override
        public void onLocationsDeleted(List<MPLocation> locations, MPLocationSource source) {
            tellListeners(listener -> listener.onLocationsRemoved(locations, source.getSourceId()));
        }

        @Override
        public void onStatusChanged(MPLocationSourceStatus status, MPLocationSource source) {
            tellListeners(listener -> listener.onStatusChanged(status, source.getSourceId()));
        }
    };

    private QuadaRixInternal() {}

    private void tellListeners(Consumer<LocationSourceListener> call) {
        // The list is read when the posted task runs, so a listener added in between is told too.
        MainThreadExecutor.execute(() -> {
            for (final LocationSourceListener listener : locationsUpdatedListeners) {
                call.accept(listener);
            }
        });
    }

    static synchronized QuadaRixInternal getInstance() {
        // Synchronized so that two first callers can't create two instances.
        if (instance == null) {
            instance = new QuadaRixInternal();
        }
        return instance;
    }

    /**
     * Starts the SDK for the API key: sets up the log store and session, then resolves the
     * solution and its app config in the background. The listener hears the outcome on the main
     * thread. A second call with the key already started (and not failed) only adds the listener.
     */
    void initialize(Context appContext, String key, OnQuadaRixReadyListener listener) {
        // With the same key, an instance that is already started or ready and has not failed is
        // reused. A different key, or a retry after a failure, falls through and restarts.
        if (state != QuadaRixState.NOT_INITIALIZED && state != QuadaRixState.DATA_SYNCHRONIZATION_ERROR && key.equals(apiKey)) {
            addOnQuadaRixReadyListener(listener);
            return;
        }
        if (state != QuadaRixState.NOT_INITIALIZED) {
            // terminate drops the previous run's ready listeners without calling them, before the
            // new listener is queued.
            terminate();
        }
        // The application context is kept when there is one, rather than the context passed in.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        apiKey = key;
        networkMonitor = new NetworkMonitor(context);
        initError = null;
        state = QuadaRixState.INITIALIZING;
        // Queued before the request goes out, so the answer can't arrive before the listener is
        // there.
        if (listener != null) {
            synchronized (readyListeners) {
                readyListeners.add(listener);
            }
        }

        LogFileStore.init(context);
        LogManager.getInstance().startSession(context);

        state = QuadaRixState.INITIALIZING_RESOLVING_GATEWAY;
        // Captured before the request; a terminate or restart while the request runs makes
        // resolveSolution drop the answer.
        final int startGeneration = generation;
        HttpClient.enqueue(new HttpRequest.HttpRequestBuilder(SyncUrls.getSolutionsUrl(key)).build(),
                (request, body, statusCode, message) -> resolveSolution(startGeneration, body, statusCode));
    }

    /**
     * Runs in the background with the solutions answer: reads the solution, then its app config.
     */
    private void resolveSolution(int startGeneration, String body, int statusCode) {
        if (startGeneration != generation) {
            return;
        }
        // A non-200 status or a missing body fails the start, and the failure is reported on the
        // main thread like every other outcome.
        if (statusCode != 200 || body == null) {
            MPDebugLog.LogE(TAG, "The solution for the API key could not be loaded (status " + statusCode + ")");
            MainThreadExecutor.execute(() -> failInitialization(startGeneration, new MIError(MIErrorEnum.DATALOADER_SOLUTION_ERROR)));
            return;
        }
        final MPSolution newSolution;
        final String newLanguage;
        DisplayRuleSet ruleSet = null;
        LoggingConfig loggingConfig = new LoggingConfig();
        try {
            newSolution = MPJsonParser.parse(body, MPSolution.class);
            // A solution without a default language falls back to "en", which also decides which
            // app config is requested next.
            newLanguage = newSolution.getDefaultLanguage() != null ? newSolution.getDefaultLanguage() : "en";
            // Blocking request on this background thread; a null answer is treated as failure.
            final String appConfig = HttpClient.get(SyncUrls.getAppConfigUrl(newSolution.getId(), newLanguage));
            if (appConfig == null) {
                MainThreadExecutor.execute(() -> failInitialization(startGeneration, new MIError(MIErrorEnum.DATALOADER_SOLUTION_ERROR)));
                return;
            }
            final JsonElement tree = MPJsonParser.toTree(appConfig);
            // A missing displayRules key leaves the rule set null, and a missing loggingConfig key
            // keeps the default config built above.
            if (tree.isJsonObject()) {
                final JsonObject object = tree.getAsJsonObject();
                if (object.has("displayRules")) {
                    ruleSet = MPJsonParser.parse(object.get("displayRules"), DisplayRuleSet.class);
                }
                if (object.has("loggingConfig")) {
                    loggingConfig = MPJsonParser.parse(object.get("loggingConfig"), LoggingConfig.class);
                }
            }
        } catch (JsonParseException | IllegalStateException e) {
            // Malformed JSON, or a tree of the wrong shape, ends the start as a solution error.
            MPDebugLog.LogE(TAG, "The solution could not be read: " + e.getMessage());
            MainThreadExecutor.execute(() -> failInitialization(startGeneration, new MIError(MIErrorEnum.DATALOADER_SOLUTION_ERROR)));
            return;
        }
        final DisplayRuleSet finalRuleSet = ruleSet;
        final LoggingConfig finalLoggingConfig = loggingConfig;
        MainThreadExecutor.execute(() -> {
            // Checked again on the main thread, because terminate may run between posting this
            // task and running it.
            if (startGeneration != generation) {
                return;
            }
            solution = newSolution;
            language = newLanguage;
            displayRuleSet = finalRuleSet;
            if (finalLoggingConfig != null) {
                LogManager.getInstance().setConfig(finalLoggingConfig);
            }
            // terminate drops the cache, so each new start builds one; a cache that is already set
            // is kept.
            if (locationCache == null) {
                locationCache = new LocationCache();
            }
            // READY is set before the listeners run, so isReady already holds inside them.
            state = QuadaRixState.READY;
            HttpClient.setToken(apiKey);
            notifyReady(null);
        });
    }

    private void failInitialization(int startGeneration, MIError error) {
        if (startGeneration != generation) {
            return;
        }
        initError = error;
        // isInitialized stays true in this state, and initialize with the same key restarts from
        // scratch.
        state = QuadaRixState.DATA_SYNCHRONIZATION_ERROR;
        notifyReady(error);
    }

    private void notifyReady(MIError error) {
        final List<OnQuadaRixReadyListener> listeners;
        synchronized (readyListeners) {
            // Snapshot and clear under the lock, then call outside it, so each listener runs once
            // and may register others without the lock held.
            listeners = new ArrayList<>(readyListeners);
            readyListeners.clear();
        }
        for (final OnQuadaRixReadyListener listener : listeners) {
            listener.onQuadaRixReady(error);
        }
    }

    /**
     * Runs the listener on the main thread at once when the start has finished (with its error
     * if it failed), else when it finishes.
     */
    void addOnQuadaRixReadyListener(OnQuadaRixReadyListener listener) {
        if (listener == null) {
            return;
        }
        if (isReady()) {
            MainThreadExecutor.runOnMainThread(() -> listener.onQuadaRixReady(null));
        } else if (state == QuadaRixState.DATA_SYNCHRONIZATION_ERROR) {
            final MIError error = initError;
            MainThreadExecutor.runOnMainThread(() -> listener.onQuadaRixReady(error));
        } else {
            synchronized (readyListeners) {
                readyListeners.add(listener);
            }
        }
    }

    /**
     * Loads venues, buildings with floors, categories, app user roles, derived geometry and
     * locations, and hands them to the location cache. Without fullSync, content already
     * synchronized is kept and the listener is told at once. A call during a synchronization only
     * adds the listener; a call before the start has finished waits for it.
     */
    void synchronizeContent(boolean fullSync, OnSyncDataReadyListener listener) {
        // Registered first, so a call made during a running sync or gateway wait joins that sync's
        // result.
        addOnSyncDataReadyListener(listener);
        if (synchronizing || resolvingGatewayFromSync) {
            return;
        }
        // When content is already there, a non-full call ends at once with no error, which still
        // runs the map recovery in finishSync.
        if (!fullSync && syncCalled && venues != null) {
            finishSync(generation, null);
            return;
        }
        syncCalled = true;
        if (!isReady()) {
            // If the start never ran or failed, the sync fails at once with the start's stored
            // error, or with a solution error when none is stored.
            if (state == QuadaRixState.NOT_INITIALIZED || state == QuadaRixState.DATA_SYNCHRONIZATION_ERROR) {
                finishSync(generation, initError != null ? initError : new MIError(MIErrorEnum.DATALOADER_SOLUTION_ERROR));
                return;
            }
            // While the start is still running, the sync is parked on a ready listener: it begins
            // when the solution resolves, or fails with the start's error.
            resolvingGatewayFromSync = true;
            state = QuadaRixState.INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING;
            addOnQuadaRixReadyListener(error -> {
                resolvingGatewayFromSync = false;
                if (error != null) {
                    finishSync(generation, error);
                } else {
                    startSync();
                }
            });
            return;
        }
        startSync();
    }

    private void startSync() {
        synchronizing = true;
        state = QuadaRixState.APPUSERROLES_SYNCHRONIZING;
        final int syncGeneration = generation;
        // Requires a resolved solution. Its id and the language are taken here, so a language
        // change during the download doesn't mix languages within one sync.
        final String solutionId = solution.getId();
        final String lang = language;
        MainThreadExecutor.runInBackground(() -> {
            try {
                final String roles = HttpClient.get(SyncUrls.getAppUserRolesUrl(solutionId, lang));
                // Written from the background thread; because state is volatile, main-thread
                // readers see the write.
                state = QuadaRixState.DATA_SYNCHRONIZING;
                final String venueJson = HttpClient.get(SyncUrls.getVenuesUrl(solutionId, lang));
                final String buildingJson = HttpClient.get(SyncUrls.getBuildingsUrl(solutionId, lang, null));
                final String categoryJson = HttpClient.get(SyncUrls.getCategoriesUrl(solutionId, lang));
                final String derivedJson = HttpClient.get(SyncUrls.getDerivedGeometryUrl(DERIVED_TYPES, solutionId, null));
                // Any missing answer fails the whole sync and nothing is applied, so the old
                // content stays.
                if (roles == null || venueJson == null || buildingJson == null || categoryJson == null || derivedJson == null) {
                    MainThreadExecutor.execute(() -> finishSync(syncGeneration, new MIError(MIErrorEnum.DATALOADER_CONTENT_NETWORK_ERROR)));
                    return;
                }
                final List<MPUserRole> roleList = MPJsonParser.parseList(roles, MPUserRole.class);
                final List<MPVenue> venueList = MPJsonParser.parseList(venueJson, MPVenue.class);
                final List<MPBuilding> buildingList = MPJsonParser.parseList(buildingJson, MPBuilding.class);
                final List<MPCategory> categoryList = MPJsonParser.parseList(categoryJson, MPCategory.class);
                final List<MPDerivedGeometry> derivedList = MPJsonParser.parseList(derivedJson, MPDerivedGeometry.class);
                // Parsing happens here in the background, and only the finished lists move to the
                // main thread.
                MainThreadExecutor.execute(() -> applyContent(syncGeneration, roleList, venueList, buildingList, categoryList, derivedList));
            } catch (JsonParseException | IllegalStateException e) {
                MPDebugLog.LogE(TAG, "The content could not be read: " + e.getMessage());
                MainThreadExecutor.execute(() -> finishSync(syncGeneration, new MIError(MIErrorEnum.DATALOADER_CONTENT_NETWORK_ERROR)));
            }
        });
    }

    /**
     * On the main thread: keeps the content, rebuilds the search index and loads the locations
     * through the cache's sources (the live source unless the app set its own).
     */
    private void applyContent(int syncGeneration, List<MPUserRole> roleList, List<MPVenue> venueList, List<MPBuilding> buildingList,
                              List<MPCategory> categoryList, List<MPDerivedGeometry> derivedList) {
        if (syncGeneration != generation) {
            return;
        }
        // Each field is replaced by a new reference, so a reader sees either the old collection or
        // the new one, never a partly filled one.
        appUserRoles = roleList;
        venues = new MPVenueCollection(venueList);
        buildings = new MPBuildingCollection(buildingList);
        categories = categoryList;
        // Entries whose type matches none of the three names end up in no store.
        derivedWalls = new DerivedGeometryStore(ofType(derivedList, "wall"));
        derivedExtrusions = new DerivedGeometryStore(ofType(derivedList, "extrusion"));
        derivedFloorplans = new DerivedGeometryStore(ofType(derivedList, "floorplan"));

        final LocationCache cache = locationCache;
        // Read before clearCaches; it decides below between registering the current sources again
        // and passing null.
        final boolean hadSources = cache.hasSources();
        if (hadSources) {
            // What was indexed from the earlier content goes; the sources are registered again and
            // report their locations anew against the rebuilt index.
            cache.clearCaches();
        }
        cache.rebuildIndex(venueList, buildingList, categoryList);
        cache.setPoiTypes(solution.getPoiTypes());
        // Null when no sources were registered, which leaves the choice of sources to the cache.
        // Readiness is reported through loadSources below, so this listener does nothing.
        cache.setSources(hadSources ? new ArrayList<>(cache.getSources()) : null, null, null, error -> { });
        // loadSources may call the listener from several loads and from notifyWhenReady; the flag
        // lets only the first call finish the sync.
        final AtomicBoolean done = new AtomicBoolean();
        loadSources(cache, error -> {
            if (done.compareAndSet(false, true)) {
                MainThreadExecutor.execute(() -> finishSync(syncGeneration, error));
            }
        });
    }

    /**
     * Attaches the forwarding observer after the cache's own, starts the sources that have not
     * loaded, and reports through the listener when they are ready. A started source reports
     * through its own load, as its load may end before notifyWhenReady listens to it.
     */
    private void loadSources(LocationCache cache, OnResultReadyListener listener) {
        cache.setObserver(locationsObserver);
        boolean hasQuadaRixSource = false;
        for (final MPLocationSource source : cache.getSources()) {
            // Removed first, so repeated calls never attach the forwarding observer twice.
            source.removeLocationsObserver(locationsObserver);
            source.addLocationsObserver(locationsObserver);
            if (source instanceof MPQuadaRixLocationSource) {
                hasQuadaRixSource = true;
                // Only SDK sources that have not loaded, or are unavailable, are started; the
                // others are left to report through notifyWhenReady.
                if (source.getStatus() == MPLocationSourceStatus.NOT_INITIALIZED || source.getStatus() == MPLocationSourceStatus.UNAVAILABLE) {
                    ((MPQuadaRixLocationSource) source).loadLocations(listener);
                }
            }
        }
        if (hasQuadaRixSource) {
            cache.notifyWhenReady(true, listener);
        } else {
            // App-supplied sources alone are not waited for, and the listener hears success at
            // once, on the calling thread.
            listener.onResultReady(null);
        }
    }

    private static List<MPDerivedGeometry> ofType(List<MPDerivedGeometry> list, String type) {
        final List<MPDerivedGeometry> result = new ArrayList<>();
        for (final MPDerivedGeometry geometry : list) {
            // Case-sensitive match; a geometry with a null type matches nothing.
            if (type.equals(geometry.type)) {
                result.add(geometry);
            }
        }
        return result;
    }

    private void finishSync(int syncGeneration, MIError error) {
        if (syncGeneration != generation) {
            return;
        }
        synchronizing = false;
        // A sync that failed before the start finished leaves the start's state alone. Otherwise,
        // when isReady holds, the state returns to READY, also after a failed download.
        if (isReady()) {
            state = QuadaRixState.READY;
        }
        final List<OnSyncDataReadyListener> listeners;
        synchronized (syncListeners) {
            // The same snapshot-and-clear as for the ready listeners: every waiting listener hears
            // this outcome once, and later calls must register again.
            listeners = new ArrayList<>(syncListeners);
            syncListeners.clear();
        }
        for (final OnSyncDataReadyListener listener : listeners) {
            listener.onSyncDataReady(error);
        }
        // Maps past the sync states go back to the plain map state with the new content.
        if (error == null) {
            final List<MapControl> controls;
            synchronized (mapControls) {
                controls = new ArrayList<>(mapControls);
            }
            for (final MapControl mapControl : controls) {
                mapControl.recoverIfInvalid();
            }
        }
    }

    /**
     * The listener hears the end of the running or next synchronization.
     */
    void addOnSyncDataReadyListener(OnSyncDataReadyListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (syncListeners) {
            // Duplicates are ignored, so a listener registered twice hears one result.
            if (!syncListeners.contains(listener)) {
                syncListeners.add(listener);
            }
        }
    }

    /**
     * Sets the app's own sources, or (with a null list) the sources with the given ids; the
     * listener hears on the main thread when they are ready. Ids given while sources already run
     * are added as live sources, and the default source leaves with its locations reported
     * deleted. Replaced sources lose the locations that the new ones don't hold the same way, and
     * the SDK's forget their last answer, so they report all again when they come back.
     */
    void setLocationSources(List<MPLocationSource> sources, Collection<String> sourceIds, OnResultReadyListener listener) {
        final LocationCache cache = locationCache;
        if (cache == null) {
            if (listener != null) {
                // Without a cache, the error is reported at once on the calling thread, not posted
                // to the main thread as below.
                listener.onResultReady(new MIError(MIErrorEnum.DATALOADER_LOCATION_DATA_SOURCES_ERROR));
            }
            return;
        }
        final AtomicBoolean reported = new AtomicBoolean();
        // Wraps the listener so that only the first report gets through, always posted to the main
        // thread, since loadSources may report more than once.
        final OnResultReadyListener once = error -> {
            if (reported.compareAndSet(false, true) && listener != null) {
                MainThreadExecutor.runOnMainThread(() -> listener.onResultReady(error));
            }
        };
        // Snapshot taken before the change. After removeAll it holds only the sources that are no
        // longer registered: [default, A] with A kept leaves [default].
        final List<MPLocationSource> replaced = new ArrayList<>(cache.getSources());
        if (sources == null && sourceIds != null && cache.hasSources()) {
            // Ids added while sources are running are handled by the cache alone, and the listener
            // still hears through loadSources below.
            cache.setLiveSources(new ArrayList<>(sourceIds));
        } else {
            cache.setSources(sources, null, sourceIds, once);
        }
        replaced.removeAll(cache.getSources());
        for (final MPLocationSource source : replaced) {
            if (source instanceof MPQuadaRixLocationSource) {
                source.clearCache();
            }
            // Detaching stops removed sources from reaching the locations-updated listeners.
            source.removeLocationsObserver(locationsObserver);
        }
        loadSources(cache, once);
    }

    /**
     * Changes the language: the location sources load again in it.
     */
    void setLanguage(String newLanguage) {
        if (newLanguage == null || newLanguage.equals(language)) {
            return;
        }
        language = newLanguage;
        final LocationCache cache = locationCache;
        // Before a cache with sources exists, only the field changes and nothing is reloaded.
        if (cache != null && cache.hasSources()) {
            // The cache takes the new language first, then reloads its locations with the API key.
            cache.updateLanguage();
            cache.resetLocations(apiKey);
        }
    }

    /**
     * Ends the SDK: the location cache terminates, pending map configs are destroyed and the log
     * package is finished. isTerminating() is true while it runs.
     */
    void terminate() {
        // generation rises before anything is torn down, so callbacks posted by the ending run
        // find a changed value and return.
        terminating = true;
        generation++;
        if (locationCache != null) {
            locationCache.terminate();
            locationCache = null;
        }
        MapControl.destroyPendingConfigs();
        if (state != QuadaRixState.NOT_INITIALIZED) {
            LogManager.getInstance().finishPackage();
        }
        HttpClient.setToken(null);
        // Waiting ready and sync listeners are dropped without being called.
        synchronized (readyListeners) {
            readyListeners.clear();
        }
        synchronized (syncListeners) {
            syncListeners.clear();
        }
        synchronized (mapControls) {
            mapControls.clear();
        }
        locationsUpdatedListeners.clear();
        solution = null;
        language = null;
        displayRuleSet = null;
        venues = null;
        buildings = null;
        // Categories and roles go back to empty lists, not null, so getCategory and
        // getAppUserRoles need no null check.
        categories = new ArrayList<>();
        appUserRoles = new ArrayList<>();
        derivedWalls = null;
        derivedExtrusions = null;
        derivedFloorplans = null;
        syncCalled = false;
        synchronizing = false;
        resolvingGatewayFromSync = false;
        initError = null;
        // The API key stays: uploads that finishPackage started still answer into its log folder.
        state = QuadaRixState.NOT_INITIALIZED;
        // terminating falls back only after every field is reset, so isTerminating covers the
        // whole teardown; the context and the network monitor are kept.
        terminating = false;
    }

    boolean registerMapControlInstance(MapControl mapControl) {
        synchronized (mapControls) {
            // A duplicate registration returns false and leaves the list unchanged.
            if (mapControls.contains(mapControl)) {
                return false;
            }
            mapControls.add(mapControl);
            return true;
        }
    }

    void unregisterMapControlInstance(MapControl mapControl) {
        synchronized (mapControls) {
            mapControls.remove(mapControl);
        }
    }

    boolean hasMapControlInstances() {
        synchronized (mapControls) {
            return !mapControls.isEmpty();
        }
    }

    void addLocationsUpdatedListener(LocationSourceListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !locationsUpdatedListeners.contains(listener)) {
            locationsUpdatedListeners.add(listener);
        }
    }

    void removeLocationsUpdatedListener(LocationSourceListener listener) {
        locationsUpdatedListeners.remove(listener);
    }

    QuadaRixState getState() {
        return state;
    }

    /**
     * True once the solution has resolved, also while content synchronizes.
     */
    boolean isReady() {
        // Compares the states' numbers: every state above NO_DATA_SYNCHRONIZED counts as ready, so
        // the numeric order of QuadaRixState decides the answer.
        return state.getState() > QuadaRixState.NO_DATA_SYNCHRONIZED.getState();
    }

    boolean isInitialized() {
        // Also true after a failed start; only terminate makes it false again.
        return state != QuadaRixState.NOT_INITIALIZED;
    }

    public boolean isTerminating() {
        return terminating;
    }

    boolean hasSynchronizeContentBeenCalled() {
        return syncCalled;
    }

    boolean isSynchronizingContent() {
        return synchronizing;
    }

    /**
     * True while a synchronization waits for the start to resolve the solution.
     */
    boolean isResolvingGatewayFromSync() {
        return resolvingGatewayFromSync;
    }

    Context getContext() {
        return context;
    }

    String getAPIKey() {
        return apiKey;
    }

    String getLanguage() {
        return language;
    }

    MPSolution getSolution() {
        return solution;
    }

    MPVenueCollection getVenues() {
        return venues;
    }

    MPBuildingCollection getBuildings() {
        return buildings;
    }

    MPCategory getCategory(String key) {
        for (final MPCategory category : categories) {
            // Returns the first category whose key matches ignoring case. Categories with a null
            // key are skipped, and a null argument finds nothing.
            if (category.getKey() != null && category.getKey().equalsIgnoreCase(key)) {
                return category;
            }
        }
        return null;
    }

    List<MPUserRole> getAppUserRoles() {
        return appUserRoles;
    }

    NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    DisplayRuleSet getDisplayRuleSet() {
        return displayRuleSet;
    }

    LocationCache getLocationService() {
        // Null before the solution resolves and after terminate.
        return locationCache;
    }

    DerivedGeometryStore getDerivedWalls() {
        // The three derived stores are null until the first sync applies content, and null again
        // after terminate.
        return derivedWalls;
    }

    DerivedGeometryStore getDerivedExtrusions() {
        return derivedExtrusions;
    }

    DerivedGeometryStore getDerivedFloorplans() {
        return derivedFloorplans;
    }
}
