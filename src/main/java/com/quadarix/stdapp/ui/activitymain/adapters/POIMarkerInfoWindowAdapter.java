/*
 * Supplies the map's info window for location markers, filling one inflated view with the
 * location's formatted name. The view and its title are created once and reused for every marker,
 * so each call overwrites the previous title.
 */
package com.quadarix.stdapp.ui.activitymain.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadarix.core.MPLocation;
import com.quadarix.core.QuadaRix;
import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.stdapp.R;

/**
 * The sample app's info window: the location's name in a formatted title.
 */
public class POIMarkerInfoWindowAdapter extends IInfoWindowAdapter {

    private final View view;
    private final TextView titleView;

    public POIMarkerInfoWindowAdapter(Context context) {
        super(context);
        // Inflated with a null parent: the view is only returned from getInfoWindow, never
        // attached here.
        view = LayoutInflater.from(context).inflate(R.layout.control_poi_infowindow, null);
        titleView = view.findViewById(R.id.poi_info_title);
    }

    /**
     * @return the window of the marker's location, or null when the marker is no location
     */
    @Override
    public View getInfoWindow(MPIMarker marker) {
        String id = marker.getId();
        // The marker id is used as the location id. A null id, or one with no matching location,
        // yields no window.
        MPLocation location = id != null ? QuadaRix.getLocationById(id) : null;
        if (location == null) {
            return null;
        }
        titleView.setText(context.getString(R.string.poi_info_window_title_text_format, location.getName()));
        return view;
    }

    /**
     * Only getInfoWindow gives a view.
     */
    @Override
    public View getInfoContents(MPIMarker marker) {
        return null;
    }
}
