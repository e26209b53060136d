package com.quadarix.googlemaps.services.distancematrix

import android.content.Context
import com.quadarix.core.MPDistanceMatrixServiceInterface

/**
 * Google distance matrix service of the map provider, keyed with the app's Google API key.
 */
class DistanceMatrixService(private val apiKey: String?, private val context: Context) : MPDistanceMatrixServiceInterface
