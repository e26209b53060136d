/*
 * Adapts an added Google Maps tile overlay to the core overlay interface and forwards removal to
 * it.
 */
package com.quadarix.googlemaps.internal

import com.quadarix.core.models.MPITileOverlay

/**
 * Wraps a Google tile overlay added to the map.
 */
internal class TileOverlay(private val overlay: com.google.android.gms.maps.model.TileOverlay) : MPITileOverlay {
    override fun remove() {
        overlay.remove()
    }
}
