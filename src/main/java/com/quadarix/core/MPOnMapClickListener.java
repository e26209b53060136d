package com.quadarix.core;

import androidx.annotation.NonNull;

import com.quadarix.core.models.MPLatLng;

/**
 * Told when the map is clicked where there is no selectable marker.
 */
public interface MPOnMapClickListener
{
    /**
     * @return true when the click was consumed; otherwise the selected location is deselected
     */
    boolean onMapClick(@NonNull MPLatLng latLng);
}
