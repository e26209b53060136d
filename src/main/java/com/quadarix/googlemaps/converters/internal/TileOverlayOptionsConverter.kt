/*
 * Turns MPTileOverlayOptions into Google TileOverlayOptions. The fade flag is always copied. A
 * tile provider that builds each tile's URL on request is attached only when a template is set.
 */
package com.quadarix.googlemaps.converters.internal

import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.UrlTileProvider
import com.quadarix.core.models.MPTileOverlayOptions
import java.net.URL

internal object TileOverlayOptionsConverter {

    /**
     * Width and height in pixels of every tile handed to UrlTileProvider.
     */
    private const val TILE_SIZE = 256

    /**
     * Tiles are fetched from the options' URL template, with {x}, {y} and {z} filled in.
     */
    fun toTileOverlayOptions(options: MPTileOverlayOptions): TileOverlayOptions {
        val tileOverlayOptions = TileOverlayOptions()
            .fadeIn(options.getFadeIn())
        val template = options.tileUrlTemplate
        if (template != null) {
            tileOverlayOptions.tileProvider(object : UrlTileProvider(TILE_SIZE, TILE_SIZE) {
                override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
                    // Every occurrence is replaced as plain text: a template ending in
                    // {z}/{x}/{y}.png with x=3, y=5 and zoom 4 ends in 4/3/5.png.
                    return URL(
                        template.replace("{x}", x.toString())
                            .replace("{y}", y.toString())
                            .replace("{z}", zoom.toString())
                    )
                }
            })
        }
        return tileOverlayOptions
    }
}
