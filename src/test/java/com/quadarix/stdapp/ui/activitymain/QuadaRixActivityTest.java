/*
 * Starts the sample app on the demo data before each test and waits until the map is ready and
 * location markers show. The tests then check what the floor selector, the markers, the info
 * window and the camera do. The fixture is made before the activity, and @After closes it, which
 * terminates the SDK. Marker names come from looking up each visible marker's String tag as a
 * location id, so they reflect the content the SDK has loaded.
 */
package com.quadarix.stdapp.ui.activitymain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.quadarix.core.QuadaRix;
import com.quadarix.core.ServicesFixture;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.stdapp.R;
import com.quadarix.stdapp.ui.activitymain.adapters.POIMarkerInfoWindowAdapter;
import com.quadarix.stdapp.ui.mapfragment.MapFragment;
import com.quadarix.stubs.googlemaps.ShadowGoogleMap;
import com.quadarix.stubs.googlemaps.ShadowMarker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.Set;
import java.util.TreeSet;

/** The sample app started against the services stand-in, on the renderer stand-in's map. */
@RunWith(RobolectricTestRunner.class)
public class QuadaRixActivityTest {

    private ServicesFixture services;
    private QuadaRixActivity activity;
    private MapFragment fragment;
    private GoogleMap googleMap;

    @Before
    public void startApp() throws Exception {
        // Created before the activity, so the server and its URL already exist when the app starts
        // the SDK.
        services = new ServicesFixture();
        activity = Robolectric.buildActivity(QuadaRixActivity.class).setup().get();
        fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.gmapfragment))
                .getMapAsync(map -> googleMap = map);
        // Markers appear only after the start and content load, so waiting for them means each
        // test begins with a ready app.
        ServicesFixture.await(() -> googleMap != null && !markerNames().isEmpty());
    }

    @After
    public void close() {
        services.close();
    }

    @Test
    public void startShowsTheFloor0Markers() {
        assertEquals("demo", QuadaRix.getAPIKey());
        assertEquals(0, activity.getMapControl().getCurrentFloorIndex());
        // Floor 0 of the demo data shows these three names. A Toilet is also among the markers on
        // the first floor.
        assertEquals(Set.of("Reception", "Cafe", "Toilet"), markerNames());
        assertTrue(floorButton("Ground floor").isSelected());
    }

    @Test
    public void floorButtonShowsThatFloorsMarkers() {
        floorButton("First floor").performClick();
        // Waits for a first-floor name, because the floor change and its marker update land after
        // the click returns.
        ServicesFixture.await(() -> markerNames().contains("Meeting Room Aurora"));
        assertEquals(1, activity.getMapControl().getCurrentFloorIndex());
        assertEquals(Set.of("Meeting Room Aurora", "Meeting Room Borealis", "Toilet"), markerNames());
        assertTrue(floorButton("First floor").isSelected());
        assertFalse(floorButton("Ground floor").isSelected());
    }

    @Test
    public void selectedLocationsInfoWindowShowsItsFormattedTitle() {
        // Finds the marker by its tag, which holds the location id.
        Marker cafe = shadowMap().getMarkers().stream().filter(m -> "loc-cafe".equals(m.getTag())).findFirst().get();
        shadowMap().clickMarker(cafe);
        // The window is shown only after the click's posted work runs, so the test must wait for
        // it.
        ServicesFixture.await(cafe::isInfoWindowShown);
        TextView title = ((ShadowMarker) Shadow.extract(cafe)).getInfoWindowView().findViewById(R.id.poi_info_title);
        // The expected title is the app's own format string filled with the location name, so the
        // check holds whatever that format is.
        assertEquals(activity.getString(R.string.poi_info_window_title_text_format, "Cafe"), title.getText().toString());
        // A marker that stands for no location gets no window from the adapter.
        assertNull(new POIMarkerInfoWindowAdapter(activity).getInfoWindow(() -> "no-such-location"));
    }

    @Test
    public void moveCameraByPositionMovesTheMap() {
        // The target, zoom and bearing given through the SDK's camera position reach the Google
        // map unchanged, and the SDK's own camera position reports the same zoom.
        fragment.getMiMap().moveCamera(new MPCameraPosition.Builder()
                .setTarget(new MPLatLng(57.0481, 9.9195)).setZoom(19).setBearing(0).build());
        CameraPosition camera = googleMap.getCameraPosition();
        assertEquals(57.0481, camera.target.latitude, 1e-9);
        assertEquals(9.9195, camera.target.longitude, 1e-9);
        assertEquals(19, camera.zoom, 0);
        assertEquals(19, fragment.getMiMap().getCameraPosition().getZoom(), 0);
    }

    @Test
    public void moveCameraByBoundsFitsThemOnceLaidOut() {
        // The bounds centre is (57.04775, 9.9203), the midpoint of 57.0476 and 57.0479 and of
        // 9.9200 and 9.9206, which the checks below expect within 1e-4.
        MPLatLngBounds bounds = new MPLatLngBounds(new MPLatLng(57.0476, 9.9200), new MPLatLng(57.0479, 9.9206));
        fragment.getMiMap().moveCamera(bounds, 0);
        assertEquals(57.04775, googleMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals(9.9203, googleMap.getCameraPosition().target.longitude, 1e-4);
        float fitted = googleMap.getCameraPosition().zoom;
        // A wider padding fits the same bounds at a lower zoom.
        fragment.getMiMap().moveCamera(bounds, 200);
        assertTrue(googleMap.getCameraPosition().zoom < fitted);
    }

    private ShadowGoogleMap shadowMap() {
        return Shadow.extract(googleMap);
    }

    /** The names of the locations whose markers show. */
    private Set<String> markerNames() {
        // TreeSet drops duplicates, so two locations with the same name count once.
        Set<String> names = new TreeSet<>();
        for (Marker marker : shadowMap().getMarkers()) {
            if (marker.isVisible() && marker.getTag() instanceof String) {
                // A String tag that names no location gives null here and throws, which fails the
                // test.
                names.add(QuadaRix.getLocationById((String) marker.getTag()).getName());
            }
        }
        return names;
    }

    private Button floorButton(String name) {
        LinearLayout selector = activity.findViewById(R.id.mapspeople_floor_selector_list);
        for (int i = 0; i < selector.getChildCount(); i++) {
            Button button = (Button) selector.getChildAt(i);
            // contentEquals compares the button's CharSequence text with the name without first
            // converting it to a String. The first matching button wins.
            if (name.contentEquals(button.getText())) return button;
        }
        throw new AssertionError("no floor button " + name);
    }
}
