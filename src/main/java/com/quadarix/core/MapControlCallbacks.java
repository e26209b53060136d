/*
 * Limits what controllers may call on the rendering side: data-ready and camera notifications,
 * refresh and redraw requests, lookup of marker listeners, and access to the map view, the camera
 * position and the locations.
 */
package com.quadarix.core;

import android.view.View;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPOnMarkerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls from a MapControl's controllers into its renderer.
 */
interface MapControlCallbacks
{
    void onDataReady(MIError error);

    /**
     * Declares the concrete ArrayList type, while getLocations declares a List.
     */
    ArrayList<MPLocation> getLocationArrayList();

    MPCameraPosition getCameraPosition();

    View getMapView();

    /**
     * @return false when the map cannot be refreshed now
     */
    boolean refresh();

    void redraw();

    /**
     * @param redraw whether the map is drawn again (and the selection shown again)
     */
    void onMapUpdated(boolean redraw);

    /**
     * @return the listener registered for the marker, or null
     */
    MPOnMarkerClickListener getMarkerClickListener(String markerId);

    void onCameraEvent(MPCameraEvent event);

    List<MPLocation> getLocations();
}
