package com.quadarix.googlemaps.internal

import com.google.android.gms.maps.GoogleMap
import com.quadarix.core.MPIPositionPresenter

/**
 * Google Maps presenter of the user's position.
 */
internal class PositionPresenter(private val googleMap: GoogleMap) : MPIPositionPresenter
