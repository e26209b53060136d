/*
 * Tests whether a Google Maps marker still works by reading a cheap property of it.
 */
package com.quadarix.googlemaps.internal

import com.google.android.gms.maps.model.Marker

/**
 * The marker, or null when it can no longer be reached (Google throws once its map is gone).
 */
internal fun Marker.safeAccess(): Marker? {
    return try {
        // The value read is thrown away; only whether reading id throws matters.
        id
        this
    } catch (e: RuntimeException) {
        null
    }
}
