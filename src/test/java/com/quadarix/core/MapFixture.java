/*
 * Hosts a map for MapControlTest. The constructor attaches a SupportMapFragment to a resumed
 * FragmentActivity, waits for its GoogleMap and places the camera; config and create then build a
 * MapControl, and start does the whole startup in order. markers, marker and awaitMarkers read the
 * drawn markers from ShadowGoogleMap by their String tags. awaitValue and settle drive the
 * Robolectric main looper so posted work runs. The create callback writes mapControl, error and
 * told, and close destroys an active control before closing the services.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quadarix.core.errors.MIError;
import com.quadarix.googlemaps.MPMapConfig;
import com.quadarix.stubs.googlemaps.ShadowGoogleMap;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * Test fixture: the services stand-in, a FragmentActivity holding a SupportMapFragment whose
 * GoogleMap is the renderer stand-in (camera over the demo building at zoom 18), and a MapControl
 * created on it through MapControl.create.
 */
final class MapFixture implements AutoCloseable {

    final ServicesFixture services = new ServicesFixture();
    /**
     * setupActivity takes the activity through to resumed, so the fragment can be added and laid
     * out at once.
     */
    final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    final SupportMapFragment fragment = SupportMapFragment.newInstance();
    GoogleMap googleMap;
    MapControl mapControl;
    MIError error;
    /**
     * Set only by the create callback, so callers can tell "no answer yet" from an answer whose
     * control or error is null.
     */
    boolean told;

    MapFixture() throws IOException {
        // commitNow adds the fragment synchronously, so its view exists when config() passes it
        // on.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getMapAsync(map -> googleMap = map);
        // getMapAsync answers through a callback, so the constructor waits until the map has been
        // handed over.
        ServicesFixture.await(() -> googleMap != null);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(57.048, 9.92), 18));
    }

    MPMapConfig.Builder config() {
        return new MPMapConfig.Builder(activity, googleMap, "google-key", fragment.getView(), true);
    }

    /** MapControl.create; the listener's answer lands in mapControl and error. */
    void create(MPIMapConfig config) {
        MapControl.create(config, (control, e) -> {
            mapControl = control;
            error = e;
            told = true;
        });
    }

    /** Starts and synchronises the SDK, creates the MapControl and waits for the floor-0 markers. */
    MapControl start() {
        services.start();
        create(config().build());
        ServicesFixture.await(() -> told);
        awaitMarkers("loc-cafe", "loc-reception", "loc-toilet-0");
        return mapControl;
    }

    ShadowGoogleMap map() {
        return Shadow.extract(googleMap);
    }

    /** The location ids of the visible markers. */
    Set<String> markers() {
        Set<String> ids = new TreeSet<>();
        for (Marker marker : map().getMarkers()) {
            // Only visible markers with String tags count, so hidden markers and untagged ones do
            // not affect the comparison.
            if (marker.isVisible() && marker.getTag() instanceof String) ids.add((String) marker.getTag());
        }
        return ids;
    }

    Marker marker(String id) {
        // Returns the first marker with that tag whether it is visible or not, or null when none
        // has it.
        for (Marker marker : map().getMarkers()) if (id.equals(marker.getTag())) return marker;
        return null;
    }

    void awaitMarkers(String... ids) {
        // Both sides are TreeSets, so the comparison ignores order and duplicate ids.
        awaitValue(new TreeSet<>(Arrays.asList(ids)), this::markers);
    }

    /** Runs the main looper until the value is the expected one (or fails after a few seconds). */
    static <T> void awaitValue(T expected, Supplier<T> value) {
        // Gives up after 5 seconds; each round idles the main looper, then sleeps 5 ms so
        // background threads can post more work.
        long end = System.currentTimeMillis() + 5_000;
        while (!expected.equals(value.get()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After a timeout this final assertion fails with the last value seen.
        assertEquals(expected, value.get());
    }

    /** Lets the background work and the main looper run for a while. */
    static void settle() {
        // Forty rounds of idling with a 10 ms sleep after each, about 400 ms in all.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() {
        // The state check skips a control that a test already destroyed, so onDestroy is not
        // called twice.
        if (mapControl != null && mapControl.isStateActive()) mapControl.onDestroy();
        services.close();
    }
}
