/*
 * Tests live data end to end through a MapFixture whose served JSON files each test edits on disk.
 * tick advances the main looper by one refresh interval, so a live data poll runs and picks up the
 * edits. Reports arrive through the listener passed to enableLiveData. Server request counts show
 * that polling stopped after disableLiveData or onDestroy. The floor and building tests check that
 * only locations on the shown floor are reported.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

    /**
     * This is the exact text of loc-toilet-0's live block and point in the locations file, and
     * edit asserts it is present before replacing it.
     */
    private static final String TOILET_0 = "\"live\": {\"availability\": {\"available\": true}},\n   \"geometry\": {\"type\": \"Point\", \"coordinates\": [9.9198, 57.0482]}";

    @Test
    public void anEnabledDomainReportsItsMovedLocationUntilDisabled() throws Exception {
        try (MapFixture f = new MapFixture()) {
            MapControl control = f.start();
            List<MPLocation> reported = new ArrayList<>();
            control.enableLiveData("availability", reported::add);
            // Toilet 0 turns unavailable and moves. GeoJSON lists lng first, so the new spot is
            // lat 57.0483, lng 9.9199.
            edit(f, TOILET_0, TOILET_0.replace("true", "false").replace("9.9198, 57.0482", "9.9199, 57.0483"));
            edit(f, "\"count\": 2", "\"count\": 5");
            tick();
            ServicesFixture.await(() -> !reported.isEmpty());
            assertEquals("loc-toilet-0", reported.get(0).getLocationId());
            assertEquals(57.0483, reported.get(0).getPosition().getLat(), 1e-9);
            assertEquals(false, reported.get(0).getLiveData("availability").get("available"));
            // The marker on the map must also move to the new position, not only the reported
            // location.
            MapFixture.awaitValue(new LatLng(57.0483, 9.9199), () -> f.marker("loc-toilet-0").getPosition());

            control.disableLiveData("availability");
            // This counts requests after disabling, and a later tick must not raise the count.
            int requests = f.services.server.getRequests().size();
            edit(f, "\"available\": false", "\"available\": true");
            tick();
            MapFixture.settle();
            // The edit made after disabling brings no second report.
            assertEquals(1, reported.size());
            assertEquals(requests, f.services.server.getRequests().size());
        }
    }

    @Test
    public void aFloorChangeNarrowsTheReportsToTheNewFloorUntilDestroyed() throws Exception {
        try (MapFixture f = new MapFixture()) {
            // Before start, the floor-1 facilities location gets an empty availability block, so
            // it belongs to the domain being watched.
            edit(f, "\"floorIndex\": 1, \"categories\": [\"facilities\"],", "\"floorIndex\": 1, \"categories\": [\"facilities\"], \"live\": {\"availability\": {}},");
            MapControl control = f.start();
            List<String> reported = new ArrayList<>();
            control.enableLiveData("availability", location -> reported.add(location.getLocationId()));
            control.selectFloor(1);
            // Both toilets change, one on each floor, but with floor 1 selected only the floor-1
            // one may be reported.
            edit(f, "\"available\": true", "\"available\": false");
            edit(f, "\"availability\": {}", "\"availability\": {\"available\": false}");
            tick();
            ServicesFixture.await(() -> !reported.isEmpty());
            MapFixture.settle();
            assertEquals(List.of("loc-toilet-1"), reported);

            // After onDestroy, a tick must bring neither a new request nor a new report.
            control.onDestroy();
            int requests = f.services.server.getRequests().size();
            tick();
            MapFixture.settle();
            assertEquals(requests, f.services.server.getRequests().size());
            assertTrue(reported.size() == 1);
        }
    }

    @Test
    public void aNewBuildingWithTheSameFloorIndexIsWatchedAtOnce() throws Exception {
        try (MapFixture f = new MapFixture()) {
            // This adds building-2 with one floor at index 0, and the next edit puts a live
            // location on that floor.
            edit(f, "demo/buildings.json", "}\n]", "}, {\"id\": \"building-2\", \"administrativeId\": \"Annex\", \"venueId\": \"venue-1\", \"floors\": [{\"id\": \"annex-0\", \"floorIndex\": 0}]}]");
            edit(f, "}}\n]", "}}, {\"id\": \"loc-annex\", \"venue\": \"DemoVenue\", \"building\": \"Annex\", \"floorIndex\": 0, \"live\": {\"availability\": {\"open\": 1}},"
                    + " \"geometry\": {\"type\": \"Point\", \"coordinates\": [9.95, 57.05]}}]");
            MapControl control = f.start();
            List<String> reported = new ArrayList<>();
            control.enableLiveData("availability", location -> reported.add(location.getLocationId()));
            // Selecting the new building keeps floor index 0, and its location must be reported
            // after a single tick.
            control.selectBuilding(QuadaRix.getBuildings().getBuilding("building-2"), false);
            edit(f, "\"open\": 1", "\"open\": 2");
            tick();
            ServicesFixture.await(() -> !reported.isEmpty());
            assertEquals(List.of("loc-annex"), reported);
        }
    }

    private static void edit(MapFixture f, String from, String to) throws Exception {
        // Edits without a file name go to the locations file.
        edit(f, "demo/locations.json", from, to);
    }

    private static void edit(MapFixture f, String name, String from, String to) throws Exception {
        Path file = f.services.data.resolve(name);
        String json = new String(Files.readAllBytes(file), "UTF-8");
        // The fragment is the failure message, so a test shows which text the data no longer
        // holds.
        assertTrue(from, json.contains(from));
        // String.replace changes every match, not only the first.
        Files.write(file, json.replace(from, to).getBytes("UTF-8"));
    }

    private static void tick() {
        // This advances the main looper by one refresh interval, which is enough for one poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LiveDataManager.REFRESH_INTERVAL_MS));
    }
}
