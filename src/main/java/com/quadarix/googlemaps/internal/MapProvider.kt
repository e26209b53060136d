/*
 * Adapts a GoogleMap to the MPIMapProvider interface. It builds the camera, position, directions,
 * distance matrix and map rendering helpers over one map. It creates a route renderer the first
 * time one is asked for. It turns Google map, marker, ground overlay, info window and camera
 * callbacks into the MP listener types. Location view models pass through dispatchQueue to
 * MapRenderer, whose markers are looked up by location id when a location is selected. A selection
 * made before its marker exists is held in pendingSelection and completed after the next render.
 */
package com.quadarix.googlemaps.internal

import android.content.Context
import android.view.View

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.quadarix.core.MPDirectionsServiceExternalInterface
import com.quadarix.core.MPDistanceMatrixServiceInterface
import com.quadarix.core.MPFeatureType
import com.quadarix.core.MPIPositionPresenter
import com.quadarix.core.MPIRouteRenderer
import com.quadarix.core.MPLocationViewModel
import com.quadarix.core.MPMapRendererConfig
import com.quadarix.core.MPViewModel
import com.quadarix.core.models.IInfoWindowAdapter
import com.quadarix.core.models.IOnMapClickListener
import com.quadarix.core.models.MPCameraEvent
import com.quadarix.core.models.MPCameraEventListener
import com.quadarix.core.models.MPICameraOperator
import com.quadarix.core.models.MPIMapProvider
import com.quadarix.core.models.MPITileOverlay
import com.quadarix.core.models.MPMapStyleOptions
import com.quadarix.core.models.MPOnFeatureClickListener
import com.quadarix.core.models.MPOnInfoWindowClickListener
import com.quadarix.core.models.MPOnMarkerClickListener
import com.quadarix.core.models.MPTileOverlayOptions
import com.quadarix.googlemaps.MPMarker
import com.quadarix.googlemaps.R
import com.quadarix.googlemaps.converters.internal.TileOverlayOptionsConverter
import com.quadarix.googlemaps.converters.toMPLatLng
import com.quadarix.googlemaps.services.directions.DirectionsService
import com.quadarix.googlemaps.services.distancematrix.DistanceMatrixService

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * mGoogleAPIKey goes to both the directions and the distance matrix service. The dispatchers
 * decide where map calls, IO work and queued rendering run.
 */
