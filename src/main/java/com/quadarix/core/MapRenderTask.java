/*
 * Builds the view models for the visible map region and current floor, hands them to the map
 * provider and then signals the ready listener. run takes locations in the viewport extent,
 * narrows them by any active filter, drops non-renderable ones, may cluster them, maps each
 * through its display rule in a parallel stream, then appends building outline, floor plan and
 * venue badge models. renderState.renderedLocations is cleared and refilled by createViewModel on
 * each run. Display rules are reached through a weak reference, and createViewModel returns null
 * once the rule set is gone.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPIMapProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Task building the view models for the visible part of the map and handing them to the map provider.
 */
final class MapRenderTask implements Runnable {

    static final String LOG_TAG = "MapRenderTask";

    private final MPMapRendererConfig config;
    private final MapRenderer renderState;
    private final MapControlSource mapControlState;
    private final MPReadyListener readyListener;
    /**
     * get() may return null; createViewModel then yields no model for any location.
     */
    private WeakReference<DisplayRuleSet> displayRulesRef;

    /**
     * Resolved once at construction and null if the rule set was already gone, which disables
     * outline and floor plan models; the no-argument constructor sets only the outline rule.
     */
    MPDisplayRule buildingOutlineRule, floorplanRule;

    MapRenderTask(MPMapRendererConfig config, MapRenderer renderState, MPReadyListener readyListener, MapControlSource mapControlState, WeakReference<DisplayRuleSet> ref) {
        this.config = config;
        this.renderState = renderState;
        this.readyListener = readyListener;
        this.mapControlState = mapControlState;
        this.displayRulesRef = ref;

        if (this.displayRulesRef.get() != null) {
            buildingOutlineRule = displayRulesRef.get().getSolutionDisplayRule(MPSolutionDisplayRule.BUILDING_OUTLINE);
            floorplanRule = this.displayRulesRef.get().getDisplayRule("FLOORPLAN");
        }
    }

    @Override
    public void run() {
        // Stop immediately if about to exit or completely uninitialized.
        if (QuadaRix.getInstance().isTerminating() || !QuadaRix.isInitialized()) return;

        MPIProjection projection = config.getProjection();
        // zoom and scale go to every location model; maxZoom only decides whether clustering runs.
        float scale = mapControlState.getMapState().getViewport().getScale(), zoom = projection.getZoom(), maxZoom = projection.getMaxZoom();
        MPMapExtend extent = new MPMapExtend(projection.getVisibleRegion().latLngBounds);
        int floorIndex = mapControlState.getMapState().getFloorIndex();

        DerivedGeometryStore walls = QuadaRix.getInstance().getDerivedWalls(), extrusions = QuadaRix.getInstance().getDerivedExtrusions();

        LocationCache locSource = QuadaRix.getInstance().getLocationService();

        // Nothing to render without a location service
        if (locSource == null) return;

        List<MPLocation> locations;
        // With a filter set, the extent query is intersected with it via retainAll; e.g. extent A,
        // B, C and filter B, D leave only B.
        if (((MapControl.RenderSource) mapControlState).getFilteredLocations().isEmpty())
            locations = locSource.getLocationsInExtent(extent, floorIndex);
        else {
            List<MPLocation> filter = ((MapControl.RenderSource) mapControlState).getFilteredLocations();
            locations = locSource.getLocationsInExtent(extent, floorIndex);
            locations.retainAll(filter);
        }

        if (!locations.isEmpty()) {
            LocationPrefetcher.getInstance().prefetch(locations);
        }

        List<MPLocation> clusters = new ArrayList<>(renderState.renderedLocations.size());

        renderState.renderedLocations.clear();

        // In render-all debug mode every location in the extent is kept, with no renderability
        // check and no clustering.
        if (!MPDebugLog.isRenderAll()) {
            List<MPLocation> nonVisible = new ArrayList<>();
            for (MPLocation loc : locations) {
                // Each clustered flag is reset on every run before the clusterer can run.
                loc.clustered = false;
                if (!loc.isRenderable()) nonVisible.add(loc);
            }
            locations.removeAll(nonVisible);

            // Cluster the locations when clustering is enabled and the map is not at max zoom
            if (config.isClusteringEnabled() && zoom < maxZoom) {
                LocationClusterer clusterer = new LocationClusterer(mapControlState.getMapState(),
                        renderState.clusterSource,
                        config.getProjection());
                clusters.addAll(clusterer.cluster(locations));
            }
        }

        List<MPViewModel> viewModels;
        try  {
            // createViewModel returns null for a missing rule set or an invisible rule, and those
            // entries are filtered out; the collected list is appended to below.
            viewModels = locations.parallelStream().map(loc -> createViewModel(loc, walls, extrusions, zoom, scale)).filter(Objects::nonNull).collect(Collectors.toList());
        }
        catch (final NullPointerException | ArrayIndexOutOfBoundsException e) {
            MPDebugLog.LogE(LOG_TAG, "Error rendering location: " + e.getMessage());
            readyListener.onResult();
            return;
        }

        // Add viewmodels for building outlines
        if (mapControlState.getMapState().getCurrentBuilding() != null && mapControlState.getMapState().getCurrentBuilding().geometry != null) {
            MPFloor floor = mapControlState.getMapState().getCurrentBuilding().getFloorByIndex(mapControlState.getMapState().getFloorIndex());
            if (floor != null) {
                if (buildingOutlineRule != null && buildingOutlineRule.isPolygonVisible(zoom)) {
                    viewModels.add(new DisplayRuleViewModel(mapControlState.getMapState().getCurrentBuilding().geometry, buildingOutlineRule, "MIGeojson", zoom, "area", floor));
                }
            }
        }

        // Add viewmodels for floor plan images
        if (Boolean.TRUE.equals(config.iconsEnabled) && floorplanRule != null) {
            DerivedGeometryStore floorplans = QuadaRix.getInstance().getDerivedFloorplans();
            MPBuildingCollection buildings = QuadaRix.getBuildings();
            if (floorplans != null && buildings != null) {
                for (MPBuilding b : buildings.getBuildingsInBounds(projection.getVisibleRegion().latLngBounds)) {
                    MPFloor f = b.getFloorByIndex(mapControlState.getMapState().getFloorIndex());
                    if (f != null) {
                        if (floorplans.has(f.getFloorId()))
                            viewModels.add(new MPFloorPlanViewModel(f.getFloorPlanGeometry(b.getVenueId()), floorplanRule, "MIGeojson", "floorPlan", floorplans.get(f.getFloorId())));
                    }
                }
            }
        }

        // Add viewmodels for venue badges
        if (Boolean.TRUE.equals(config.badgesEnabled)) {
            MPVenueCollection venues = QuadaRix.getVenues();
            if (venues != null) {
                for (MPVenue v : venues.getVenuesInBounds(projection.getVisibleRegion().latLngBounds))
                    viewModels.add(new VenueViewModel(v, "MIGeojson"));
            }
        }

        // Hand the view models to the map provider
        MPIMapProvider mapProvider = ((MapControl.RenderSource) mapControlState).mapControl.getMapProvider();

        if (mapProvider != null) {
            if (QuadaRix.getInstance().isTerminating() || !QuadaRix.isInitialized()) return;

            mapProvider.setViewModels(viewModels, config);
        }

        // Reached also when no map provider exists, so the listener still hears back.
        readyListener.onResult();
    }

