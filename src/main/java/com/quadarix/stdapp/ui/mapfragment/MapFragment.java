package com.quadarix.stdapp.ui.mapfragment;

import androidx.fragment.app.Fragment;

import com.quadarix.core.MPFloorSelectorInterface;
import com.quadarix.core.MPSelectionMode;
import com.quadarix.core.OnMapControlReadyListener;
import com.quadarix.core.OnQuadaRixReadyListener;
import com.quadarix.stdapp.mimap.MIMap;
import com.quadarix.stdapp.ui.activitymain.adapters.POIMarkerInfoWindowAdapter;

/**
 * A fragment hosting a map that QuadaRix draws on.
 */
public abstract class MapFragment extends Fragment {

    /**
     * Creates the MapControl on the fragment's map. Null selection modes keep the defaults.
     */
    public abstract void setup(MPSelectionMode buildingSelectionMode, MPSelectionMode floorSelectionMode,
                               OnMapControlReadyListener onMapControlReadyListener,
                               POIMarkerInfoWindowAdapter poiMarkerInfoWindowAdapter,
                               MPFloorSelectorInterface mpFloorSelectorInterface);

    /**
     * The listener is told once the fragment's map is there.
     */
    public abstract void isReady(OnQuadaRixReadyListener listener);

    /**
     * @return the camera of the fragment's map
     */
    public abstract MIMap getMiMap();
}
