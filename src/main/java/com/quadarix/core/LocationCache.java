/*
 * Keeps every location from a set of location sources in lookup maps keyed by location id, numeric
 * id and external id, plus a spatial cell index, and exposes them to a native MILocationService
 * through one LocationServiceSource adapter. Sources report changes to a SourceObserver, which
 * posts the work through MainThreadExecutor.execute. processUpdate fills the cells and maps and
 * then forwards converted MILocations to the registered native observers; processDeletion reverses
 * those steps. rebuildIndex must run before updates arrive, because it builds the venue cell grids
 * that both processors look up and the group indices the native service uses. Queries return
 * native numeric ids that are mapped back through locationIdsByNumericId, and terminate sets a
 * flag and detaches both helper objects so queued work stops.
 */
package com.quadarix.core;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;
import com.quadarix.core.errors.QuadaRixException;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.livedata.MPQuadaRixLiveLocationSource;
import com.mapspeople.micommon.MIGroup;
import com.mapspeople.micommon.MILocation;
import com.mapspeople.micommon.MILocationService;
import com.mapspeople.micommon.MILocationSource;
import com.mapspeople.micommon.MILocationSourceStatus;
import com.mapspeople.micommon.MILocationStatus;
import com.mapspeople.micommon.MILocationsObserver;
import com.mapspeople.micommon.MITextProperty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Supports caching of locations from various sources.
 */
class LocationCache {
    static {
        // Runs once when the class is loaded, before any constructor calls
        // LibraryLoader.loadLibrary.
        LibraryLoader.init();
    }

    /**
     * Checked by rebuildIndex between phases, by deliverLocations and by the observer callbacks;
     * this class sets it but never resets it.
     */
    private final AtomicBoolean terminated = new AtomicBoolean();
    /**
     * Recomputed by SourceObserver.computeStatus from the statuses of all current sources, and
     * passed to the native side through LocationServiceSource.status.
     */
    private MPLocationSourceStatus status;
    /**
     * Lower-case venue administrative id to the grid cells covering that venue's area; the key
     * "NO_VENUE_GRID_KEY" holds cells for venue-less locations and grows on demand in
     * processUpdate.
     */
    private HashMap<String, List<MPLatLngBounds>> venueGrids = new HashMap<>();
    /**
     * Cell bounds to the locations inside that cell and each one's floor index; filled by
     * processUpdate and read by getLocationsInExtent.
     */
    private HashMap<MPLatLngBounds, Map<MPLocation, Integer>> cellLocations = new HashMap<>();
    /**
     * Stays null when the micommon library fails to load in the constructor.
     */
    private MILocationService locationService = null;
    /**
     * Live sources created for explicit source ids by getOrCreateSources or setLiveSources, keyed
     * by that id.
     */
    private final HashMap<String, MPLocationSource> sourcesById = new HashMap<>(16);
    /**
     * External id to the location ids carrying it; addLocations keeps each id at most once per
     * list.
     */
    private final HashMap<String, ArrayList<String>> locationIdsByExternalId = new HashMap<>(1024);
    private String language;

    /**
     * Native observers added through the adapter; they receive updates and deletions as
     * MILocations or numeric ids.
     */
    private final List<MILocationsObserver> observers = new ArrayList<>();
    private SourceObserver sourceObserver = null;
    private LocationServiceSource sourceAdapter = null;
    /**
     * Active sources in order; terminate sets this to null, after which setSources reports an
     * error and notifyWhenReady reports at once.
     */
    private List<MPLocationSource> sources = new ArrayList<>();

    /**
     * Location id to the stored location; the main store that queries resolve against.
     */
    private final HashMap<String, MPLocation> locationsById = new HashMap<>();
    /**
     * Native numeric id to location id, used to turn native query results back into locations.
     */
    private final SparseArray<String> locationIdsByNumericId = new SparseArray<>();

    /**
     * Default live source with no source id, created lazily by getLiveSource and used when no ids
     * are given.
     */
    private MPLocationSource liveSource;
    private MPLocationsObserver externalObserver;

    /**
     * Groups handed to locationService.setGroups; each group's index equals its position, because
     * rebuildIndex adds them in index order.
     */
    private ArrayList<MIGroup> groups;
    /**
     * Group index to category key or venue or building administrative id, for all groups built by
     * rebuildIndex.
     */
    private SparseArray<String> groupIds = new SparseArray<>();
    /**
     * Same indices as groupIds, but holding only venues and buildings.
     */
    private SparseArray<String> venueAndBuildingIds = new SparseArray<>();
    /**
     * Position in the last list given to setPoiTypes mapped to that POI type's name.
     */
    private final SparseArray<String> poiTypeNames = new SparseArray<>();

    /**
     * The service, status, adapter and source observer are set up only when the native library
     * loads; otherwise status and sourceAdapter stay null.
     */
    LocationCache() {
        if (LibraryLoader.loadLibrary("micommon")) {
            locationService = MILocationService.create();
            initialize();
            ensureSourceObserver();
        }
    }

    private void ensureSourceObserver() {
        if (sourceObserver == null) {
            sourceObserver = new SourceObserver(this);
        }
    }

    private void initialize() {
        status = MPLocationSourceStatus.NOT_INITIALIZED;
        sourceAdapter = new LocationServiceSource(this);
    }

    /**
     * Clearing first means a shorter list leaves no stale positions behind; keys are list
     * positions, which getPoiTypeIndex returns.
     */
    final void setPoiTypes(final List<MPPOIType> list) {
        poiTypeNames.clear();
        for (int i = 0; i < list.size(); i++) {
            poiTypeNames.put(i, list.get(i).getName());
        }
    }

