/*
 * Converts bounds in both directions corner by corner, using the LatLng converters.
 */
@file:JvmName("LatLngBoundsConverter")

package com.quadarix.googlemaps.converters

import com.google.android.gms.maps.model.LatLngBounds
import com.quadarix.core.models.MPLatLngBounds

/**
 * Converts to the Google bounds; Java calls it as LatLngBoundsConverter.toLatLngBounds(bounds).
 */
fun MPLatLngBounds.toLatLngBounds(): LatLngBounds = LatLngBounds(southWest.toLatLng(), northEast.toLatLng())

/**
 * Google names the corners southwest and northeast in lower case.
 */
fun LatLngBounds.toMPLatLngBounds(): MPLatLngBounds = MPLatLngBounds(southwest.toMPLatLng(), northeast.toMPLatLng())
