/*
 * Maps between MPCameraPosition and Google's CameraPosition in both directions; Google's
 * constructor takes tilt before bearing, hence the swapped argument order.
 */
@file:JvmName("CameraPositionConverter")

package com.quadarix.googlemaps.converters

import com.google.android.gms.maps.model.CameraPosition
import com.quadarix.core.models.MPCameraPosition

/**
 * Converts to the Google camera position; Java calls it as CameraPositionConverter.toCameraPosition(cp).
 */
fun MPCameraPosition.toCameraPosition(): CameraPosition =
    CameraPosition(target.toLatLng(), zoom, tilt, bearing)

/**
 * Built through the Builder, so the order of the setters does not matter.
 */
fun CameraPosition.toMPCameraPosition(): MPCameraPosition =
    MPCameraPosition.Builder()
        .setTarget(target.toMPLatLng())
        .setZoom(zoom)
        .setBearing(bearing)
        .setTilt(tilt)
        .build()
