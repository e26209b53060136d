package com.quadarix.googlemaps.services.directions

import android.content.Context
import com.quadarix.core.MPDirectionsServiceExternalInterface

/**
 * Google directions service of the map provider, keyed with the app's Google API key.
 */
class DirectionsService(private val apiKey: String?, private val context: Context) : MPDirectionsServiceExternalInterface
