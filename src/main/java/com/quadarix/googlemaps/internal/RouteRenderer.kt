/*
 * Declares the Google Maps route renderer and the listener interface for clicks on its markers.
 * The renderer holds the map, its view, a context and two coroutine dispatchers, one for main and
 * one for IO work. It exposes a settable listener for those clicks.
 */
package com.quadarix.googlemaps.internal

import android.content.Context
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.quadarix.core.MPIRouteRenderer
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Google Maps route renderer. Clicks on its markers (tagged "stopId_N", "START_MARKER" or
 * "END_MARKER") reach [onMarkerClickedListener] through the map provider.
 */
internal class RouteRenderer(
    private val googleMap: GoogleMap,
    private val context: Context,
    private val mapView: View,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher
) : MPIRouteRenderer {

    /**
     * Hears clicks on route markers.
     */
    interface OnRouteMarkerClickedListener {
        /**
         * @param stop the number of the stop whose marker was clicked
         */
        fun onStopClicked(stop: Int)

        /**
         * @param tag "START_MARKER" or "END_MARKER"
         */
        fun onRouteMarkerClicked(tag: String)
    }

    /**
     * Null until a caller assigns a listener; being a var, it can be replaced at any time.
     */
    var onMarkerClickedListener: OnRouteMarkerClickedListener? = null
}
