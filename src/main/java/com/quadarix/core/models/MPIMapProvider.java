/*
 * The contract between MapControl and one map platform. MapControl pushes view models through
 * setViewModels, moves the camera through the camera operator, and registers a listener for each
 * kind of click and camera event. The provider also hands out its platform's directions and
 * distance matrix services, position presenter and route renderer, and reports its own name.
 */
package com.quadarix.core.models;

import android.view.View;

import com.quadarix.core.MPDirectionsServiceExternalInterface;
import com.quadarix.core.MPDistanceMatrixServiceInterface;
import com.quadarix.core.MPFeatureType;
import com.quadarix.core.MPIPositionPresenter;
import com.quadarix.core.MPIRouteRenderer;
import com.quadarix.core.MPLocationViewModel;
import com.quadarix.core.MPMapRendererConfig;
import com.quadarix.core.MPViewModel;

import java.util.List;

/**
 * A map platform as MapControl sees it: draws view models, moves the camera, and reports clicks and camera events.
 */
public interface MPIMapProvider
{
    /**
     * @return the overlay added, or null when the map gave none
     */
    MPITileOverlay addTileOverlay(MPTileOverlayOptions mpTileOverlayOptions);

    /**
     * Removes everything drawn on the map.
     */
    void clear();

    void deselectLocation();

    /**
     * Clears the map and releases the map view; null releases nothing but the provider's own state.
     */
    void destroyMap(View mapView);

    MPICameraOperator getCameraOperator();

    MPDirectionsServiceExternalInterface getDirectionsService();

    MPDistanceMatrixServiceInterface getDistanceMatrixService();

    /**
     * Reads back the features last given to setHiddenFeatures.
     */
    List<MPFeatureType> getHiddenFeatures();

    MPIPositionPresenter getPositionPresenter();

    /**
     * @return the name of the map platform, e.g. "google"
     */
    String getProviderName();

    MPIRouteRenderer getRouteRenderer();

    /**
     * Marks the location as selected and, when asked, shows its info window.
     */
    void selectLocation(String locationId, boolean showInfoWindow, MPLocationViewModel locationViewModel);

    void setHiddenFeatures(List<MPFeatureType> features);

    /**
     * @param infoWindowAdapter the adapter, or null for the map's default info windows
     */
    void setInfoWindowAdapter(IInfoWindowAdapter infoWindowAdapter);

    /**
     * @param mapStyleOptions the style, or null for the map's default style
     * @return whether the map applied the style
     */
    boolean setMapStyle(MPMapStyleOptions mapStyleOptions);

    void setOnCameraEventListener(MPCameraEventListener onCameraEventListener);

    /**
     * Extrusion, ground overlay and 3D model clicks all report through MPOnFeatureClickListener
     * with the id of the owning location.
     */
    void setOnExtrusionClickListener(MPOnFeatureClickListener onExtrusionClickListener);

    void setOnGroundoverlayClickListener(MPOnFeatureClickListener onGroundoverlayClickListener);

    /**
     * Clicks and closes of an info window share one listener type, and each is given the marker.
     */
    void setOnInfoWindowClickListener(MPOnInfoWindowClickListener onInfoWindowClickListener);

    void setOnInfoWindowCloseListener(MPOnInfoWindowClickListener onInfoWindowCloseListener);

    void setOnMapClickListener(IOnMapClickListener onMapClickListener);

    /**
     * The listener's boolean return decides whether the map still runs its default click
     * behaviour.
     */
    void setOnMarkerClickListener(MPOnMarkerClickListener onMarkerClickListener);

    void setOnModel3DClickListener(MPOnFeatureClickListener onModel3DClickListener);

    /**
     * Padding is given as start and end rather than left and right.
     */
    void setPadding(int start, int top, int end, int bottom);

    /**
     * Draws the view models, replacing what the previous call drew.
     */
    void setViewModels(List<MPViewModel> locationViewModels, MPMapRendererConfig config);
}
