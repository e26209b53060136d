package com.quadarix.googlemaps

import com.google.android.gms.maps.model.Marker
import com.quadarix.core.models.MPIMarker

/**
 * Concrete implementation for MPIMarker for Google Maps platform.
 */
internal class MPMarker(
    private val marker: Marker,
) : MPIMarker {
    /**
     * Only a String tag counts as an id. Any other tag, or no tag, gives null.
     */
    override fun getId(): String? = marker.tag as? String
}
