/*
 * Drives the Google Maps provider end to end under Robolectric, on the real map of a
 * SupportMapFragment. The map's shadow exposes the markers, polygons, style and click hooks the
 * provider produced. setUp builds the config the way an app would and takes the provider from it.
 * The helpers turn location ids into view models, push them to the provider and read markers back
 * by tag. Tests that draw locations start a ServicesFixture first, because model() looks locations
 * up through QuadaRix. The config and camera checks run without it.
 */
package com.quadarix.core;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPICameraOperator;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.googlemaps.MPMapConfig;
import com.quadarix.googlemaps.internal.MapProvider;
import com.quadarix.googlemaps.internal.RouteRenderer;
import com.quadarix.stubs.googlemaps.ShadowGoogleMap;
import com.quadarix.stubs.googlemaps.ShadowMarker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The Google Maps provider over a map from a SupportMapFragment, built the way an app builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapsProviderTest {

    private FragmentActivity activity;
    private View mapView;
    private GoogleMap map;
    /**
     * This is the Robolectric shadow of map. Assertions read drawn markers and polygons from it,
     * and it is used to fire marker clicks and camera moves.
     */
    private ShadowGoogleMap shadow;
    private MPIMapConfig config;
    private MPIMapProvider provider;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // The fragment below is added to container id 1, so this id must match.
        root.setId(1);
        activity.setContentView(root);
        SupportMapFragment fragment = new SupportMapFragment();
        // commitNow attaches the fragment at once, so getMapAsync and getView below have a live
        // fragment to work on.
        activity.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();
        // A one-element array lets the callback hand the map out of the lambda.
        GoogleMap[] ready = {null};
        fragment.getMapAsync(m -> ready[0] = m);
        // The map only arrives through the callback, so the test waits until the callback has
        // stored it.
        ServicesFixture.await(() -> ready[0] != null);
        map = ready[0];
        shadow = Shadow.extract(map);
        mapView = fragment.getView();
        // The floor selector is off and the initial floor index is 1, which the first test reads
        // back through the config's getters.
        config = new MPMapConfig.Builder(activity, map, "key", mapView, true)
                .setShowFloorSelector(false).setInitialFloorIndex(1).build();
        provider = config.getMapProvider();
    }

    private void draw(MPViewModel... models) {
        // List.of gives an unmodifiable list, so the models reach the provider in a fresh
        // ArrayList.
        provider.setViewModels(new ArrayList<>(List.of(models)), new MPMapRendererConfig());
    }

    private static MPViewModel model(String locationId) {
        MPLocation location = QuadaRix.getLocationById(locationId);
        MPDisplayRule rule = QuadaRix.getInstance().getDisplayRuleSet().getLocationDisplayRule(location);
        // The display rule comes from the instance's rule set for this location, so the drawn
        // style follows the loaded data.
        return new MPLocationViewModel(location, rule, "MIGeojson", 20f, 0f, false, new ArrayList<>());
    }

    private List<Object> tags() {
        // This returns the tags in the shadow's marker order, so assertions on this list check
        // order as well as content.
        return shadow.getMarkers().stream().map(Marker::getTag).collect(Collectors.toList());
    }

    private Marker marker(String tag) {
        // orElseThrow fails the test when no marker carries the tag.
        return shadow.getMarkers().stream().filter(m -> tag.equals(m.getTag())).findFirst().orElseThrow();
    }

    @Test
    public void configBuildsProviderThatDrawsAndReplacesViewModels() throws Exception {
        assertEquals(Boolean.FALSE, config.getShowFloorSelector());
        assertEquals(Integer.valueOf(1), config.getInitialFloorIndex());
        assertSame(mapView, config.getMapView());
        assertTrue(provider instanceof MapProvider);
        // The provider styles the map and switches Google's indoor maps, toolbar and buildings off.
        ServicesFixture.await(() -> shadow.getMapStyle() != null);
        assertFalse(map.isIndoorEnabled() || map.isBuildingsEnabled() || map.getUiSettings().isMapToolbarEnabled()
                || map.getUiSettings().isIndoorLevelPickerEnabled());

        try (ServicesFixture fixture = new ServicesFixture()) {
            fixture.start();
            MPViewModel toilet = model("loc-toilet-0");
            draw(toilet, model("loc-reception"));
            // The reception gives a marker and a polygon, the toilet only a marker, so one polygon
            // shows that both are drawn.
            ServicesFixture.await(() -> shadow.getPolygons().size() == 1);
            assertEquals(List.of("loc-toilet-0", "loc-reception"), tags());
            Polygon area = shadow.getPolygons().get(0);
            assertEquals("loc-reception", area.getTag());
            // The area rule's #7ac943 at the main rule's fill opacity 0.2.
            assertEquals(0x337ac943, area.getFillColor());
            Marker kept = marker("loc-toilet-0");

            // Redrawing without the reception must remove its marker and polygon but reuse the
            // toilet's existing marker, which the assertSame below checks.
            draw(toilet);
            ServicesFixture.await(() -> shadow.getPolygons().isEmpty());
            assertEquals(List.of("loc-toilet-0"), tags());
            assertSame(kept, shadow.getMarkers().get(0));
            // clear takes away every marker the provider drew.
            provider.clear();
            assertTrue(shadow.getMarkers().isEmpty());
        }
    }

    @Test
    public void clicksInfoWindowsAndGesturesReachTheirListeners() throws Exception {
        try (ServicesFixture fixture = new ServicesFixture()) {
            fixture.start();
            MPVenue venue = QuadaRix.getVenues().getVenues().get(0);
            // A location plus a venue badge, so the wait below is for two markers.
            draw(model("loc-toilet-0"), new VenueViewModel(venue, "MIGeojson"));
            ServicesFixture.await(() -> shadow.getMarkers().size() == 2);

            List<Object> heard = new ArrayList<>();
            // Every listener writes into one list, so each assertion shows which listeners fired
            // and in what order.
            provider.setOnMapClickListener(heard::add);
            provider.setOnMarkerClickListener(m -> heard.add(m.getId()));
            ((RouteRenderer) provider.getRouteRenderer()).setOnMarkerClickedListener(new RouteRenderer.OnRouteMarkerClickedListener() {
                @Override public void onStopClicked(int stop) { heard.add(stop); }
                @Override public void onRouteMarkerClicked(String tag) { heard.add(tag); }
            });
            provider.setOnCameraEventListener(heard::add);
            provider.setInfoWindowAdapter(new MPDefaultInfoWindow(activity, null));
            ServicesFixture.await(() -> true);

            // The venue badge is no location, so a click on it is a click on the map.
            shadow.clickMarker(marker(venue.getAdministrativeId()));
            // The map-click listener gets the venue's position as an MPLatLng, and the
            // marker-click listener adds nothing.
            assertEquals(List.of(new MPLatLng(venue.getPosition().getLat(), venue.getPosition().getLng())), heard);
            heard.clear();
            // This marker is added straight to the map and tagged the way route stops are.
            Marker stop = map.addMarker(new MarkerOptions().position(new LatLng(57.0477, 9.9194)));
            stop.setTag("stopId_3");
            shadow.clickMarker(stop);
            // Both route listeners fire: first the stop listener with the number after stopId_,
            // then the tag listener with the whole tag.
            assertEquals(List.of(3, "stopId_3"), heard);
            heard.clear();

            // Selecting with the info window on makes the adapter build its view, titled with the
            // location's name.
            provider.selectLocation("loc-toilet-0", true, null);
            View window = ((ShadowMarker) Shadow.extract(marker("loc-toilet-0"))).getInfoWindowView();
            assertEquals("Toilet", ((TextView) window.findViewById(R.id.info_title)).getText().toString());
            provider.deselectLocation();
            assertFalse(marker("loc-toilet-0").isInfoWindowShown());
            // Selecting with false leaves the info window closed.
            provider.selectLocation("loc-toilet-0", false, null);
            assertFalse(marker("loc-toilet-0").isInfoWindowShown());

            // A gesture-started camera move reaches the camera listener as MOVE_STARTED_GESTURE,
            // the only entry since the list was cleared.
            shadow.startCameraMove(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
            assertEquals(List.of(MPCameraEvent.MOVE_STARTED_GESTURE), heard);
        }
    }

    @Test
    public void cameraOperatorMovesTheMapAndTellsTheEndOfAnAnimation() {
        MPICameraOperator camera = provider.getCameraOperator();
        MPLatLngBounds venue = new MPLatLngBounds(new MPLatLng(57.0476, 9.9192), new MPLatLng(57.0482, 9.9206));
        // With padding 0, the visible region must contain the whole box, and a box this small
        // should give a zoom above 16.
        camera.moveCamera(venue, 0);
        MPLatLngBounds seen = camera.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(seen.getSouthWest().getLat() <= 57.0476 && seen.getNorthEast().getLat() >= 57.0482);
        assertTrue(seen.getSouthWest().getLng() <= 9.9192 && seen.getNorthEast().getLng() >= 9.9206);
        assertTrue(camera.getProjection().getZoom() > 16);

        camera.moveCamera(new MPLatLng(57.0477, 9.9194), 19f);
        // Moving to a point sets the exact zoom and target, with no tolerance on the zoom.
        assertEquals(19f, camera.getCameraPosition().getZoom(), 0f);
        assertEquals(57.0477, camera.getCameraPosition().getTarget().getLat(), 1e-9);

        boolean[] finished = {false};
        // The test ends only once onFinish has run, and camera events before it are ignored.
        camera.animateCamera(venue, 300, 10, new MPCameraEventListener() {
            @Override public void onCameraEvent(MPCameraEvent event) {}
            @Override public void onFinish() { finished[0] = true; }
        });
        ServicesFixture.await(() -> finished[0]);
    }
}
