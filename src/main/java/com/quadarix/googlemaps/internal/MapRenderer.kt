/*
 * Renders in two phases. plan() turns each view model into a Plan of value specs plus bitmaps, off
 * the main thread. apply() compares those specs with the ones kept in drawn and adds, updates or
 * removes Google objects. Marker images become BitmapDescriptors once per iconKey in iconCache,
 * and composed label images are reused per LabelKey in labelImages. getMarker and getViewState
 * answer click handling from drawn, keyed by the same id that is set as the tag of every added
 * Google object.
 */
package com.quadarix.googlemaps.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.quadarix.core.MPLocationViewModel
import com.quadarix.core.MPMapRendererConfig
import com.quadarix.core.MPPolygonGeometry
import com.quadarix.core.MPViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Draws view models on the Google map: a marker per view model with an anchor (tag = the view
 * model's id; its image is the icon with the label drawn beside it, or the label alone), a polygon
 * per area, and a ground overlay per 2D model. Each call to
 * [renderLocations] replaces what the previous one drew: objects of ids no longer in the list are
 * removed, and those whose drawing did not change are kept as they are.
 *
 * The drawing is worked out on the caller's dispatcher (2D model images are resolved on
 * ioDispatcher) and put on the map on mainDispatcher. The drawn state is only touched on the main
 * thread.
 */