    /**
     * Returns false after terminate, since sources is then null.
     */
    final boolean hasSources() {
        return sources != null && !sources.isEmpty();
    }

    /**
     * Concatenates each source's locations in source order; a location held by two sources appears
     * twice.
     */
    final synchronized List<MPLocation> getLocations() {
        final ArrayList<MPLocation> locations = new ArrayList<>();
        for (final MPLocationSource locationSource : sources) {
            locations.addAll(locationSource.getLocations());
        }
        return locations;
    }

    /**
     * Empties the cell index, which only processUpdate refills. Only MPQuadaRixLocationSource
     * sources receive the language.
     */
    final void updateLanguage() {
        cellLocations.clear();
        language = QuadaRix.getLanguage();
        for (final MPLocationSource source : sources) {
            if (source instanceof MPQuadaRixLocationSource) {
                ((MPQuadaRixLocationSource) source).setLanguage(language);
            }
        }
    }

    /**
     * The flag is set first so that queued observer work and deliverLocations drop out. Clearing
     * owner on the observer and adapter makes callbacks that are still queued see null. The live
     * source is terminated inside the loop only when an MPQuadaRixLocationSource is present;
     * the later check covers the other case.
     */
    final void terminate() {
        terminated.set(true);

        if (sourceObserver != null) {
            sourceObserver.owner = null;
        }
        sourceObserver = null;

        if (sources != null) {
            for (final MPLocationSource source : sources) {
                source.terminate();

                if (source instanceof MPQuadaRixLocationSource) {
                    if (null != liveSource) {
                        liveSource.terminate();
                        liveSource = null;
                    }
                }
            }
            // Setting the list to null makes hasSources false and makes setSources report a
            // data-source error.
            sources.clear();
            sources = null;
        }

        locationService = null;

        if (sourceAdapter != null) {
            sourceAdapter.owner = null;
        }
        sourceAdapter = null;

        locationsById.clear();
        locationIdsByNumericId.clear();
        cellLocations.clear();
        venueGrids.clear();

        locationIdsByExternalId.clear();

        if (liveSource != null) {
            liveSource.terminate();
            liveSource = null;
        }

        if (sourcesById != null) {
            // Sources created by id are terminated here as well, including ones no longer in the
            // sources list.
            for (final MPLocationSource source : sourcesById.values()) {
                source.terminate();
            }
            sourcesById.clear();
        }
    }

    /**
     * When sources by id exist, every entry is cast to MPQuadaRixLocationSource and refreshed;
     * otherwise only the default live source is refreshed, creating it if needed.
     */
    void refreshSources() {
        if (!sourcesById.isEmpty()) {
            for (final MPLocationSource source : sourcesById.values()) {
                ((MPQuadaRixLocationSource) source).refresh();
            }
        } else {
            final MPLocationSource source = getLiveSource();
            if (source instanceof MPQuadaRixLocationSource) {
                ((MPQuadaRixLocationSource) source).refresh();
            }
        }
    }

