package com.quadarix.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPIMarker;

/**
 * Default Infowindow implementation in android
 */
public class MPDefaultInfoWindow extends IInfoWindowAdapter {

    public static final int INFOWINDOW_TYPE_LINK   = 0;
    public static final int INFOWINDOW_TYPE_NORMAL = 1;

    public static final String TAG = "MPDefaultInfoWindow";

    private final TextView titleView;
    private final View view;

    /**
     * Constructor
     *
     * @param context current context
     * @param parent  the parent
     */
    public MPDefaultInfoWindow(Context context, ViewGroup parent) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false: the parent supplies layout params but the view is not added to
        // it.
        view = inflater.inflate( R.layout.misdk_control_poi_infowindow, parent, false);
        // Takes the full screen width from system resources, not from the given context.
        int widthInPixels = Resources.getSystem().getDisplayMetrics().widthPixels;

        titleView = view.findViewById(R.id.info_title);
        // Integer division runs first. For example, 1080 px gives (1080/100)*60 = 10*60 = 600 px,
        // not 648.
        titleView.setMaxWidth((widthInPixels/100)*60);
    }

    /**
     * Custom info window
     *
     * @param marker - A given marker
     * @return - View
     */
    @Override
    public View getInfoWindow(MPIMarker marker) {
        // One view is shared by all markers, and each call overwrites its title.
        MPLocation location = QuadaRix.getLocationById( marker.getId() );

        // Returns null when the marker ID matches no location.
        if (view == null || location == null)
        {
            return null;
        }
        titleView.setText(location.getName());

        return view;
    }

    /**
     * Custom individual info window
     *
     * @param marker - A given marker
     * @return - null or custom view.
     */
    @Override
    public View getInfoContents(MPIMarker marker) {
        // Only getInfoWindow() supplies a view.
        return null;
    }
}
