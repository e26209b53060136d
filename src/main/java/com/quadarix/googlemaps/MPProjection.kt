/*
 * Adapts a Google Maps Projection to MPIProjection. The caller passes in zoom and max zoom. The
 * visible region is converted to MPLatLngBounds once and returned on every call.
 */
package com.quadarix.googlemaps

import com.google.android.gms.maps.Projection
import com.quadarix.core.MPIProjection
import com.quadarix.core.MPVisibleRegion
import com.quadarix.googlemaps.converters.toMPLatLngBounds

/**
 * The Google Maps projection at one camera. The visible region is read when this is made (on the
 * main thread, as Google requires), so it can be read later from any thread.
 */
class MPProjection(projection: Projection, private val zoomLevel: Float, private val maxZoomLevel: Float) : MPIProjection {

    private val visibleRegion = MPVisibleRegion(projection.visibleRegion.latLngBounds.toMPLatLngBounds())

    override fun getZoom(): Float = zoomLevel

    override fun getMaxZoom(): Float = maxZoomLevel

    override fun getVisibleRegion(): MPVisibleRegion = visibleRegion
}