    /**
     * Returns true if any refreshed source reported a change; entries that are not
     * MPQuadaRixLocationSource are skipped rather than cast.
     */
    boolean refreshSourcesAndCheck() {
        boolean changed = false;
        if (sourcesById.isEmpty()) {
            final MPLocationSource source = getLiveSource();
            if (source instanceof MPQuadaRixLocationSource) {
                changed = ((MPQuadaRixLocationSource) source).refresh();
            }
            return changed;
        } else {
            for (final MPLocationSource source : sourcesById.values()) {
                if (source instanceof MPQuadaRixLocationSource) {
                    if (((MPQuadaRixLocationSource) source).refresh()) {
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Only the argument is lower-cased, with Locale.ROOT; stored names are compared exactly, so
     * "Toilet" finds a stored "toilet" but not a stored "Toilet". Null or no match gives -1.
     */
    final int getPoiTypeIndex(final String string) {
        String lowercase;
        if (string == null) {
            return -1;
        } else {
            lowercase = string.toLowerCase(Locale.ROOT);
        }
        int idx = -1;
        for (int i = 0; i < poiTypeNames.size(); i++) {
            final String typeName = poiTypeNames.get(i);
            if (typeName != null && typeName.equals(lowercase)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Read-only view of the live list, so later changes to sources show through it.
     */
    final List<MPLocationSource> getSources() {
        return Collections.unmodifiableList(sources);
    }

    /**
     * Calls reset on every location of every current source; the maps and cells are left
     * untouched.
     */
    final void resetLocations(final String appCode) {
        for (final MPLocationSource source : sources) {
            final List<MPLocation> locations = source.getLocations();
            for (final MPLocation location : locations) {
                location.reset();
            }
        }
    }

    /**
     * Null or empty ids give null without touching the map; unknown ids also give null.
     */
    final MPLocation getLocation(final String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        return locationsById.get(id);
    }

    /**
     * The parameter shadows the sources field, which is reached through this. Unknown ids are
     * skipped.
     */
    void removeSources(List<String> sources) {
        for (final String sourceId : sources) {
            final MPQuadaRixLocationSource source = ((MPQuadaRixLocationSource) sourcesById.get(sourceId));
            if (null != source) {
                source.removeLocations(source.getLocations());
                source.clearCache();
                // this.sources is the field; sources here is the list of ids.
                this.sources.remove(source);
                sourcesById.remove(sourceId);
            }
        }
    }

    /**
     * Results follow the order of externalIds, then of each stored id list; unknown external ids
     * add nothing.
     */
    final List<MPLocation> getLocationsByExternalIds(List<String> externalIds) {
        final ArrayList<MPLocation> results = new ArrayList<>();
        for (final String externalId : externalIds) {
            if (locationIdsByExternalId.containsKey(externalId)) {
                final List<String> ids = locationIdsByExternalId.get(externalId);
                if (ids != null) {
                    for (final String id : ids) {
                        results.add(getLocation(id));
                    }
                }
            }
        }

        return results;
    }

    /**
     * Assigns consecutive group indices: categories first, then venues, then buildings. With 2
     * categories, 3 venues and 1 building, categories get 0 and 1, venues 2 to 4 and the building
     * 5. Null language, category value, administrative id or alias throws QuadaRixException. An
     * early return after termination leaves groups partly built and skips setGroups and the grid
     * rebuild.
     */
    final void rebuildIndex(final List<MPVenue> venueInfos, final List<MPBuilding> buildings, final List<MPCategory> categories) {
        StateChecks.checkState();
        if (terminated.get()) {
            return;
        }
        final int numVenues = venueInfos.size();
        final int numBuildings = buildings.size();
        final int numCategories = categories.size();
        final int idsSize = numVenues + numBuildings;
        final int groupSize = idsSize + numCategories;
        int sqlIndex = 0;
        if (groupIds == null) {
            groupIds = new SparseArray<>(groupSize);
            venueAndBuildingIds = new SparseArray<>(idsSize);
        } else {
            groupIds.clear();
            venueAndBuildingIds.clear();
        }

        if (groups == null) {
            groups = new ArrayList<>(groupSize);
        } else {
            groups.clear();
        }

        // Read once here and used as the language of every group's name text.
        language = QuadaRix.getLanguage();
        if (null == language) {
            throw new QuadaRixException("Current language is null, when it shouldn't be! Please report this issue to MapsPeople");
        }

        // Categories first, then venues, then buildings.
        for (final MPCategory category : categories) {
            final String categoryKey = category.getKey();
            final String categoryValue = category.getValue();
            if (categoryValue == null) {
                throw new QuadaRixException("Category value is null, when it shouldn't be! Please report this issue to MapsPeople");
            }
            groupIds.put(sqlIndex, categoryKey);
            // The index is stored on the category itself so callers can find its group.
            category.groupIndex = sqlIndex;
            final ArrayList<MITextProperty> texts = new ArrayList<>();
            texts.add(new MITextProperty(language, "name", categoryValue));
            // Every group built here is marked active.
            EnumSet<MILocationStatus> statusSet = EnumSet.of(MILocationStatus.ACTIVE);
            groups.add(new MIGroup(category.groupIndex, new ArrayList<>(0), texts, statusSet));
            ++sqlIndex;
        }

        if (terminated.get()) {
            return;
        }

        for (final MPVenue venue : venueInfos) {
            final String venueAdministrativeId = venue.getAdministrativeId();

            if (venueAdministrativeId == null) {
                throw new QuadaRixException("Venue name is null, when it shouldn't be! Please report this issue to MapsPeople");
            }

            groupIds.put(sqlIndex, venueAdministrativeId);
            venueAndBuildingIds.put(sqlIndex, venueAdministrativeId);
            venue.groupIndex = sqlIndex++;
            final ArrayList<String> synonyms;
            // Venue aliases come from the venue info, while the venue's own id comes from the
            // venue.
            final String[] venueAliases = venue.getVenueInfo().getAliases();

            if (venueAliases != null) {
                synonyms = new ArrayList<>(venueAliases.length);
                // Aliases are copied in reverse order: ["a","b","c"] becomes synonyms [c, b, a].
                int synonymsIdx = venueAliases.length;
                while (--synonymsIdx >= 0) {
                    final String synonym = venueAliases[synonymsIdx];
                    if (synonym == null) {
                        throw new QuadaRixException("Venue alias is null, when it shouldn't be! Please report this issue to MapsPeople");
                    }
                    synonyms.add(synonym);
                }
            } else {
                synonyms = new ArrayList<>(0);
            }
            final ArrayList<MITextProperty> texts = new ArrayList<>(1);
            texts.add(new MITextProperty(language, "name", venueAdministrativeId));
            EnumSet<MILocationStatus> statusSet = EnumSet.of(MILocationStatus.ACTIVE);
            groups.add(new MIGroup(venue.groupIndex, synonyms, texts, statusSet));
        }

        if (terminated.get()) {
            return;
        }
        for (final MPBuilding building : buildings) {
            final ArrayList<String> synonyms;
            final String[] buildingAliases = building.getAliases();
            if (buildingAliases != null) {
                synonyms = new ArrayList<>(buildingAliases.length);
                int synonymsIdx = buildingAliases.length;
                while (--synonymsIdx >= 0) {
                    String alias = buildingAliases[synonymsIdx];
                    if (alias == null) {
                        throw new QuadaRixException("Building alias is null, when it shouldn't be! Please report this issue to MapsPeople");
                    }
                    synonyms.add(alias);
                }
            } else {
                synonyms = new ArrayList<>(0);
            }

            final String buildingId = building.getAdministrativeId();

            if (buildingId == null) {
                throw new QuadaRixException("Building admin id is null, when it shouldn't be! Please report this issue to MapsPeople");
            }

            groupIds.put(sqlIndex, buildingId);
            venueAndBuildingIds.put(sqlIndex, buildingId);
            building.groupIndex = sqlIndex++;
            final ArrayList<MITextProperty> texts = new ArrayList<>();
            texts.add(new MITextProperty(language, "name", buildingId));
            EnumSet<MILocationStatus> statusSet = EnumSet.of(MILocationStatus.ACTIVE);
            groups.add(new MIGroup(building.groupIndex, synonyms, texts, statusSet));
        }

        if (terminated.get()) {
            return;
        }

        // Groups reach the native service only after all three phases finish without termination.
        locationService.setGroups(groups);

        venueGrids.clear();
        final Grid zoomLevelZeroGrid = new Grid();
        for (final MPVenue venue : QuadaRix.getVenues().getVenues()) {
            // Venues without area geometry get no grid entry, so processUpdate and processDeletion
            // skip cell work for their locations.
            if (venue.getAreaGeometry() != null) {
                final ArrayList<MPLatLngBounds> venueBounds = new ArrayList<>();
                // Each outer element is one polygon; only its bounding box is used to choose
                // cells.
                final double[][][][] coordinates = venue.getAreaGeometry().getCoordinates();
                for (final double[][][] coordinate : coordinates) {
                    final MPPolygonGeometry polygonGeometry = new MPPolygonGeometry(coordinate);
                    venueBounds.add(polygonGeometry.getLatLngBounds());
                }
                for (final MPLatLngBounds bounds : venueBounds) {
                    // Cells are keyed by the lower-case venue id. Cells from several polygons of
                    // one venue are appended and may repeat. The venues come from
                    // QuadaRix.getVenues(), not from venueInfos.
                    if (venueGrids.get(venue.getAdministrativeId().toLowerCase(Locale.ROOT)) != null) {
                        venueGrids.get(venue.getAdministrativeId().toLowerCase(Locale.ROOT)).addAll(zoomLevelZeroGrid.getIntersectingCells(bounds));
                    } else {
                        venueGrids.put(venue.getAdministrativeId().toLowerCase(Locale.ROOT), new ArrayList<>(zoomLevelZeroGrid.getIntersectingCells(bounds)));
                    }
                }
            }
        }
    }

    /**
     * Returns the position of the group id matching the given name, ignoring case, or -1.
     */
    final int getGroupIndex(final String _name) {
        final String name;
        int index = -1;
        if (_name == null) {
            return index;
        } else {
            name = _name.toLowerCase(Locale.ROOT);
        }
        // Searches from the last position down, so with repeated names the later group wins. The
        // position returned equals the group index because rebuildIndex puts keys 0 to n-1 with no
        // gaps.
        for (int i = groupIds.size(); --i >= 0; ) {
            if (groupIds.valueAt(i) != null) {
                final String groupName = groupIds.valueAt(i);
                if (groupName.equalsIgnoreCase(name)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Swaps the active source list, reports locations of dropped sources as deleted, re-attaches
     * both observers to the new list, registers the adapter with the native service and then
     * reports readiness. A null sources field, meaning terminated, reports
     * DATALOADER_LOCATION_DATA_SOURCES_ERROR.
     */
    final void setSources(
            final List<MPLocationSource> locationSources,
            final MPLocationsObserver observer,
            final Collection<String> sourceIds,
            final OnResultReadyListener onResultReady) {
        if (sources == null) {
            MIError error = new MIError(MIErrorEnum.DATALOADER_LOCATION_DATA_SOURCES_ERROR);
            onResultReady.onResultReady(error);
            return;
        }
        // Copied before clearing so the old list can later be compared against the new one.
        final List<MPLocationSource> dropped = new ArrayList<>(sources);
        if (!sources.isEmpty()) {
            for (MPLocationSource source : sources) {
                source.removeLocationsObserver(observer);
                source.removeLocationsObserver(sourceObserver);
            }
            sources.clear();
        }
        if (locationSources != null && locationSources.size() > 0) {
            for (MPLocationSource source : locationSources) {
                // De-duplicates the given sources by equals while keeping their order.
                if (!sources.contains(source)) {
                    sources.add(source);
                }
            }
        } else if (sourceIds == null) {
            // Fall back to the live source.
            final MPLocationSource liveSource = this.getLiveSource();
            sources.remove(liveSource);
            sources.add(liveSource);
        } else {
            // Gets every source held by id, including ones created earlier and not named in
            // sourceIds.
            final List<MPLocationSource> liveSources = getOrCreateSources(sourceIds);
            sources.addAll(liveSources);
        }

        // A dropped source's locations leave the cache, as in setLiveSources, unless a new source
        // holds their ids.
        dropped.removeAll(sources);
        // Location ids still held by a new source; a dropped source with A and B next to a new
        // source with B reports only A as deleted.
        final HashSet<String> kept = new HashSet<>();
        for (MPLocationSource source : sources) {
            for (MPLocation location : source.getLocations()) {
                kept.add(location.getLocationId());
            }
        }
        for (MPLocationSource source : dropped) {
            final List<MPLocation> gone = new ArrayList<>(source.getLocations());
            gone.removeIf(location -> kept.contains(location.getLocationId()));
            sourceObserver.onLocationsDeleted(gone, source);
            if (externalObserver != null) {
                externalObserver.onLocationsDeleted(gone, source);
            }
        }

        // Removing before adding keeps each observer registered at most once per source.
        for (MPLocationSource source : sources) {
            source.removeLocationsObserver(observer);
            source.addLocationsObserver(observer);
            source.removeLocationsObserver(sourceObserver);
            source.addLocationsObserver(sourceObserver);
        }

        // Only the adapter is registered, so the native service sees all sources as one source.
        final ArrayList<MILocationSource> wrappers = new ArrayList<>(Collections.singletonList(sourceAdapter));
        locationService.registerLocationSources(wrappers);
        // With false, onResultReady fires here only when no MPQuadaRixLocationSource is present.
        notifyWhenReady(false, onResultReady);
    }

    /**
     * With an empty or missing source list the result is reported at once. With all false,
     * onResultReady fires only when no MPQuadaRixLocationSource is present. Otherwise it is
     * reported per source, so the listener can be called more than once.
     */
    final void notifyWhenReady(boolean all, final OnResultReadyListener onResultReady) {
        if (sources == null || sources.isEmpty()) {
            onResultReady.onResultReady(null);
            return;
        }

        final ArrayList<MPQuadaRixLocationSource> quadaRixSources = new ArrayList<>();
        for (final MPLocationSource source : sources) {
            if (source instanceof MPQuadaRixLocationSource) {
                quadaRixSources.add((MPQuadaRixLocationSource) source);
            }
        }
        if (all && !quadaRixSources.isEmpty()) {
            // Once a source was available, later sources get no status listener.
            boolean readyAlready = false;
            for (final MPQuadaRixLocationSource source : quadaRixSources) {
                // An UNAVAILABLE source reports an error at once and, if no earlier source was
                // available, still gets a listener that may report again.
                switch (source.getStatus()) {
                    case UNAVAILABLE:
                        MIError error = new MIError(MIErrorEnum.DATALOADER_LOCATIONS_NETWORK_ERROR);
                        onResultReady.onResultReady(error);
                        break;
                    case AVAILABLE:
                        source.loadLocations(onResultReady);
                        readyAlready = true;
                        break;
                    default:
                        break;
                }
                if (!readyAlready) {
                    // The listener fires once for AVAILABLE or UNAVAILABLE and then removes
                    // itself. With S1 initialising and S2 available, S1 gets a listener and S2
                    // loads; with S1 available first, S2 gets none.
                    source.setInternalOnStatusChangeListener((status, observable) -> {
                        if (status == MPLocationSourceStatus.AVAILABLE) {
                            onResultReady.onResultReady(null);
                            source.setInternalOnStatusChangeListener(null);
                        } else if (status == MPLocationSourceStatus.UNAVAILABLE) {
                            MIError error = new MIError(MIErrorEnum.DATALOADER_LOCATIONS_NETWORK_ERROR);
                            onResultReady.onResultReady(error);
                            source.setInternalOnStatusChangeListener(null);
                        }
                    });
                }
            }
        }

        if (quadaRixSources.isEmpty()) {
            onResultReady.onResultReady(null);
        }
    }

    /**
     * Creates a live source for each unknown id, holding the application context weakly. Returns a
     * snapshot of all sources held by id in map order, not only the requested ones.
     */
    final List<MPLocationSource> getOrCreateSources(final Collection<String> sourceIds) {
        if (sourceIds != null) {
            for (final String id : sourceIds) {
                if (!sourcesById.containsKey(id)) {
                    sourcesById.put(id, new MPQuadaRixLiveLocationSource(new WeakReference<>(QuadaRix.getContext().getApplicationContext()), id));
                }
            }
        }
        return new ArrayList<>(sourcesById.values());
    }

    /**
     * Get locations synchronously.
     *
     * @param query the query.
     * @param filter the filter.
     * @return locations that match the query and filter.
     */
    final List<MPLocation> queryLocations(MPQuery query, MPFilter filter) {
        StateChecks.checkState();
        final HashMap<String, MPLocation> locations = locationsById;
        final SparseArray<String> idMap = locationIdsByNumericId;
        // The native service answers with numeric ids; numeric ids missing from idMap are skipped
        // silently, and a mapped id without a stored location is only logged.
        ArrayList<Integer> filteredLocationIds = locationService.getLocations(query.nativeQuery, filter.nativeFilter);
        List<MPLocation> result = new ArrayList<>(filteredLocationIds.size());

        for (int id : filteredLocationIds) {
            String locationId = idMap.get(id);
            if (locationId != null) {
                MPLocation location = locations.get(locationId);
                if (location != null) {
                    result.add(location);
                } else {
                    MPDebugLog.LogE("LocationCache", "SHOULDN'T REFER TO LOCATION ID " + locationId + " THAT ARE NOT IN STORE");
                }
            }
        }

        return result;
    }

    /**
     * Get locations asynchronously.
     *
     * @param query    the query.
     * @param filter   the filter.
     * @param observer the observer to notify when the locations are ready.
     */
    final void queryLocationsAsync(MPQuery query, MPFilter filter, final OnLocationsReadyListener observer) {
        // Records the caller's thread kind before posting, so the result can be delivered back on
        // the same kind of thread.
        boolean wasOnMainThread = MainThreadExecutor.isOnMainThread();
        // Null query or filter is replaced by a default one, since queryLocations reads their
        // native objects directly.
        final MPQuery iQuery = query == null ? new MPQuery() : query;
        final MPFilter iFilter = filter == null ? new MPFilter() : filter;

        MainThreadExecutor.execute(() -> deliverLocations(observer, iQuery, iFilter, wasOnMainThread));
    }

    /**
     * A null observer ends the work before the query runs. The terminated check follows the query
     * so no result is delivered after terminate, and the error argument is always null.
     */
    private void deliverLocations(final OnLocationsReadyListener observer, final MPQuery query, final MPFilter filter, final boolean callAsyncOnMainThread) {
        if (observer == null) {
            return;
        }
        final List<MPLocation> locations = queryLocations(query, filter);

        if (terminated.get()) {
            return;
        }

        if (callAsyncOnMainThread) {
            MainThreadExecutor.runOnMainThread(() -> observer.onLocationsReady(locations, null));
        } else {
            MainThreadExecutor.runInBackground(() -> observer.onLocationsReady(locations, null));
        }
    }

    /**
     * Clears the id maps and group maps and each source's cache; cells, venue grids, external-id
     * lists and groups stay.
     */
    final void clearCaches() {
        locationsById.clear();
        locationIdsByNumericId.clear();
        groupIds.clear();
        venueAndBuildingIds.clear();
        for (final MPLocationSource source : sources) {
            source.clearCache();
        }
    }

    /**
     * Copies the cell map and each inner map before iterating, so concurrent updates do not
     * disturb the loops. Keying by location id keeps a location found in several intersecting
     * cells only once. Floors are matched on location.getFloorIndex(), not on the stored value.
     * The result order is not defined.
     */
    List getLocationsInExtent(final MPMapExtend extend, int floorIndex) {
        final Map<String, MPLocation> locations = new HashMap<>();
        final Map<MPLatLngBounds, Map<MPLocation, Integer>> cells = new HashMap<>(this.cellLocations);

        for (final Map.Entry<MPLatLngBounds, Map<MPLocation, Integer>> cellWithLocations : cells.entrySet()) {
            final MPLatLngBounds cellBounds = cellWithLocations.getKey();
            if (cellBounds.intersects(extend.toLatLngBounds())) {
                final Map<MPLocation, Integer> locationFloors = cellWithLocations.getValue();
                if (locationFloors != null) {
                    final Map<MPLocation, Integer> clonedLocationFloors = new HashMap<>(locationFloors);
                    for (final MPLocation location : clonedLocationFloors.keySet()) {
                        if (location.getFloorIndex() == floorIndex) {
                            locations.put(location.getLocationId(), location);
                        }
                    }
                }
            }
        }
        return new ArrayList<>(locations.values());
    }

    /**
     * The live source is created on first use with a null source id and is not added to sources
     * here.
     */
    final MPLocationSource getLiveSource() {
        if (liveSource == null) {
            liveSource = new MPQuadaRixLiveLocationSource(new WeakReference<>(QuadaRix.getContext().getApplicationContext()), null);
        }
        return liveSource;
    }

    /**
     * Null when the native library failed to load in the constructor.
     */
    MPLocationSourceStatus getStatus() {
        return status;
    }

    /**
     * If the default live source is active, it is removed, detached from both observers and its
     * locations are reported deleted. Each new id then gets a live source that is observed, stored
     * by id, appended to sources and loaded; known ids are only loaded again.
     */
    void setLiveSources(List<String> sourceIds) {
        if (sources.contains(liveSource)) {
            sources.remove(liveSource);
            liveSource.removeLocationsObserver(sourceObserver);
            liveSource.removeLocationsObserver(externalObserver);
            sourceObserver.onLocationsDeleted(liveSource.getLocations(), liveSource);
            if (externalObserver != null) {
                externalObserver.onLocationsDeleted(liveSource.getLocations(), liveSource);
            }
        }
        for (final String sourceId : sourceIds) {
            if (!sourcesById.containsKey(sourceId)) {
                final MPQuadaRixLiveLocationSource source = new MPQuadaRixLiveLocationSource(new WeakReference<>(QuadaRix.getContext().getApplicationContext()), sourceId);
                source.addLocationsObserver(sourceObserver);
                if (externalObserver != null) {
                    source.addLocationsObserver(externalObserver);
                }
                sourcesById.put(sourceId, source);
                sources.add(source);
                source.loadLocations(null);
            } else {
                MPQuadaRixLocationSource source = (MPQuadaRixLocationSource) sourcesById.get(sourceId);
                if (null != source) {
                    source.loadLocations(null);
                }
            }
        }
    }

    /**
     * The first time a location id is stored, the location gets a numeric id from the shared
     * ColorAdjuster counter, taken under its class lock. The counter wraps from Integer.MAX_VALUE
     * to 0 and is then incremented, so ids run 1..MAX_VALUE and are never 0. A location added
     * again keeps its numeric and source ids, and its id stays once in the external-id list.
     */
    void addLocations(final List<MPLocation> locations, MPLocationSource source) {
        // The source's id is recorded on a location only the first time that location id is
        // stored.
        final int sourceId = source.getSourceId();
        for (int i = 0, size = locations.size(); i < size; ++i) {
            final MPLocation location = locations.get(i);
            if (locationsById.put(location.getLocationId(), location) == null) {
                int index;
                synchronized (ColorAdjuster.class) {
                    if (ColorAdjuster.lastLocationIndex == Integer.MAX_VALUE) {
                        ColorAdjuster.lastLocationIndex = 0;
                    }
                    index = ++ColorAdjuster.lastLocationIndex;
                }
                location.setNumericId(index);
                location.setSourceId(sourceId);
            }
            // Runs for every location, new or repeated, so the numeric mapping always points at
            // the current location id.
            locationIdsByNumericId.put(location.getNumericId(), location.getLocationId());
            final String externalId = location.getExternalId();
            if (externalId != null) {
                if (locationIdsByExternalId.containsKey(externalId)) {
                    if (!locationIdsByExternalId.get(externalId).contains(location.getLocationId())) {
                        locationIdsByExternalId.get(externalId).add(location.getLocationId());
                    }
                } else {
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(location.getLocationId());
                    locationIdsByExternalId.put(externalId, ids);
                }
            }
        }
    }

    /**
     * Creates a cell's map on first use; adding the same location again only overwrites its floor
     * index.
     */
    private void addLocationToCell(final MPLatLngBounds bounds, final MPLocation location) {
        if (cellLocations.get(bounds) == null) {
            cellLocations.put(bounds, new HashMap<>(1));
        }
        cellLocations.get(bounds).put(location, location.getFloorIndex());
    }

    /**
     * Used by setSources and setLiveSources for deletion notices and for subscribing newly created
     * live sources; replacing it does not detach the old observer from existing sources.
     */
    void setObserver(MPLocationsObserver observer) {
        externalObserver = observer;
    }

    /**
     * Receives callbacks from every source and posts the real work; owner is a strong reference
     * that terminate sets to null.
     */
    private static class SourceObserver implements MPLocationsObserver {
        private LocationCache owner;

        SourceObserver(LocationCache owner) {
            this.owner = owner;
        }

        @Override
        public void onLocationsDeleted(final List<MPLocation> locations, final MPLocationSource source) {
            // Null lists and calls after termination are dropped before any work is posted.
            if (locations == null || owner.terminated.get()) {
                return;
            }
            MainThreadExecutor.execute(() -> processDeletion(locations, source));
        }

        /**
         * Reads owner once into a local so that terminate clearing the field mid-run cannot null
         * it between checks. Removing a location drops its id from its external-id entry; other
         * locations that share that external id stay.
         */
        private void processDeletion(final List<MPLocation> locations, final MPLocationSource source) {
            // Work on a copy of the list.
            final ArrayList<MPLocation> locationsClone = new ArrayList<>(locations);
            LocationCache owner = this.owner;
            if (owner != null) {
                for (final MPLocation location : locationsClone) {
                    if (location != null) {
                        if (location.getVenue() != null) {
                            final List<MPLatLngBounds> venueCells = owner.venueGrids.get(location.getVenue().toLowerCase(Locale.ROOT));
                            if (venueCells == null) {
                                // Skips only the cell removal; the second pass below still removes
                                // the location from the id maps.
                                continue;
                            }
                            for (final MPLatLngBounds bounds : venueCells) {
                                if (bounds.intersects(location.getBounds())) {
                                    if (owner.cellLocations.get(bounds) != null) {
                                        owner.cellLocations.get(bounds).remove(location);
                                    }
                                }
                            }
                        } else {
                            final List<MPLatLngBounds> noVenueCells = owner.venueGrids.get("NO_VENUE_GRID_KEY");
                            if (noVenueCells == null) {
                                continue;
                            }
                            for (final MPLatLngBounds bounds : noVenueCells) {
                                if (bounds.intersects(location.getBounds())) {
                                    if (owner.cellLocations.get(bounds) != null) {
                                        owner.cellLocations.get(bounds).remove(location);
                                    }
                                }
                            }
                        }
                    }
                }

                // Removes every location from the id maps whether or not any cell held it.
                for (int i = 0, size = locationsClone.size(); i < size; ++i) {
                    final MPLocation location = locationsClone.get(i);
                    owner.locationsById.remove(location.getLocationId());
                    owner.locationIdsByNumericId.remove(location.getNumericId());

                    if (location.getExternalId() != null && owner.locationIdsByExternalId.containsKey(location.getExternalId())) {
                        owner.locationIdsByExternalId.get(location.getExternalId()).remove(location.getLocationId());
                    }
                }

                // Numeric ids are still readable from the objects after the maps dropped them, and
                // the native side identifies locations by them.
                final ArrayList<Integer> numericIds = new ArrayList<>(locationsClone.size());
                for (final MPLocation location : locationsClone) {
                    numericIds.add(location.getNumericId());
                }

                for (final MILocationsObserver observer : owner.observers) {
                    // Native observers are told the adapter is the source, not the original
                    // source.
                    observer.onLocationsDeleted(numericIds, owner.sourceAdapter);
                }
            }
        }

        @Override
        public void onLocationsUpdated(final List<MPLocation> locations, final MPLocationSource source) {
            // Unlike deletion, a missing owner lets the call be posted; processUpdate then does
            // nothing.
            if (locations == null || (owner != null && owner.terminated.get())) {
                return;
            }
            MainThreadExecutor.execute(() -> processUpdate(locations, source));
        }

        /**
         * Indexes each location into cells, stores it through addLocations and then sends
         * converted MILocations to the native observers. addLocations runs before the conversion,
         * so every location already holds its numeric id and map entries when toMILocation is
         * called.
         */
        private void processUpdate(final List<MPLocation> locations, final MPLocationSource source) {
            // Work on a copy of the list.
            final ArrayList<MPLocation> locationsClone = new ArrayList<>(locations);
            LocationCache owner = this.owner;
            if (owner != null) {
                for (final MPLocation location : locations) {
                    // A venue-less location goes into any existing no-venue cell its bounds
                    // intersect. If none intersects, the grid cell at the location's point is
                    // added to the list and used. The first such location always creates a cell; a
                    // nearby later one can reuse it.
                    if (location.getVenue() == null) {
                        if (!owner.venueGrids.containsKey("NO_VENUE_GRID_KEY")) {
                            owner.venueGrids.put("NO_VENUE_GRID_KEY", new ArrayList<>());
                        }
                        boolean added = false;
                        for (final MPLatLngBounds bounds : owner.venueGrids.get("NO_VENUE_GRID_KEY")) {
                            if (bounds.intersects(location.getBounds())) {
                                owner.addLocationToCell(bounds, location);
                                added = true;
                            }
                        }
                        if (!added) {
                            final Grid zoomLevelZeroGrid = new Grid();
                            final MPLatLngBounds bounds = zoomLevelZeroGrid.getCellBounds(location.getPoint().getLatLng());
                            owner.venueGrids.get("NO_VENUE_GRID_KEY").add(bounds);
                            owner.addLocationToCell(bounds, location);
                        }
                    } else {
                        // The venue is looked up lower-cased; an unknown venue skips cells, but
                        // the location is still stored below.
                        List<MPLatLngBounds> venueGridsCells = owner.venueGrids.get(location.getVenue().toLowerCase(Locale.ROOT));
                        if (venueGridsCells == null) {
                            continue;
                        }
                        for (final MPLatLngBounds bounds : venueGridsCells) {
                            if (bounds.intersects(location.getBounds())) {
                                owner.addLocationToCell(bounds, location);
                            }
                        }
                    }
                }
                owner.addLocations(locationsClone, source);

                final ArrayList<MILocation> iLocations = new ArrayList<>(locationsClone.size());
                for (final MPLocation location : locationsClone) {
                    final MILocation miLocation = location.toMILocation(owner);
                    // Removing before adding keeps one entry per equal MILocation, placed at its
                    // last occurrence.
                    iLocations.remove(miLocation);
                    iLocations.add(miLocation);
                }

                for (final MILocationsObserver observer : owner.observers) {
                    observer.onLocationsUpdated(iLocations, owner.sourceAdapter);
                }
            }
        }

        @Override
        public void onStatusChanged(final MPLocationSourceStatus status, final MPLocationSource source) {
            final LocationCache owner = this.owner;
            if (owner == null) {
                return;
            }
            MainThreadExecutor.execute(() -> computeStatus(owner));
        }

        /**
         * Sets owner.status from the statuses of all sources. All sources sharing one of
         * UNAVAILABLE, INITIALISING or NOT_INITIALIZED gives that status; otherwise any
         * initialising source gives INITIALISING, no source outside those three gives UNAVAILABLE,
         * and anything else gives AVAILABLE. One unavailable and two not initialised give
         * UNAVAILABLE; one available and one unavailable give AVAILABLE. An empty list counts as
         * all unavailable. A null list gives NOT_INITIALIZED.
         */
        private static void computeStatus(LocationCache owner) {
            final List<MPLocationSource> sources = owner.sources;
            final MPLocationSourceStatus newStatus;
            if (sources == null) {
                newStatus = MPLocationSourceStatus.NOT_INITIALIZED;
            } else {
                final int total = sources.size();
                int unavailable = 0;
                int initializing = 0;
                int notInitialized = 0;
                int other = 0;

                for (final MPLocationSource source : sources) {
                    switch (source.getStatus()) {
                        case UNAVAILABLE:
                            ++unavailable;
                            break;
                        case INITIALISING:
                            ++initializing;
                            break;
                        case NOT_INITIALIZED:
                            ++notInitialized;
                            break;
                        default:
                            ++other;
                            break;
                    }
                }

                if (unavailable == total) {
                    newStatus = MPLocationSourceStatus.UNAVAILABLE;
                } else if (initializing == total) {
                    newStatus = MPLocationSourceStatus.INITIALISING;
                } else if (notInitialized == total) {
                    newStatus = MPLocationSourceStatus.NOT_INITIALIZED;
                } else if (initializing > 0) {
                    newStatus = MPLocationSourceStatus.INITIALISING;
                } else if (other == 0) {
                    newStatus = MPLocationSourceStatus.UNAVAILABLE;
                } else {
                    newStatus = MPLocationSourceStatus.AVAILABLE;
                }
            }

            // Only the field changes here; no listener is notified of the new status.
            if (newStatus != owner.status) {
                owner.status = newStatus;
            }
        }
    }

    /**
     * Presents the whole cache to the native service as one MILocationSource; owner is set to null
     * by terminate.
     */
    static class LocationServiceSource implements MILocationSource {
        private LocationCache owner;

        LocationServiceSource(LocationCache owner) {
            this.owner = owner;
        }

        @Override
        public void addLocationsObserver(MILocationsObserver observer) {
            if (observer != null) {
                owner.observers.remove(observer);
                owner.observers.add(observer);
            }
        }

        /**
         * Returns an empty list after terminate or while QuadaRix is not initialised, the latter
         * with capacity 512. Otherwise it counts locations to size the list, stores each source's
         * locations through addLocations so they get numeric ids, and converts them in source
         * order.
         */
        @Override
        public ArrayList<MILocation> getLocations() {
            LocationCache owner = this.owner;
            if (owner == null) {
                return new ArrayList<>(0);
            }

            int estimate = 512;
            if (!QuadaRix.isInitialized()) {
                return new ArrayList<>(estimate);
            }

            int locationCount = 0;
            for (final MPLocationSource source : Collections.unmodifiableList(owner.sources)) {
                locationCount += source.getLocations().size();
            }
            if (locationCount > 0) {
                estimate = locationCount;
            }

            ArrayList<MILocation> iLocations = new ArrayList<>(estimate);
            for (final MPLocationSource source : Collections.unmodifiableList(owner.sources)) {
                final List<MPLocation> locations = source.getLocations();
                owner.addLocations(locations, source);
                for (final MPLocation location : locations) {
                    iLocations.add(location.toMILocation(owner));
                }
            }
            return iLocations;
        }

        @Override
        public void removeLocationsObserver(MILocationsObserver observer) {
            if (observer != null) {
                owner.observers.remove(observer);
            }
        }

        /**
         * Maps the cache status to the native enum; UNAVAILABLE and any value not listed map to
         * UNAVAILABLE.
         */
        @Override
        public MILocationSourceStatus status() {
            final MILocationSourceStatus status;
            switch (owner.status) {
                case AVAILABLE:
                    status = MILocationSourceStatus.AVAILABLE;
                    break;
                case INITIALISING:
                    status = MILocationSourceStatus.INITIALISING;
                    break;
                case NOT_INITIALIZED:
                    status = MILocationSourceStatus.NOT_INITIALIZED;
                    break;
                default:
                case UNAVAILABLE:
                    status = MILocationSourceStatus.UNAVAILABLE;
                    break;
            }
            return status;
        }

        /**
         * Always reports 0 as its source id.
         */
        @Override
        public int sourceId() {
            return 0;
        }
    }
}
