/*
 * Call this before the renderer or camera operator uses those factories; the null callback means
 * no notice is given of the renderer actually chosen.
 */
package com.quadarix.googlemaps.internal

import android.content.Context
import com.google.android.gms.maps.MapsInitializer

/**
 * Initialises the Google Maps factories (BitmapDescriptorFactory, CameraUpdateFactory) the renderer
 * and camera operator use, with the latest renderer.
 */
@Suppress("FunctionName")
internal fun InitMap(context: Context) {
    MapsInitializer.initialize(context, MapsInitializer.Renderer.LATEST, null)
}
