/*
 * Embeds a Google map in a child SupportMapFragment and links it to the QuadaRix MapControl and to
 * the app's MIMap camera interface. onViewCreated requests the map asynchronously, and onMapReady
 * stores it, notifies any registered ready listener, then applies a style from a raw resource.
 * setup builds an MPMapConfig from the stored map and the child fragment's view, so it relies on
 * both earlier steps having run; isReady is how callers learn the map is there. The inner
 * MIGoogleMap reads the outer map field on each call and converts between QuadaRix and Google
 * camera and bounds types.
 */
package com.quadarix.stdapp.ui.mapfragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.quadarix.core.MPFloorSelectorInterface;
import com.quadarix.core.MPSelectionMode;
import com.quadarix.core.MapControl;
import com.quadarix.core.OnMapControlReadyListener;
import com.quadarix.core.OnQuadaRixReadyListener;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.googlemaps.MPMapConfig;
import com.quadarix.googlemaps.MPProjection;
import com.quadarix.googlemaps.converters.CameraPositionConverter;
import com.quadarix.googlemaps.converters.LatLngBoundsConverter;
import com.quadarix.stdapp.R;
import com.quadarix.stdapp.mimap.MIMap;
import com.quadarix.stdapp.ui.activitymain.adapters.POIMarkerInfoWindowAdapter;

/**
 * Hosts a Google map for QuadaRix. The map reference stays null until the async map callback
 * has run, and every MIGoogleMap call goes through it.
 */
public class GoogleMapFragment extends MapFragment implements OnMapReadyCallback {

    private GoogleMap                    mMap;

    private SupportMapFragment           mMapFragment;

    /**
     * Only the most recent listener is kept; onMapReady uses it when isReady was called before the
     * map arrived.
     */
    private OnQuadaRixReadyListener   mOnQuadaRixReadyListener;

    private POIMarkerInfoWindowAdapter   mPoiMarkerInfoWindowAdapter;

    private MPFloorSelectorInterface     mMPFloorSelectorInterface;

    private MIGoogleMap                  miMap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_google_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment comes from the layout inflated in onCreateView, and the cast assumes
        // that id names a SupportMapFragment.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.gmapfragment);
        mMapFragment.getMapAsync(this::onMapReady);
    }

    @Override
    public void setup(MPSelectionMode buildingSelectionMode, MPSelectionMode floorSelectionMode, OnMapControlReadyListener onMapControlReadyListener, POIMarkerInfoWindowAdapter poiMarkerInfoWindowAdapter, MPFloorSelectorInterface mpFloorSelectorInterface) {

        mPoiMarkerInfoWindowAdapter = poiMarkerInfoWindowAdapter;

        mMPFloorSelectorInterface = mpFloorSelectorInterface;

        // Both the map and the child view are read at this moment, so calling setup before
        // onMapReady leaves a null map in the config.
        MPMapConfig.Builder builder = new MPMapConfig.Builder(getActivity(), mMap, getString(R.string.google_maps_key), mMapFragment.getView(), true)
                .setFloorSelector(mMPFloorSelectorInterface)
                .setShowFloorSelector(true);

        // A null mode skips the setter and keeps whatever default the builder has.
        if (buildingSelectionMode != null) builder.setBuildingSelectionMode(buildingSelectionMode);

        if (floorSelectionMode != null) builder.setFloorSelectionMode(floorSelectionMode);

        if (mPoiMarkerInfoWindowAdapter != null) builder.setInfoWindowAdapter(mPoiMarkerInfoWindowAdapter);

        // MapControl is delivered later through onMapControlReadyListener rather than returned
        // here.
        MapControl.create(builder.build(), onMapControlReadyListener);
    }

    @Override
    public void isReady(OnQuadaRixReadyListener listener) {
        mOnQuadaRixReadyListener = listener;

        // When the map already exists the listener fires at once; otherwise onMapReady fires it,
        // so each registration is answered on exactly one of the two paths, always with null.
        if (mMap != null) {
            listener.onQuadaRixReady(null);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Listeners are told the map is ready before the style is applied, so they may see the
        // default look briefly.
        if ( mOnQuadaRixReadyListener != null ) {
            mOnQuadaRixReadyListener.onQuadaRixReady(null);
        }

        // A missing style resource is only logged; the map keeps its default style and the
        // callback still completes.
        try {
            // Customise the styling of the base map using a JSON object defined in a raw resource file.
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.google_maps_style));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public MIGoogleMap getMiMap() {
        // Created lazily once and reused, so every caller shares the same instance tied to this
        // fragment's map.
        if (miMap == null) {
            miMap = new MIGoogleMap();
        }
        return miMap;
    }

    class MIGoogleMap extends MIMap {

        @Override
        public void animateCamera(MPCameraPosition cp) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPositionConverter.toCameraPosition(cp)));
        }

        @Override
        public void animateCamera(MPCameraPosition cp, int durationMs) {
            // Passing null as the callback means no notice is given when the animation ends or is
            // cancelled.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPositionConverter.toCameraPosition(cp)), durationMs, null);
        }

        @Override
        public void moveCamera(MPLatLngBounds latLngBounds, int padding) {
            // A bounds-with-padding update needs the map view to have a measured size, so the move
            // is silently dropped until the fragment view exists and has been laid out.
            if (getView() != null && getView().isLaidOut()) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBoundsConverter.toLatLngBounds(latLngBounds), padding));
            }
        }

        @Override
        public MPCameraPosition getCameraPosition() {
            // Only bearing, target and zoom are copied into the QuadaRix position; the Google tilt
            // value is not carried over.
            CameraPosition gcp = mMap.getCameraPosition();

            return new MPCameraPosition
                    .Builder()
                    .setBearing(gcp.bearing)
                    .setTarget(new MPLatLng(gcp.target.latitude, gcp.target.longitude))
                    .setZoom(gcp.zoom)
                    .build();
        }

        @Override
        public void moveCamera(MPCameraPosition cp) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPositionConverter.toCameraPosition(cp)));
        }

        @Override
        public MPProjection getProjection() {
            // The projection is paired with the current zoom and the map's maximum zoom, both read
            // at call time.
            return new MPProjection(mMap.getProjection(), mMap.getCameraPosition().zoom, mMap.getMaxZoomLevel());
        }

        @Override
        public boolean isCompassEnabled() {
            // Compass state is read and written directly on the map's UiSettings, with no copy
            // held here.
            return mMap.getUiSettings().isCompassEnabled();
        }

        @Override
        public void setCompassEnabled(boolean enabled) {
            mMap.getUiSettings().setCompassEnabled(enabled);
        }
    }
}