internal class MapProvider(
    internal val mGoogleMap: GoogleMap,
    private var mGoogleAPIKey: String?,
    private val mapView: View,
    internal val context: Context,
    useQuadaRixStyle: Boolean = true,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : MPIMapProvider {

    private val cameraOperator = CameraOperator(mGoogleMap, mapView)
    private val positionPresenter = PositionPresenter(mGoogleMap)
    private val directionsService = DirectionsService(mGoogleAPIKey, context)
    private val distanceMatrixService = DistanceMatrixService(mGoogleAPIKey, context)
    internal var routeRenderer: RouteRenderer? = null
    internal var mapClickListener: IOnMapClickListener? = null
    internal val screenDensity = context.resources.displayMetrics.density

    /**
     * MapRenderer receives this provider as mapProvider, so the renderer and the provider refer to
     * each other.
     */
    private val mapRenderer = MapRenderer(
        googleMap = mGoogleMap,
        mapProvider = this,
        mainDispatcher = mainDispatcher,
        ioDispatcher = ioDispatcher
    )

    /**
     * Only setViewModels adds work to this queue, and destroyMap stops it.
     */
    private val dispatchQueue = DispatchQueue(defaultDispatcher)
    /**
     * Holds the last selected location id with the marker found for it. deselectLocation hides
     * that marker's info window.
     */
    private var selectedLocation: Pair<String, Marker?>? = null
    /**
     * A location selected before its marker was drawn: its info window shows once a drawing
     * places the marker.
     */
    private var pendingSelection: String? = null

    init {
        // Style and UI settings are applied on mainDispatcher because GoogleMap must be used from
        // the main thread. For that reason construction itself does not block.
        CoroutineScope(mainDispatcher).launch {
            if(useQuadaRixStyle) {
                mGoogleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(context, R.raw.misdk_map_style)
                )
            }
            // Google's own indoor levels, level picker, map toolbar and building extrusions are
            // switched off for every map, whatever useQuadaRixStyle is.
            mGoogleMap.isIndoorEnabled = false
            mGoogleMap.uiSettings.isIndoorLevelPickerEnabled = false
            mGoogleMap.uiSettings.isMapToolbarEnabled = false
            mGoogleMap.isBuildingsEnabled = false
          InitMap(context)
        }
    }

    override fun getProviderName(): String {
        return "google"
    }

    override fun getCameraOperator(): MPICameraOperator {
        return cameraOperator
    }

    override fun getRouteRenderer(): MPIRouteRenderer {
        // The renderer is created lazily and reused afterwards. Until someone requests it, the
        // marker click handler sees null and forwards no stop or route-marker clicks.
        if (routeRenderer == null) {
            routeRenderer = RouteRenderer(
                mGoogleMap,
                context,
                mapView,
                mainDispatcher,
                ioDispatcher
            )
        }
        // The null branch above has just assigned this field.
        return routeRenderer!!
    }

    override fun addTileOverlay(mpTileOverlayOptions: MPTileOverlayOptions): MPITileOverlay? {
        val options = TileOverlayOptionsConverter.toTileOverlayOptions(mpTileOverlayOptions)

        val overlay = mGoogleMap.addTileOverlay(options)
        // Google's tile overlay is wrapped in TileOverlay. When the map adds nothing, the caller
        // gets null.
        return if (overlay != null) {
            TileOverlay(overlay)
        } else {
            null
        }
    }

    override fun clear() {
        // The renderer's own records are cleared as well as the map's drawn objects.
        mapRenderer.clear()
        mGoogleMap.clear()
    }

    override fun deselectLocation() {
        // The info window is hidden only if a marker was recorded. Both the stored and the pending
        // selection are dropped.
        selectedLocation?.second?.safeAccess()?.hideInfoWindow()
        selectedLocation = null
        pendingSelection = null
    }

    override fun destroyMap(mapView: View?) {
        clear()

        // Only a MapView gets its lifecycle ended and its children removed. Any other view type is
        // left as it is, but the queue is still stopped.
        if (mapView is MapView) {
            mapView.onDestroy()
            mapView.removeAllViews()
        }

        dispatchQueue.stop()
    }

    override fun getDirectionsService(): MPDirectionsServiceExternalInterface {
        return directionsService
    }

    override fun getDistanceMatrixService(): MPDistanceMatrixServiceInterface {
        return distanceMatrixService
    }

    /**
     * Returns a fresh empty list on each call, because setHiddenFeatures records nothing.
     */
    override fun getHiddenFeatures(): MutableList<MPFeatureType> {
        return mutableListOf()
    }

    override fun getPositionPresenter(): MPIPositionPresenter {
        return positionPresenter
    }

    override fun selectLocation(
        locationId: String?,
        showInfoWindow: Boolean,
        locationViewModel: MPLocationViewModel?
    ) {
        // A null id leaves the current selection untouched; an id with no rendered marker yet
        // waits for the drawing that places it when its info window is to show.
        if (locationId != null) {
            // With showInfoWindow false, nothing waits. For example, selecting "A" with no marker
            // and false leaves selectedLocation unchanged and pendingSelection null. With true,
            // "A" waits for the next render.
            pendingSelection = locationId.takeIf { showInfoWindow }
            // A marker that is already rendered completes the selection at once and cancels any
            // wait.
            mapRenderer.getMarker(locationId)?.let {
                pendingSelection = null
                selectedLocation = Pair(locationId, it)
                if (showInfoWindow) it.safeAccess()?.showInfoWindow()
            }
        }
    }

    override fun setHiddenFeatures(features: MutableList<MPFeatureType>?) {
        // Not implemented for google maps
    }

    override fun setInfoWindowAdapter(infoWindowAdapter: IInfoWindowAdapter?) {
        if (infoWindowAdapter == null) {
            mGoogleMap.setInfoWindowAdapter(null)
        } else {
            mGoogleMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                override fun getInfoContents(marker: Marker): View? {
                    return infoWindowAdapter.getInfoContents(MPMarker(marker))
                }

                override fun getInfoWindow(marker: Marker): View? {
                    return infoWindowAdapter.getInfoWindow(MPMarker(marker))
                }
            })
        }
    }

    override fun setMapStyle(mapStyleOptions: MPMapStyleOptions?): Boolean {
        // A null style resets the map to its default look. The Boolean from GoogleMap.setMapStyle
        // tells whether the JSON style was applied.
        return mGoogleMap.setMapStyle(if(mapStyleOptions != null) MapStyleOptions(mapStyleOptions.json) else null)
    }

    private fun convertCameraEvent(reason: Int): MPCameraEvent {
        // Any reason code not listed here is reported as an API animation.
        return when(reason) {
            GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> MPCameraEvent.MOVE_STARTED_GESTURE
            GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION -> MPCameraEvent.MOVE_STARTED_API_ANIMATION
            GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION -> MPCameraEvent.MOVE_STARTED_DEVELOPER_ANIMATION
            else -> MPCameraEvent.MOVE_STARTED_API_ANIMATION
        }
    }

    private fun isClickable(marker: Marker): Boolean? {
        // The marker tag is used as the location id. When no view state exists for it, the result
        // is null rather than false.
        return mapRenderer.getViewState(marker.tag as String?)?.isMarkerClickable()
    }

    private fun isSelectable(marker: Marker): Boolean? {
        return mapRenderer.getViewState(marker.tag as String?)?.isSelectable()
    }

    private fun isSelectable(groundOverlay: GroundOverlay): Boolean? {
        return mapRenderer.getViewState(groundOverlay.tag as String?)?.isSelectable()
    }

    override fun setOnCameraEventListener(onCameraEventListener: MPCameraEventListener?) {
        // Each call replaces all four camera listeners. A null listener still installs handlers,
        // and they then do nothing.
        CoroutineScope(mainDispatcher).launch {
            mGoogleMap.setOnCameraMoveStartedListener {
                onCameraEventListener?.onCameraEvent(convertCameraEvent(it))
            }

            mGoogleMap.setOnCameraMoveListener {
                onCameraEventListener?.onCameraEvent(MPCameraEvent.ON_MOVE)
            }

            mGoogleMap.setOnCameraMoveCanceledListener {
                onCameraEventListener?.onCameraEvent(MPCameraEvent.MOVE_CANCELLED)
            }

            mGoogleMap.setOnCameraIdleListener {
                onCameraEventListener?.onCameraEvent(MPCameraEvent.IDLE)
            }
        }
    }

    override fun setOnExtrusionClickListener(onExtrusionClickListener: MPOnFeatureClickListener?) {
        // Not implemented for google maps
    }

    override fun setOnGroundoverlayClickListener(onGroundoverlayClickListener: MPOnFeatureClickListener?) {
        CoroutineScope(mainDispatcher).launch {
            if (onGroundoverlayClickListener == null) {
                mGoogleMap.setOnGroundOverlayClickListener(null)
            } else {
                // Only an explicit false from isSelectable turns the click into a map click at the
                // overlay position. A null view state sends the tag to the feature listener as its
                // id.
                mGoogleMap.setOnGroundOverlayClickListener { groundOverlay ->
                    if (isSelectable(groundOverlay) == false) {
                        mapClickListener?.onMapClick(groundOverlay.position.toMPLatLng())
                    } else {
                        onGroundoverlayClickListener.onFeatureClicked(groundOverlay.tag as String)
                    }
                }
            }
        }
    }

    override fun setOnInfoWindowClickListener(onInfoWindowClickListener: MPOnInfoWindowClickListener?) {
        CoroutineScope(mainDispatcher).launch {
            // A null listener still installs a handler, which then does nothing when an info
            // window is clicked.
            mGoogleMap.setOnInfoWindowClickListener { marker ->
                onInfoWindowClickListener?.onInfoWindowClick(
                    MPMarker(
                        marker
                    )
                )
            }
        }
    }

    override fun setOnInfoWindowCloseListener(onInfoWindowCloseListener: MPOnInfoWindowClickListener?) {
        CoroutineScope(mainDispatcher).launch {
            // Closing an info window is reported through the same onInfoWindowClick callback that
            // clicks use.
            mGoogleMap.setOnInfoWindowCloseListener {  marker ->
                onInfoWindowCloseListener?.onInfoWindowClick(
                    MPMarker(marker)
                )
            }
        }
    }

    override fun setOnMapClickListener(onMapClickListener: IOnMapClickListener?) {
        // The stored listener is read later by the marker and ground overlay handlers, so they
        // always use the latest one set here.
        mapClickListener = onMapClickListener
        CoroutineScope(mainDispatcher).launch {
            mGoogleMap.setOnMapClickListener {
                onMapClickListener?.onMapClick(it.toMPLatLng())
            }
        }
    }

    override fun setOnMarkerClickListener(onMarkerClickListener: MPOnMarkerClickListener?) {
        CoroutineScope(mainDispatcher).launch {
            if (onMarkerClickListener == null) {
                mGoogleMap.setOnMarkerClickListener(null)
            } else {
                // A marker that is explicitly not selectable or not clickable is reported as a map
                // click at its position. Returning true consumes the click, so Google's default
                // centering and info window do not happen. Null view states pass through to the
                // checks below.
                mGoogleMap.setOnMarkerClickListener { marker ->
                    if (isSelectable(marker) == false || isClickable(marker) == false) {
                        mapClickListener?.onMapClick(marker.position.toMPLatLng())
                        return@setOnMarkerClickListener true
                    }
                    if(marker.tag is String)
                    {
                        // For example, the tag "stopId_3" splits into "stopId" and "3", so
                        // onStopClicked receives 3.
                        if ((marker.tag as String).contains("stopId_")) {
                            // The stop number follows the first "_" in the tag
                            val stopNumber = (marker.tag as String).split("_").getOrNull(1)
                            if (stopNumber != null) {
                                routeRenderer?.onMarkerClickedListener?.onStopClicked(stopNumber.toInt())
                            }
                        }
                    }

                    // Start and end markers are reported to the route renderer by their tag before
                    // the general listener runs.
                    if (marker.tag == "START_MARKER" || marker.tag == "END_MARKER") {
                        routeRenderer?.onMarkerClickedListener?.onRouteMarkerClicked(marker.tag as String)
                    }

                    // The general listener's result is returned to Google Maps, so it decides
                    // whether the default marker behaviour is suppressed.
                    onMarkerClickListener.onMarkerClick(MPMarker(marker))
                }
            }
        }
    }

    override fun setOnModel3DClickListener(onModel3DClickListener: MPOnFeatureClickListener?) {
        // Not implemented for google maps
    }

    override fun setPadding(start: Int, top: Int, end: Int, bottom: Int) {
        // The padding is passed straight through. Google Maps applies the start and end values as
        // left and right.
        mGoogleMap.setPadding(start, top, end, bottom)
    }

    override fun setViewModels(locationViewModels: MutableList<MPViewModel>, config: MPMapRendererConfig) {
        // Rendering runs as queued work on the default dispatcher rather than in the caller.
        dispatchQueue.add {
            mapRenderer.renderLocations(locationViewModels, config)
            // The wait is resolved only after renderLocations has finished, and on the main
            // thread, because the marker may be placed by that render. selectLocation clears
            // pendingSelection once it finds the marker.
            withContext(mainDispatcher) {
                pendingSelection?.let { selectLocation(it, true, null) }
            }
        }
    }
}
