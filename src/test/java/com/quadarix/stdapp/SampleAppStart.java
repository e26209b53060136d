/*
 * Runs the sample app's main activity under Robolectric against a server on the whole data folder
 * and waits until the map shows location markers. It then prints the venue, the building, the
 * floor selector and the markers. Next it taps the first visible marker and a floor button other
 * than the selected one, waiting each time for the app to react, and prints what changed. Every
 * wait pumps the main looper so that work posted there, such as the map callback, runs on the test
 * thread.
 */
package com.quadarix.stdapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.quadarix.core.MPLocation;
import com.quadarix.core.MapControl;
import com.quadarix.core.QuadaRix;
import com.quadarix.standin.VenueDataServer;
import com.quadarix.stdapp.ui.activitymain.QuadaRixActivity;
import com.quadarix.stubs.googlemaps.ShadowGoogleMap;
import com.quadarix.stubs.googlemaps.ShadowMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The sample app's start (an example, not a test): runs QuadaRixActivity under Robolectric against
 * the services stand-in on stubs/data, prints what the screen shows, then taps a marker and a floor
 * button and prints the selection and the new floor. Run: {@code mvn -B -ntp test -Dtest=SampleAppStart}
 */
@RunWith(RobolectricTestRunner.class)
public class SampleAppStart {

    /**
     * Set once the map is ready. markers() gives an empty list until then, so the waits may call
     * it early.
     */
    private ShadowGoogleMap map;
    private MapControl mapControl;

    @Test
    public void start() throws Exception {
        // The server here serves the folder itself, not a temporary copy, so this run reads the
        // checked-in files directly.
        try (VenueDataServer server = VenueDataServer.start(Paths.get("stubs/data"), 0)) {
            System.setProperty("quadarix.services.url", server.getUrl());
            QuadaRixActivity activity = Robolectric.buildActivity(QuadaRixActivity.class).setup().get();
            // The map fragment is nested: it sits in the child fragment manager of the fragment in
            // the main container.
            SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container_view).getChildFragmentManager().findFragmentById(R.id.gmapfragment);
            GoogleMap[] googleMap = {null};
            mapFragment.getMapAsync(m -> googleMap[0] = m);
            await(() -> googleMap[0] != null);
            map = Shadow.extract(googleMap[0]);
            // Waits for the map control, a current building and at least one visible location
            // marker, because the printing below needs all three.
            await(() -> activity.getMapControl() != null && activity.getMapControl().getCurrentBuilding() != null
                    && !markers().isEmpty());
            mapControl = activity.getMapControl();

            System.out.println("Venue: " + mapControl.getCurrentVenue().getName());
            System.out.println("Building: " + mapControl.getCurrentBuilding().getName());
            printFloor(activity.findViewById(R.id.mapspeople_floor_selector_list));

            MPLocation[] selected = {null};
            mapControl.setOnLocationSelectedListener(location -> selected[0] = location);
            Marker tapped = markers().get(0);
            System.out.println("Tap on the marker of " + nameOf(tapped));
            map.clickMarker(tapped);
            await(() -> selected[0] != null);
            View window = ((ShadowMarker) Shadow.extract(tapped)).getInfoWindowView();
            System.out.println("Selected: " + selected[0].getName() + "; info window: "
                    + (window != null ? ((TextView) window.findViewById(R.id.poi_info_title)).getText() : "none"));

            LinearLayout floorSelector = activity.findViewById(R.id.mapspeople_floor_selector_list);
            // Picks the second button when the first is selected and the first one otherwise, so
            // the tap always changes the floor, provided the selector has at least two buttons.
            Button button = (Button) floorSelector.getChildAt(floorSelector.getChildAt(0).isSelected() ? 1 : 0);
            System.out.println("Tap on the floor button " + button.getText());
            button.performClick();
            // Done once markers show again and every visible one belongs to the new current floor,
            // meaning the old floor's markers have been hidden.
            await(() -> !markers().isEmpty() && markers().stream().allMatch(m -> locationOf(m).getFloorIndex() == mapControl.getCurrentFloorIndex()));
            printFloor(floorSelector);
        } finally {
            // Runs even when a wait times out, so the SDK is stopped and the property cleared in
            // every case.
            QuadaRix.onApplicationTerminate();
            System.clearProperty("quadarix.services.url");
        }
    }

    /**
     * Prints the current floor's name and index, then the selector with the selected button in
     * brackets, then the names of the visible markers.
     */
    private void printFloor(LinearLayout floorSelector) {
        System.out.println("Floor: " + mapControl.getCurrentBuildingFloor().getName() + " (" + mapControl.getCurrentFloorIndex() + ")");
        StringBuilder buttons = new StringBuilder("Floor selector:");
        for (int i = 0; i < floorSelector.getChildCount(); i++) {
            Button button = (Button) floorSelector.getChildAt(i);
            buttons.append(button.isSelected() ? " [" + button.getText() + "]" : " " + button.getText());
        }
        System.out.println(buttons);
        System.out.println("Markers:");
        for (Marker marker : markers()) {
            System.out.println("  " + nameOf(marker));
        }
    }

    /** The visible markers of locations. */
    private List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        if (map != null) {
            for (Marker marker : map.getMarkers()) {
                // Only visible markers whose tag is the id of a known location count. Markers with
                // no tag or a non-String tag are left out.
                if (marker.isVisible() && locationOf(marker) != null) markers.add(marker);
            }
        }
        return markers;
    }

    private static MPLocation locationOf(Marker marker) {
        // A non-String tag gives null. A String tag gives whatever getLocationById finds, which
        // may also be null.
        return marker.getTag() instanceof String ? QuadaRix.getLocationById((String) marker.getTag()) : null;
    }

    private static String nameOf(Marker marker) {
        // Throws NullPointerException for a marker that stands for no location. Callers only pass
        // markers from markers(), which has already filtered those out.
        return locationOf(marker).getName();
    }

    /**
     * Checks the condition before it pumps the looper, polls every 5 ms and allows 20 seconds,
     * twice the fixture's limit.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