internal class MapRenderer(
    private val googleMap: GoogleMap,
    private val mapProvider: MapProvider,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * How the map treats clicks on what a view model drew. Only location view models are
     * selectable; a marker is clickable when it is shown.
     */
    class ViewState(private val markerClickable: Boolean, private val selectable: Boolean) {
        fun isMarkerClickable(): Boolean = markerClickable
        fun isSelectable(): Boolean = selectable
    }

    /**
     * Everything a marker is drawn from, compared by value; iconKey stands in for the image so
     * that no bitmaps are compared.
     */
    private data class MarkerSpec(
        val position: LatLng,
        val iconKey: Any?,
        val anchorU: Float,
        val anchorV: Float,
        val title: String?,
        val visible: Boolean,
        val zIndex: Float
    )

    /**
     * What a labelled marker's image shows, and so the key its image is cached by.
     */
    private data class LabelKey(
        val iconKey: Any?,
        val iconU: Float,
        val iconV: Float,
        val text: String,
        val anchor: String?,
        val offset: List<Double>?,
        val textSize: Int,
        val color: Int,
        val haloColor: Int,
        val haloWidth: Int,
        val typeface: Typeface?,
        val graphic: Bitmap?,
        val graphicContent: List<Int>?
    )

    /**
     * anchorU and anchorV give where the map point lies inside the composed image, as fractions of
     * its width and height.
     */
    private class LabelImage(val image: Bitmap, val anchorU: Float, val anchorV: Float)

    /**
     * rings[0] is the outer ring and the rest are holes; when only the style changes, applyPolygon
     * restyles the polygon in place.
     */
    private data class PolygonSpec(
        val rings: List<List<LatLng>>,
        val fillColor: Int,
        val strokeColor: Int,
        val strokeWidth: Float,
        val zIndex: Float
    )

    /**
     * The bitmap is left out, so the overlay is rebuilt only when one of these values, imageKey
     * included, changes.
     */
    private data class OverlaySpec(
        val position: LatLng,
        val width: Float,
        val height: Float,
        val bearing: Float,
        val imageKey: String?
    )

    /**
     * What one view model should look like on the map; bitmaps are kept outside the specs so that
     * the specs compare by value.
     */
    private class Plan(
        val id: String,
        val marker: MarkerSpec?,
        val icon: Bitmap?,
        val polygon: PolygonSpec?,
        val overlay: OverlaySpec?,
        val overlayImage: Bitmap?,
        val viewState: ViewState
    )

    /**
     * What is on the map for one id, next to the spec it was drawn from. Each spec is null
     * whenever its object is, so a failed add is tried again on the next pass.
     */
    private class Drawn(val id: String) {
        var marker: Marker? = null
        var markerSpec: MarkerSpec? = null
        var polygon: Polygon? = null
        var polygonSpec: PolygonSpec? = null
        var overlay: GroundOverlay? = null
        var overlaySpec: OverlaySpec? = null
        var viewState: ViewState = ViewState(markerClickable = false, selectable = false)
    }

    /**
     * Keyed by view model id, the same value that is set as the tag of its Google objects.
     */
    private val drawn = HashMap<String, Drawn>()
    /**
     * Descriptors keyed by iconId, the bitmap object or a LabelKey; only clear() empties it.
     */
    private val iconCache = HashMap<Any, BitmapDescriptor>()

    /**
     * Label images by what they show; only touched while planning, which runs one pass at a time.
     */
    private val labelImages = HashMap<LabelKey, LabelImage>()

    /**
     * Draws the view models, replacing what the previous call drew. View models without an id are
     * skipped; of two with the same id, the later one wins.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun renderLocations(viewModels: MutableList<MPViewModel>, config: MPMapRendererConfig) {
        // A LinkedHashMap keeps first-seen order. A later duplicate replaces the plan but keeps
        // the earlier position, and apply() walks the plans in this order.
        val plans = LinkedHashMap<String, Plan>()
        // Iterates a copy, so changes the caller makes to the list while planning suspends do not
        // reach this loop.
        for (viewModel in ArrayList(viewModels)) {
            val plan = plan(viewModel) ?: continue
            plans[plan.id] = plan
        }
        // Only this step touches the map and drawn; the planning above runs on whatever dispatcher
        // the caller uses.
        withContext(mainDispatcher) {
            apply(plans)
        }
    }

    /**
     * The marker drawn for the id, or null when none is.
     */
    fun getMarker(locationId: String): Marker? = drawn[locationId]?.marker

    /**
     * How clicks on what was drawn for the id are treated, or null when nothing is drawn for it.
     */
    fun getViewState(id: String?): ViewState? = if (id == null) null else drawn[id]?.viewState

    /**
     * Forgets everything drawn, without touching the map: the caller clears the map itself.
     */
    fun clear() {
        // With drawn empty, the next pass adds new objects for every id. labelImages is not
        // emptied, so composed label images are reused.
        drawn.clear()
        iconCache.clear()
    }

    private suspend fun plan(viewModel: MPViewModel): Plan? {
        // A view model with an id but no property data gets no plan, so apply() removes whatever
        // was drawn for that id.
        val id = viewModel.getId() ?: return null
        val data = viewModel.getPropertyData() ?: return null
        val anchor = viewModel.getAnchor()

        var marker: MarkerSpec? = null
        var icon: Bitmap? = null
        // A marker is planned only with an anchor, and when either the marker or the icon is set
        // visible.
        val markerShown = data.markerVisible || data.iconVisible
        if (anchor != null && markerShown) {
            val image = viewModel.getImage()
            // An iconScale of 0 drops the icon image, but a label can still make the marker
            // visible.
            icon = if (image != null && data.iconScale != 0.0) image else null
            // A set iconId lets view models with the same id share one cached descriptor; without
            // it, the bitmap object itself is the key.
            var iconKey: Any? = if (icon == null) null else (data.iconId ?: icon)
            var (u, v) = anchorOf(data.iconAnchor)
            // The wrapped form is drawn when present; the marker title still uses the unwrapped
            // labelText.
            val text = data.wrappedLabel ?: data.labelText
            if (!text.isNullOrEmpty() && data.labelTextSize > 0) {
                val opacity = data.labelTextOpacity.toFloat()
                // A halo width of 0 also makes drawLabel skip the halo stroke.
                val halo = if (MPViewModel.isLabelHaloShown()) data.labelHaloWidth else 0
                // The key holds the inputs that drawLabel reads, with iconKey standing in for the
                // icon bitmap.
                val key = LabelKey(
                    iconKey, u, v, text, data.labelAnchor, data.labelOffset, data.labelTextSize,
                    colorOf(data.labelTextColor, opacity), colorOf(data.labelHaloColor, opacity), halo,
                    MPViewModel.getLabelTypeface(), viewModel.getLabelGraphicImage(), data.labelGraphicContent?.toList()
                )
                val label = labelImages.getOrPut(key) { drawLabel(key, icon) }
                icon = label.image
                // The composed image gets its own key, so iconCache holds it apart from the bare
                // icon.
                iconKey = key
                // The anchors now come from the composed image, because the point no longer sits
                // at the icon's own anchor.
                u = label.anchorU
                v = label.anchorV
            }
            // A selected view model gets Float.MAX_VALUE as its zIndex, so it sits above every
            // other marker; the others stack by sortKey.
            marker = MarkerSpec(
                position = LatLng(anchor.getLat(), anchor.getLng()),
                iconKey = iconKey,
                anchorU = u,
                anchorV = v,
                title = data.labelText,
                // Google has no marker without an image, so a marker with neither icon nor label
                // is hidden.
                visible = icon != null,
                zIndex = if (data.selected) Float.MAX_VALUE else data.sortKey.toFloat()
            )
        }

        var polygon: PolygonSpec? = null
        val geometry = viewModel.getGeometry()
        // A polygon needs polygon geometry and all three flags; the marker above is planned
        // independently of them.
        if (geometry is MPPolygonGeometry && data.visible && data.polygonVisible && data.polygonShown) {
            // Coordinates are [longitude, latitude] pairs, so [12.5, 55.6] becomes LatLng(55.6,
            // 12.5). Rings with fewer than 3 points are dropped, and a missing coordinate list
            // gives no polygon.
            val rings = geometry.getCoordinates()
                ?.map { ring -> ring.map { LatLng(it[1], it[0]) } }
                ?.filter { it.size >= 3 }
                .orEmpty()
            if (rings.isNotEmpty()) {
                // The stroke width is multiplied by screenDensity: a width of 2 at density 3
                // becomes 6.
                polygon = PolygonSpec(
                    rings = rings,
                    fillColor = colorOf(data.polygonFillColor, data.polygonFillOpacity),
                    strokeColor = colorOf(data.polygonStrokeColor, data.polygonStrokeOpacity),
                    strokeWidth = data.polygonStrokeWidth * mapProvider.screenDensity,
                    zIndex = data.sortKey.toFloat()
                )
            }
        }

        var overlay: OverlaySpec? = null
        var overlayImage: Bitmap? = null
        if (anchor != null && data.model2DActive && data.model2DValid) {
            // If no image comes back, no overlay is planned, and apply() removes an earlier
            // overlay for this id.
            overlayImage = withContext(ioDispatcher) { viewModel.getModel2DImage() }
            if (overlayImage != null) {
                overlay = OverlaySpec(
                    position = LatLng(anchor.getLat(), anchor.getLng()),
                    width = data.model2DWidth.toFloat(),
                    height = data.model2DHeight.toFloat(),
                    bearing = data.model2DBearing.toFloat(),
                    imageKey = data.model2DKey
                )
            }
        }

        val viewState = ViewState(
            markerClickable = marker?.visible == true,
            selectable = viewModel is MPLocationViewModel
        )
        return Plan(id, marker, icon, polygon, overlay, overlayImage, viewState)
    }

    private fun apply(plans: Map<String, Plan>) {
        // The ids are collected into a list first, so drawn is not changed while its keys are
        // iterated.
        val gone = drawn.keys.filter { it !in plans }
        for (id in gone) {
            val old = drawn.remove(id) ?: continue
            old.marker?.remove()
            old.polygon?.remove()
            old.overlay?.remove()
        }
        for (plan in plans.values) {
            // A new id starts with every spec null, so a plan part that is also null leaves it
            // untouched.
            val state = drawn.getOrPut(plan.id) { Drawn(plan.id) }
            applyMarker(state, plan)
            applyPolygon(state, plan)
            applyOverlay(state, plan)
            // The ViewState is replaced on every pass, even when nothing on the map changed.
            state.viewState = plan.viewState
        }
    }

    private fun applyMarker(state: Drawn, plan: Plan) {
        val spec = plan.marker
        if (spec == state.markerSpec) return
        val marker = state.marker
        if (spec == null) {
            marker?.remove()
            state.marker = null
        } else if (marker == null) {
            val options = MarkerOptions()
                .position(spec.position)
                .anchor(spec.anchorU, spec.anchorV)
                .title(spec.title)
                .visible(spec.visible)
                .zIndex(spec.zIndex)
            // With no image, no icon is set and Google's default pin remains, which spec.visible
            // keeps hidden.
            descriptorOf(spec.iconKey, plan.icon)?.let { options.icon(it) }
            // The tag maps clicks back to the id. When addMarker returns null, nothing is
            // recorded.
            state.marker = googleMap.addMarker(options)?.also { it.tag = plan.id }
        } else {
            // Updated in place, so an info window shown for it stays with it.
            marker.position = spec.position
            marker.setAnchor(spec.anchorU, spec.anchorV)
            marker.title = spec.title
            marker.isVisible = spec.visible
            marker.zIndex = spec.zIndex
            // The icon is set again only when iconKey changes, which avoids rebuilding a
            // descriptor on every pass.
            if (spec.iconKey != state.markerSpec?.iconKey) {
                descriptorOf(spec.iconKey, plan.icon)?.let { marker.setIcon(it) }
            }
        }
        // markerSpec stays null while no marker exists, so the next pass has nothing to match and
        // tries again.
        state.markerSpec = if (state.marker == null) null else spec
    }

    private fun applyPolygon(state: Drawn, plan: Plan) {
        val spec = plan.polygon
        if (spec == state.polygonSpec) return
        val polygon = state.polygon
        // With the same rings, only the style and zIndex are set on the live polygon; changed
        // rings mean removing it and adding a new one.
        if (spec != null && polygon != null && spec.rings == state.polygonSpec?.rings) {
            polygon.fillColor = spec.fillColor
            polygon.strokeColor = spec.strokeColor
            polygon.strokeWidth = spec.strokeWidth
            polygon.zIndex = spec.zIndex
        } else {
            polygon?.remove()
            state.polygon = null
            if (spec != null) {
                val options = PolygonOptions()
                    .addAll(spec.rings[0])
                    .fillColor(spec.fillColor)
                    .strokeColor(spec.strokeColor)
                    .strokeWidth(spec.strokeWidth)
                    .zIndex(spec.zIndex)
                for (hole in spec.rings.drop(1)) {
                    options.addHole(hole)
                }
                state.polygon = googleMap.addPolygon(options)?.also { it.tag = plan.id }
            }
        }
        state.polygonSpec = if (state.polygon == null) null else spec
    }

    private fun applyOverlay(state: Drawn, plan: Plan) {
        val spec = plan.overlay
        val image = plan.overlayImage
        // Any change removes the overlay and adds a new one; the overlay is never updated in
        // place.
        if (spec == state.overlaySpec) return
        state.overlay?.remove()
        state.overlay = null
        if (spec != null && image != null) {
            val options = GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(image))
                .position(spec.position, spec.width, spec.height)
                .bearing(spec.bearing)
                .clickable(true)
            state.overlay = googleMap.addGroundOverlay(options)?.also { it.tag = plan.id }
        }
        state.overlaySpec = if (state.overlay == null) null else spec
    }

    private fun descriptorOf(key: Any?, icon: Bitmap?): BitmapDescriptor? {
        if (key == null || icon == null) return null
        // The first bitmap seen for a key builds the descriptor, and later calls with that key
        // reuse it.
        return iconCache.getOrPut(key) { BitmapDescriptorFactory.fromBitmap(icon) }
    }

    /**
     * Draws the label (with its halo, over its graphic) beside the icon where labelAnchor and
     * labelOffset put it, or alone and centred when no icon shows, on one image; gives the image
     * with the marker anchor of the point.
     */
    private fun drawLabel(key: LabelKey, icon: Bitmap?): LabelImage {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.typeface = key.typeface ?: Typeface.DEFAULT
        // Text size and halo width are multiplied by screenDensity to give Paint its pixel values.
        paint.textSize = key.textSize * mapProvider.screenDensity
        paint.textAlign = Paint.Align.CENTER
        paint.color = key.color
        val halo = key.haloWidth * mapProvider.screenDensity
        val lines = key.text.split('\n')
        val metrics = paint.fontMetrics
        // ascent is negative, so this is the full height of one line.
        val lineHeight = metrics.descent - metrics.ascent
        val width = lines.maxOf { paint.measureText(it) } + 2 * halo
        // Worked example: two lines with the widest at 80 px, a line height of 20 and a halo of 2
        // give 84 by 44.
        val height = lines.size * lineHeight + 2 * halo
        // The label's anchor side sits on the point moved by the offset (in text sizes and line
        // heights); with no icon it is centred on the point.
        val (labelU, labelV) = if (icon == null) Pair(0.5f, 0.5f) else anchorOf(key.anchor)
        // Offsets count text sizes across and line heights down: [1, 0.5] at text size 24 and line
        // height 28 moves the label 24 right and 14 down.
        val offsetX = if (icon == null) 0.0f else (key.offset?.getOrNull(0) ?: 0.0).toFloat() * paint.textSize
        val offsetY = if (icon == null) 0.0f else (key.offset?.getOrNull(1) ?: 0.0).toFloat() * lineHeight
        val text = RectF(0.0f, 0.0f, width, height)
        // The map point is the origin. With labelAnchor left and no offset, an 84 by 44 label
        // spans x 0 to 84 and y -22 to 22.
        text.offset(offsetX - labelU * width, offsetY - labelV * height)
        // The graphic's content area holds the text.
        val box = RectF(text)
        val content = key.graphicContent
        // graphicContent gives the text area inside the graphic as left, top, right and bottom
        // pixels, and the box grows until that area matches the text. A 100 by 40 graphic with
        // content [10, 5, 90, 35] widens the box by 10 on each side and by 5 above and below.
        if (key.graphic != null && content != null && content.size == 4) {
            box.set(text.left - content[0], text.top - content[1],
                text.right + key.graphic.width - content[2], text.bottom + key.graphic.height - content[3])
        }
        val iconBox = icon?.let { RectF(0.0f, 0.0f, it.width.toFloat(), it.height.toFloat()) }
        // Places the icon so that its own anchor point lands on the origin.
        iconBox?.offset(-key.iconU * iconBox.width(), -key.iconV * iconBox.height())
        val bounds = RectF(box)
        iconBox?.let { bounds.union(it) }
        // Sized to the union of icon and label, rounded up and never below 1 by 1 pixel.
        val image = Bitmap.createBitmap(
            maxOf(1, Math.ceil(bounds.width().toDouble()).toInt()),
            maxOf(1, Math.ceil(bounds.height().toDouble()).toInt()),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(image)
        // Moves the origin into the bitmap, so the rectangles above can be drawn in their own
        // coordinates.
        canvas.translate(-bounds.left, -bounds.top)
        if (icon != null && iconBox != null) canvas.drawBitmap(icon, iconBox.left, iconBox.top, null)
        // The graphic is stretched over the whole box, above the icon and beneath the text.
        key.graphic?.let { canvas.drawBitmap(it, null, box, null) }
        val haloPaint = Paint(paint)
        haloPaint.style = Paint.Style.STROKE
        haloPaint.strokeJoin = Paint.Join.ROUND
        // A stroke is centred on the glyph outline, so twice the halo width leaves the halo width
        // outside it.
        haloPaint.strokeWidth = 2 * halo
        haloPaint.color = key.haloColor
        for ((i, line) in lines.withIndex()) {
            // Each baseline sits below the halo inset and the lines above it; subtracting the
            // negative ascent moves from a line's top to its baseline.
            val baseline = text.top + halo + i * lineHeight - metrics.ascent
            // The halo is stroked first, so the fill covers its inner half.
            if (halo > 0) canvas.drawText(line, text.centerX(), baseline, haloPaint)
            canvas.drawText(line, text.centerX(), baseline, paint)
        }
        // Gives the origin's place in the image: with bounds from x -42 to 42, anchorU is 42 / 84
        // = 0.5.
        return LabelImage(image, -bounds.left / image.width, -bounds.top / image.height)
    }

    /**
     * Marker anchor (u, v) for the icon anchor a view model names: the side of the icon that sits
     * on the point.
     */
    private fun anchorOf(iconAnchor: String?): Pair<Float, Float> = when (iconAnchor) {
        "left" -> Pair(0.0f, 0.5f)
        "right" -> Pair(1.0f, 0.5f)
        "top" -> Pair(0.5f, 0.0f)
        "bottom" -> Pair(0.5f, 1.0f)
        else -> Pair(0.5f, 0.5f)
    }

    /**
     * ARGB of a "#RRGGBB" (or "#AARRGGBB", or named) color with the opacity (0 to 1) as its alpha;
     * a missing or unreadable color is transparent.
     */
    private fun colorOf(color: String?, opacity: Float): Int {
        if (color.isNullOrEmpty()) return Color.TRANSPARENT
        val rgb = try {
            // Color.parseColor throws IllegalArgumentException for an unknown color, which this
            // turns into transparent.
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            return Color.TRANSPARENT
        }
        // The clamped opacity replaces any alpha from the string: "#FF0000" at 0.5 gets alpha 127
        // and gives 0x7FFF0000.
        val alpha = (opacity.coerceIn(0.0f, 1.0f) * 255).toInt()
        return (alpha shl 24) or (rgb and 0x00FFFFFF)
    }
}
