/*
 * Base for adapters that build Android views for markers. A null from getInfoWindow leads to
 * getInfoContents inside the default frame.
 */
package com.quadarix.core.models;

import android.content.Context;
import android.view.View;

/**
 * Supplies the info window views shown for markers.
 */
public abstract class IInfoWindowAdapter
{
    /**
     * The context handed to subclasses for building their views.
     */
    protected final Context context;

    public IInfoWindowAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * @return the whole info window for the marker, or null to use the default frame with {@link #getInfoContents(MPIMarker)}
     */
    public abstract View getInfoWindow(MPIMarker marker);

    /**
     * @return the contents of the default info window frame, or null for the default contents
     */
    public abstract View getInfoContents(MPIMarker marker);
}
