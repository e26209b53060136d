/*
 * Copies latitude and longitude between MPLatLng and Google's LatLng in both directions.
 */
@file:JvmName("LatLngConverter")

package com.quadarix.googlemaps.converters

import com.google.android.gms.maps.model.LatLng
import com.quadarix.core.models.MPLatLng

fun MPLatLng.toLatLng(): LatLng = LatLng(lat, lng)

fun LatLng.toMPLatLng(): MPLatLng = MPLatLng(latitude, longitude)
