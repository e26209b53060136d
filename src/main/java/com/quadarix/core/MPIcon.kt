package com.quadarix.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import java.util.EnumMap
import kotlin.math.abs

/**
 * Icon overlay that consists of one or more layers. Each layer can be aligned around the
 * center across 9 different alignment options:
 * CENTER_TOP, RIGHT_TOP, CENTER_RIGHT, RIGHT_BOTTOM, CENTER_BOTTOM, LEFT_BOTTOM, CENTER_LEFT, LEFT_TOP, CENTER
 */
class MPIcon(layer: MapLayer) {

    // cached bitmaps and RectF for the aligned icons
    private val bitmaps = EnumMap<MPAlign, Bitmap>(MPAlign::class.java)
    /**
     * Where each layer's bitmap sits inside the whole icon, filled by computeSize.
     */
    private val bounds = EnumMap<MPAlign, RectF>(MPAlign::class.java)
    private var cachedSize: RectF? = null

    /**
     * drawnBitmap, iconId and cachedSize are cleared together whenever the layers change.
     */
    private var drawnBitmap: Bitmap? = null
    private var iconId: String? = null

    init {
        // A layer without an icon leaves the icon with no layers.
        layer.icon?.let {
            bitmaps[layer.alignment] = it
        }
    }

    /**
     * Lays out every layer around the CENTER bitmap and shifts them all so the union starts at
     * 0,0. Without a CENTER layer it returns a 1x1 rectangle and leaves no layer a box.
     */
    private fun computeSize(): RectF {
        val overallBounds: RectF
        val scale = 0.9f

        bounds.clear()
        val bitmap = bitmaps[MPAlign.CENTER] ?: return RectF(0f, 0f, 1f, 1f)

        overallBounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        overallBounds.offset(-bitmap.width.div(2f), -bitmap.height.div(2f))
        bounds[MPAlign.CENTER] = RectF(overallBounds)

        // Side layers are centred 90% of the way to the CENTER bitmap's edge, e.g. a 40x20 centre
        // gives gaps of 18 and 9.
        val xGap = bitmap.width.div(2f) * scale
        val yGap = bitmap.height.div(2f) * scale

        for (entry in bitmaps) {
            if (entry.key == MPAlign.CENTER) {
                continue
            }

            val box = RectF(0f, 0f, entry.value.width.toFloat(), entry.value.height.toFloat())
            box.offset(-entry.value.width.div(2f), -entry.value.height.div(2f))

            when (entry.key) {
                MPAlign.RIGHT_BOTTOM -> {
                    box.offset(xGap, yGap)
                }
                MPAlign.CENTER_BOTTOM -> {
                    box.offset(0f, yGap)
                }
                MPAlign.LEFT_BOTTOM -> {
                    box.offset(-xGap, yGap)
                }
                MPAlign.LEFT_TOP -> {
                    box.offset(-xGap, -yGap)
                }
                MPAlign.CENTER_TOP -> {
                    box.offset(0f, -yGap)
                }
                MPAlign.RIGHT_TOP -> {
                    box.offset(xGap, -yGap)
                }
                MPAlign.CENTER_LEFT -> {
                    box.offset(-xGap, 0f)
                }
                MPAlign.CENTER_RIGHT -> {
                    box.offset(xGap, 0f)
                }
                else -> {
                }
            }

            overallBounds.union(box)

            bounds[entry.key] = box
        }

        // Shift everything by the most negative left and top so every box is non-negative, e.g. a
        // left of -20 moves all boxes 20 right.
        val x = abs(overallBounds.left)
        val y = abs(overallBounds.top)
        for (entry in bounds) {
            entry.value.offset(x, y)
        }
        overallBounds.offset(x, y)

        cachedSize = overallBounds

        return overallBounds
    }

    /**
     * Adds the layer to the icon. if the icon having one or more layers, and provided layer is
     * having the same alignment it will replace the icon at the specified alignment.
     * N.B. The [MapLayer.getAlignment] must be set before adding it to the icon. Updating the
     * state of that layer will not cause the overlay to update.
     *
     * @param layer The [MapLayer] to add or update.
     */
    fun add(layer: MapLayer) {
        // Equal bitmaps are not replaced, so the caches survive a re-add of the same icon.
        synchronized(bitmaps) {
            val oldBitmap: Bitmap? = bitmaps[layer.alignment]

            if (layer.icon != null && oldBitmap != layer.icon) {
                // layer.icon is read again here; if it is null by now, nothing is replaced.
                bitmaps[layer.alignment] = layer.icon ?: return@synchronized

                iconId = null
                drawnBitmap = null
                cachedSize = null
            }
        }

    }

    /**
     * Draws the [MPIcon] across all added layers onto a Bitmap.
     *
     * @return [Bitmap][android.graphics.Bitmap] using all layers added.
     */
    fun draw(): Bitmap {
        // The cached bitmap is reused until add or remove changes a layer; add and remove wait
        // while it is drawn.
        return synchronized(bitmaps) { drawnBitmap ?: run {
            val size = computeSize()

            // ARGB_8888 keeps transparent space around the offset layers.
            val bitmap = Bitmap.createBitmap(
                size.width().toInt(),
                size.height().toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            for (entry: MutableMap.MutableEntry<MPAlign, Bitmap> in bitmaps) {
                val box: RectF? = this.bounds[entry.key]
                // Layers with no computed box, such as when there is no CENTER layer, are not
                // drawn.
                if (box == null) {
                    continue
                }

                canvas.drawBitmap(entry.value, null, box, Paint())
            }

            drawnBitmap = bitmap
            // The id comes from the drawn bitmap, so getId returns "NO_ID" until draw runs.
            iconId = BitmapIds.getIdFor(bitmap)

            return bitmap
        } }
    }

    /**
     * @return The id of the icon drawn from all added layers, or "NO_ID" before it is drawn.
     */
    fun getId(): String = iconId ?: "NO_ID"

    /**
     * @return The icon size of all layers.
     */
    fun getSize(): RectF {
        // This does not reset drawnBitmap; only add and remove invalidate it. The layout is
        // computed under the layers' lock, as draw reads it there.
        return synchronized(bitmaps) { cachedSize ?: computeSize() }
    }

    /**
     * Removes a layer from the icon
     *
     * @param layer The specific layer to remove
     */
    fun remove(layer: MapLayer) {
        synchronized(bitmaps) {
            // Caches are cleared only if a layer was actually stored at that alignment.
            if (bitmaps.remove(layer.alignment) != null) {
                iconId = null
                drawnBitmap = null
                cachedSize = null
            }
        }
    }
}