    /**
     * Walls join the derived geometry when labels are enabled and extrusions when polygons are,
     * each only if stored for this location id. In render-all mode, and for the selected location
     * (compared by reference), a model is always made and the location recorded; otherwise the
     * rule must be visible with some element visible at this zoom, and the location is recorded
     * only if its polygon is. E.g. a rule showing just an icon yields a model but no
     * renderedLocations entry.
     */
    private MPViewModel createViewModel(MPLocation location, DerivedGeometryStore walls, DerivedGeometryStore extrusions, float zoom, float scale) {
        if(displayRulesRef.get() == null) return null;
        MPDisplayRule rule = displayRulesRef.get().getLocationDisplayRule(location);
        ArrayList<MPDerivedGeometry> derived = new ArrayList<>(2);
        if (walls != null && Boolean.TRUE.equals(config.labelsEnabled)) if (walls.has(location.getLocationId())) derived.add(walls.get(location.getLocationId()));
        if (extrusions != null && Boolean.TRUE.equals(config.polygonsEnabled)) if (extrusions.has(location.getLocationId())) derived.add(extrusions.get(location.getLocationId()));

        if (MPDebugLog.isRenderAll()) {
            renderState.renderedLocations.add(location);
            return new MPLocationViewModel(location, rule, "MIGeojson", zoom, scale, true, derived, true);
        } else if (rule != null && location == mapControlState.getMapState().getSelectedLocation()) {
            // never cull the selected location
            renderState.renderedLocations.add(location);
            return new MPLocationViewModel(location, rule, "MIGeojson", zoom, scale, true, derived);
        }
        else if (rule != null && rule.isVisible() && (rule.isIconVisible(zoom) || rule.isPolygonVisible(zoom) || rule.isLabelVisible(zoom) || rule.isWallVisible(zoom) || rule.isExtrusionVisible(zoom) || rule.isModel2DVisible(zoom))) {
            if (rule.isPolygonVisible(zoom)) renderState.renderedLocations.add(location);
            return new MPLocationViewModel(location, rule, "MIGeojson", zoom, scale, false, derived);
        }
        return null;
    }

    /**
     * Leaves config, render state, map control and listener null while run dereferences config, so
     * this instance only resolves the global rule set, stores its main rule reference on it and
     * looks up the outline rule.
     */
    MapRenderTask() {
        this.config = null;
        this.renderState = null;
        this.mapControlState = null;
        this.readyListener = null;
        this.displayRulesRef = new WeakReference<>(QuadaRix.getInstance().getDisplayRuleSet());

        if (this.displayRulesRef.get() != null) {
            this.displayRulesRef.get().setMainDisplayRuleRef(new WeakReference<>(displayRulesRef.get().getMainDisplayRule()));
            buildingOutlineRule = displayRulesRef.get().getSolutionDisplayRule(MPSolutionDisplayRule.BUILDING_OUTLINE);
        }
    }
}
