/*
 * Drives MapControl on a GoogleMap run under Robolectric through MapFixture. start() boots the
 * SDK, creates the control and waits for the floor-0 markers loc-cafe, loc-reception and
 * loc-toilet-0. Each test then acts through MapControl's public calls or by clicking
 * ShadowGoogleMap, and waits with awaitMarkers or awaitValue. Those helpers idle the main looper
 * until the drawn state matches, because drawing and selection land asynchronously. Several tests
 * edit appconfig.json or locations.json in the services data folder to change display rules or
 * data before or after start. The marker set in each expectation is the visible markers' String
 * tags.
 */
package com.quadarix.core;

import static com.quadarix.core.MapFixture.awaitValue;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.stubs.googlemaps.ShadowMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapControlTest {

    @Test
    public void createDrawsTheCurrentFloorAndFindsBuildingAndVenue() throws Exception {
        try (MapFixture f = new MapFixture()) {
            MapControl control = f.start();
            // The create listener received no error.
            assertNull(f.error);
            assertEquals("building-1", control.getCurrentBuilding().getBuildingId());
            assertEquals("venue-1", control.getCurrentVenue().getVenueId());
            // the venue's tile layer, in its first style
            assertEquals(1, f.map().getTileOverlays().size());
            // The map style starts in the style folder named "default".
            assertEquals("default", control.getMapStyle().getFolder());
        }
    }

    @Test
    public void selectingAFloorOneLocationByIdShowsItsInfoWindowOnFloorOne() throws Exception {
        try (MapFixture f = new MapFixture()) {
            MapControl control = f.start();
            List<MPLocation> selected = new ArrayList<>();
            control.setOnLocationSelectedListener(selected::add);
            // Selecting a floor-1 location moves the current floor to index 1, so the visible
            // markers switch to the floor-1 set.
            control.selectLocation("loc-meeting-1", new MPSelectionBehavior());
            f.awaitMarkers("loc-meeting-1", "loc-meeting-2", "loc-toilet-1");
            assertEquals(1, control.getCurrentFloorIndex());
            assertEquals("Meeting Room Aurora", selected.get(0).getName());
            Marker marker = f.marker("loc-meeting-1");
            // The info window opens asynchronously, so its state is polled.
            awaitValue(true, marker::isInfoWindowShown);
            // The shadow marker keeps the view built for its info window, so the title text can be
            // read from it.
            TextView title = ((ShadowMarker) Shadow.extract(marker)).getInfoWindowView().findViewById(R.id.info_title);
            assertEquals("Meeting Room Aurora", title.getText().toString());
            // The camera is centred on the selected location, at latitude 57.0481 to within 1e-6.
            assertEquals(57.0481, f.googleMap.getCameraPosition().target.latitude, 1e-6);

            control.deSelectLocation();
            // Deselecting calls the selection listener again, with null.
            assertNull(selected.get(1));
            assertFalse(marker.isInfoWindowShown());
        }
    }

    @Test
    public void floorsComeFromSelectFloorAndTheFloorSelector() throws Exception {
        try (MapFixture f = new MapFixture()) {
            MapControl control = f.start();
            List<Integer> updates = new ArrayList<>();
            control.addOnFloorUpdateListener((building, floorIndex) -> updates.add(floorIndex));
            Object[] told = new Object[3]; // floors, selected floor, shown
            FloorSelectionListener[] chosen = new FloorSelectionListener[1];
            control.setFloorSelector(new MPFloorSelectorInterface() {
                // A null floor list is recorded as 0 so the check below compares plain values.
                public void setFloors(List<MPFloor> floors) { told[0] = floors == null ? 0 : floors.size(); }
                public void setSelectedFloorByZIndex(int zIndex) { told[1] = zIndex; }
                public void setOnFloorSelectionChangedListener(FloorSelectionListener listener) { chosen[0] = listener; }
                public void show(boolean show) { told[2] = show; }
            });
            // Installing a selector immediately pushes the building's 2 floors, selects z-index 0
            // and shows the selector.
            assertEquals(Arrays.asList(2, 0, true), Arrays.asList(told));

            control.selectFloor(1);
            f.awaitMarkers("loc-meeting-1", "loc-meeting-2", "loc-toilet-1");
            assertEquals("floor-1", control.getCurrentBuildingFloor().getFloorId());
            // selectFloor(1) tells the selector to select z-index 1.
            assertEquals(1, told[1]);

            // Acts as the user picking floor 0, through the listener the control gave the
            // selector.
            chosen[0].onFloorSelectionChanged(control.getCurrentBuilding().getFloorByIndex(0));
            f.awaitMarkers("loc-cafe", "loc-reception", "loc-toilet-0");
            // The update listener heard 1 then 0: once per change, and not when it was registered.
            assertEquals(Arrays.asList(1, 0), updates);
        }
    }

    @Test
    public void aCategoryFilterLeavesOnlyItsLocationsUntilCleared() throws Exception {
        try (MapFixture f = new MapFixture()) {
            MapControl control = f.start();
            boolean[] done = {false};
            // Filters to the "facilities" category; the completion callback sets the flag that is
            // checked after the markers settle.
            control.setFilter(new MPFilter.Builder().setCategories(Collections.singletonList("facilities")).build(),
                    new MPFilterBehavior(), () -> done[0] = true);
            f.awaitMarkers("loc-reception", "loc-toilet-0");
            assertTrue(done[0]);
            control.clearFilter();
            f.awaitMarkers("loc-cafe", "loc-reception", "loc-toilet-0");
        }
    }

    @Test
    public void aMarkerClickSelectsItsLocationItsInfoWindowAndTheMapAreClickable() throws Exception {
        try (MapFixture f = new MapFixture()) {
            MapControl control = f.start();
            List<MPLocation> clicked = new ArrayList<>(), selected = new ArrayList<>(), windows = new ArrayList<>();
            List<MPLatLng> mapClicks = new ArrayList<>();
            // The trailing && false makes the listener return false after recording, so it does
            // not consume the click and the control's own selection still runs, as the next
            // asserts show.
            control.setOnMarkerClickListener(marker -> clicked.add(control.getLocation(marker)) && false);
            control.setOnLocationSelectedListener(selected::add);
            control.setOnMarkerInfoWindowClickListener(marker -> windows.add(control.getLocation(marker)));
            // Returns false in the same way, so the map click still reaches the control and
            // deselects.
            control.setOnMapClickListener(latLng -> mapClicks.add(latLng) && false);
            f.map().clickMarker(f.marker("loc-cafe"));
            assertEquals("loc-cafe", clicked.get(0).getLocationId());
            assertEquals(clicked, selected);
            awaitValue(true, f.marker("loc-cafe")::isInfoWindowShown);

            f.map().clickInfoWindow(f.marker("loc-cafe"));
            assertEquals(clicked, windows);
            // A click away from markers passes the position on as an MPLatLng and clears the
            // selection, which reports null and hides the info window.
            f.map().clickMap(new LatLng(57.0475, 9.9205));
            assertEquals(9.9205, mapClicks.get(0).getLng(), 1e-9);
            assertNull(selected.get(1));
            assertFalse(f.marker("loc-cafe").isInfoWindowShown());
        }
    }

    @Test
    public void labelOnlyLocationsAreDrawnAndRedrawnInTheLabelFont() throws Exception {
        try (MapFixture f = new MapFixture()) {
            java.nio.file.Path rules = f.services.data.resolve("demo/appconfig.json");
            // Turning icons off and switching the label template to {{externalId}} makes every
            // marker a label-only bitmap.
            Files.write(rules, new String(Files.readAllBytes(rules), "UTF-8").replace("\"iconVisible\": true", "\"iconVisible\": false")
                    .replace("{{name}}", "{{externalId}}").getBytes("UTF-8"));
            MapControl control = f.start(); // waits for the label-only markers to be visible
            ShadowMarker cafe = Shadow.extract(f.marker("loc-cafe"));
            try {
                // For each change, the current bitmap is kept, the change is applied and the zoom
                // is nudged by 0.1 to force a redraw. The loop then waits until the icon is a
                // different object, compared by identity.
                for (Runnable change : new Runnable[] {() -> control.setMapLabelFont(Typeface.MONOSPACE), () -> control.setMapLabelTextSize(20)}) {
                    BitmapDescriptor drawn = cafe.getIcon();
                    assertNotNull(drawn);
                    change.run();
                    f.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(f.googleMap.getCameraPosition().target, f.googleMap.getCameraPosition().zoom + 0.1f));
                    awaitValue(false, () -> cafe.getIcon() == drawn);
                }
            } finally {
                // The font and size are static, so they are reset even on failure to keep later
                // tests on the defaults.
                MPViewModel.sTypeface = null;
                MPViewModel.sLabelTextSize = null;
            }
        }
    }

    @Test
    public void aLocationsModelImageAndLabelGraphicLoadAndATapOnTheModelSelectsTheLocation() throws Exception {
        try (MapFixture f = new MapFixture()) {
            java.nio.file.Path demo = f.services.data.resolve("demo"), config = demo.resolve("appconfig.json");
            // The SDK's default icon PNG is copied in as both images, named after the last part of
            // the two URLs below.
            Files.copy(java.nio.file.Paths.get("src/main/res/drawable/quadarix_default_icon.png"), demo.resolve("model.png"));
            Files.copy(demo.resolve("model.png"), demo.resolve("graphic.png"));
            String url = "https://api.venuedata.example/demo/model.png", graphic = url.replace("model", "graphic");
            // Replaces the empty per-location rules with one for loc-cafe: a visible 2D model from
            // zoom 15, 4 by 3 metres at bearing 30, and a label graphic with stretch ranges 2 to 8
            // and a content box from 2,2 to 8,8.
            Files.writeString(config, Files.readString(config).replace("\"locations\": {}", "\"locations\": {\"loc-cafe\": "
                    + "{\"model2DVisible\": true, \"model2DZoomFrom\": 15.0, \"model2DZoomTo\": 999.0, \"model2DModel\": \"" + url
                    + "\", \"model2DWidthMeters\": 4.0, \"model2DHeightMeters\": 3.0, \"model2DBearing\": 30.0, \"labelStyleGraphic\": "
                    + "{\"backgroundImage\": \"" + graphic + "\", \"stretchX\": [[2, 8]], \"stretchY\": [[2, 8]], \"content\": [2, 2, 8, 8]}}}"));
            MapControl control = f.start();
            List<MPLocation> selected = new ArrayList<>();
            control.setOnLocationSelectedListener(selected::add);
            // BitmapIds gains an entry for each URL once that image has loaded.
            ServicesFixture.await(() -> BitmapIds.getInstance().contains(url) && BitmapIds.getInstance().contains(graphic));
            MPLocation cafe = QuadaRix.getLocationById("loc-cafe");
            // A view model built from the cafe's rule has a label graphic image only after the
            // graphic loaded.
            assertNotNull(new MPLocationViewModel(cafe, QuadaRix.getInstance().getDisplayRuleSet().getLocationDisplayRule(cafe),
                    "MIGeojson", 20, 0, false).getLabelGraphicImage());
            // Moving the camera triggers a redraw, which adds the model as a ground overlay tagged
            // with its location id.
            f.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(57.048, 9.92)));
            awaitValue(1, () -> f.map().getGroundOverlays().size());
            GroundOverlay model = f.map().getGroundOverlays().get(0);
            assertEquals("loc-cafe", model.getTag());
            // Clicking the ground overlay selects the location in its tag.
            f.map().clickGroundOverlay(model);
            assertEquals("loc-cafe", selected.get(0).getLocationId());
        }
    }

    @Test
    public void mapPaddingReachesTheMapInItsPlaces() throws Exception {
        try (MapFixture f = new MapFixture()) {
            MapControl control = f.start();
            control.setMapPadding(10, 20, 30, 40);
            // setMapPadding takes top, start, bottom, end; the map receives left, top, right,
            // bottom, so in a left-to-right layout start 20 becomes left and end 40 becomes right.
            assertArrayEquals(new int[] {20, 10, 40, 30}, f.map().getPadding());
            assertArrayEquals(new int[] {10, 20, 30, 40}, new int[] {control.getMapViewPaddingTop(),
                    control.getMapViewPaddingStart(), control.getMapViewPaddingBottom(), control.getMapViewPaddingEnd()});
        }
    }

    @Test
    public void refreshAsksTheSourcesAgainAndOnDestroyClearsTheMap() throws Exception {
        try (MapFixture f = new MapFixture()) {
            MapControl control = f.start();
            java.nio.file.Path locations = f.services.data.resolve("demo/locations.json");
            // Renames the cafe in the stored locations so the refresh has something to pick up.
            Files.write(locations, new String(Files.readAllBytes(locations), "UTF-8").replace("\"Cafe\"", "\"Coffee\"").getBytes("UTF-8"));
            control.refresh();
            awaitValue("Coffee", () -> QuadaRix.getLocationById("loc-cafe").getName());

            control.onDestroy();
            // Lets the teardown work finish before the map is checked for leftover markers and
            // tiles.
            MapFixture.settle();
            assertTrue(f.map().getMarkers().isEmpty());
            assertTrue(f.map().getTileOverlays().isEmpty());
            assertFalse(control.isStateActive());
        }
    }

    @Test
    public void createdBeforeInitializeItWaitsAndReportsTheSyncError() throws Exception {
        try (MapFixture f = new MapFixture()) {
            // Created before the SDK is initialized, so the listener must not have been called
            // yet.
            f.create(f.config().build());
            MapFixture.settle();
            assertFalse(f.told);
            // Removing venues.json makes the sync fail; the listener then gets both a control and
            // an error.
            Files.delete(f.services.data.resolve("demo/venues.json"));
            assertNull(f.services.initialize("demo"));
            ServicesFixture.await(() -> f.told);
            assertNotNull(f.mapControl);
            assertNotNull(f.error);
        }
    }
}
