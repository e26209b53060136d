package com.quadarix.core;

import androidx.annotation.NonNull;

import com.quadarix.core.models.MPLatLng;

import java.util.List;

/**
 * Told when a cluster of locations is clicked.
 */
public interface OnLocationClusterClickListener
{
    /**
     * @return true when the click was consumed
     */
    boolean onLocationClusterClick(@NonNull MPLatLng position, @NonNull List<MPLocation> locations);
}
