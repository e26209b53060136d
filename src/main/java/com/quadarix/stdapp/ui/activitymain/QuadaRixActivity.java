/*
 * Runs the sample app's startup. It initialises the SDK, hosts the map fragment, builds the
 * MapControl once the map is ready and tears it down on destroy. The fragment's readiness callback
 * starts setup, and the result of setup arrives in onMapControlReady. mapControl stays null until
 * setup succeeds, so callers of getMapControl must handle null. onDestroy releases the control
 * only if one was stored.
 */
package com.quadarix.stdapp.ui.activitymain;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.quadarix.core.MPBuilding;
import com.quadarix.core.MPFloorSelectorInterface;
import com.quadarix.core.MPSelectionMode;
import com.quadarix.core.MapControl;
import com.quadarix.core.QuadaRix;
import com.quadarix.core.errors.MIError;
import com.quadarix.stdapp.R;
import com.quadarix.stdapp.ui.activitymain.adapters.POIMarkerInfoWindowAdapter;
import com.quadarix.stdapp.ui.mapfragment.GoogleMapFragment;
import com.quadarix.stdapp.ui.mapfragment.MapFragment;

import java.util.List;

/**
 * The sample app's start: initialises QuadaRix with the app's key, shows the Google map and, once
 * the map is ready, creates the MapControl on it and moves to the first building.
 */
public class QuadaRixActivity extends FragmentActivity {

    private MapFragment mapFragment;

    @Nullable
    private MapControl mapControl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quadarix);

        QuadaRix.initialize(getApplicationContext(), getString(R.string.quadarix_api_key), null);

        // Only on a first start. After recreation the fragment manager has already restored the
        // fragment into the container.
        if (savedInstanceState == null) {
            // commitNow makes the fragment findable on the next line; with a plain commit,
            // findFragmentById could still return null there.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_view, new GoogleMapFragment())
                    .commitNow();
        }
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);

        // Built up front so that setup can hand it straight to the MapControl.
        MPFloorSelectorInterface floorSelector = new QuadaRixFloorSelector(findViewById(R.id.mapspeople_floor_selector_list));
        // The MapControl waits for QuadaRix to be ready and synchronises the content itself.
        mapFragment.isReady(error -> mapFragment.setup(MPSelectionMode.AUTOMATIC, MPSelectionMode.AUTOMATIC,
                this::onMapControlReady, new POIMarkerInfoWindowAdapter(this), floorSelector));
    }

    private void onMapControlReady(@Nullable MapControl mapControl, @Nullable MIError error) {
        // On error the control is never stored, so getMapControl keeps returning null and
        // onDestroy skips it.
        if (error != null) {
            return;
        }
        this.mapControl = mapControl;
        List<MPBuilding> buildings = QuadaRix.getBuildings().getBuildings();
        // With no synchronised buildings nothing is selected; otherwise the first building in list
        // order is selected.
        if (!buildings.isEmpty()) {
            mapControl.selectBuilding(buildings.get(0), true);
        }
    }

    /**
     * @return the MapControl, or null until it is ready
     */
    @Nullable
    public MapControl getMapControl() {
        return mapControl;
    }

    @Override
    protected void onDestroy() {
        if (mapControl != null) {
            mapControl.onDestroy();
        }
        super.onDestroy();
    }
}
