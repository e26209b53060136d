/*
 * Adapts the platform-neutral camera interface to a GoogleMap. Each call converts a core model
 * (MPLatLng, MPLatLngBounds or MPCameraPosition) to its Google type through the converter
 * extensions. It then builds a CameraUpdate with CameraUpdateFactory and either jumps there with
 * moveCamera or animates with animateCamera. Overloads that take an MPCameraEventListener wrap it
 * in a GoogleMap.CancelableCallback that forwards onFinish and onCancel. View size comes from the
 * held mapView and is reported in density-independent pixels rather than raw pixels.
 */
package com.quadarix.googlemaps.internal

import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.quadarix.core.MPIProjection
import com.quadarix.core.models.MPCameraEventListener
import com.quadarix.core.models.MPCameraPosition
import com.quadarix.core.models.MPICameraOperator
import com.quadarix.core.models.MPLatLng
import com.quadarix.core.models.MPLatLngBounds
import com.quadarix.googlemaps.MPProjection
import com.quadarix.googlemaps.converters.toCameraPosition
import com.quadarix.googlemaps.converters.toLatLng
import com.quadarix.googlemaps.converters.toLatLngBounds
import com.quadarix.googlemaps.converters.toMPCameraPosition

/**
 * This class wraps the Google Maps camera operator
 */
internal class CameraOperator(private val googleMap: GoogleMap, private val mapView: View) : MPICameraOperator {

    /**
     * Returns dp, not pixels; see mapViewHeight for the conversion and rounding.
     */
    override fun getMapViewHeight(): Int {
        return mapViewHeight()
    }

    override fun getMapViewWidth(): Int {
        return mapViewWidth()
    }

    override fun getCameraPosition(): MPCameraPosition {
        return googleMap.cameraPosition.toMPCameraPosition()
    }

    override fun getProjection(): MPIProjection {
        // The zoom and max zoom are read at call time and handed to MPProjection, so they describe
        // the camera as it is at this call.
        val projection = googleMap.projection
        val zoomLevel = googleMap.cameraPosition.zoom
        val maxZoomLevel = googleMap.maxZoomLevel
        return MPProjection(projection, zoomLevel, maxZoomLevel)
    }

    override fun animateCamera(latLng: MPLatLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng.toLatLng()))
    }

    override fun animateCamera(latLng: MPLatLng, cameraEventListener: MPCameraEventListener?) {
        // The callback is always passed, even when the listener is null; the safe calls then make
        // finish and cancel events no-ops.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng.toLatLng()), object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                cameraEventListener?.onFinish()
            }

            override fun onCancel() {
                cameraEventListener?.onCancel()
            }
        })
    }

    override fun animateCamera(latLng: MPLatLng, duration: Int, cameraEventListener: MPCameraEventListener?) {
        // The duration is in milliseconds, as Google Maps defines it for this animateCamera
        // overload.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng.toLatLng()), duration, object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                cameraEventListener?.onFinish()
            }

            override fun onCancel() {
                cameraEventListener?.onCancel()
            }
        })
    }

    /**
     * moveCamera applies the update at once with no animation and takes no listener.
     */
    override fun moveCamera(cameraPosition: MPCameraPosition) {
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.toCameraPosition()))
    }

    override fun animateCamera(cameraPosition: MPCameraPosition) {
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.toCameraPosition()))
    }

    override fun animateCamera(cameraPosition: MPCameraPosition, cameraEventListener: MPCameraEventListener?) {
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.toCameraPosition()), object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                cameraEventListener?.onFinish()
            }

            override fun onCancel() {
                cameraEventListener?.onCancel()
            }
        })
    }

    override fun animateCamera(cameraPosition: MPCameraPosition, duration: Int, cameraEventListener: MPCameraEventListener?) {
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.toCameraPosition()), duration, object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                cameraEventListener?.onFinish()
            }

            override fun onCancel() {
                cameraEventListener?.onCancel()
            }
        })
    }

    /**
     * Divides raw pixels by the display density and truncates toward zero. For example, a height
     * of 1080 px at density 2.75 gives 392.7, returned as 392.
     */
    private fun mapViewHeight(): Int {
        val scale = mapView.resources.displayMetrics.density
        return (mapView.height / scale).toInt()
    }

    private fun mapViewWidth(): Int {
        val scale = mapView.resources.displayMetrics.density
        return (mapView.width / scale).toInt()
    }

    override fun moveCamera(latLng: MPLatLng) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng.toLatLng()))
    }

    /**
     * The zoom uses the Google Maps zoom scale and is set together with the target in a single
     * update.
     */
    override fun moveCamera(latLng: MPLatLng, zoom: Float) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng.toLatLng(), zoom))
    }

    override fun animateCamera(latLng: MPLatLng, zoom: Float) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng.toLatLng(), zoom))
    }

    /**
     * Google Maps needs the map view to have finished layout for this bounds-plus-padding form,
     * because it fits the bounds to the view's current size.
     */
    override fun moveCamera(mpLatLngBounds: MPLatLngBounds, padding: Int) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mpLatLngBounds.toLatLngBounds(), padding))
    }

    override fun animateCamera(mpLatLngBounds: MPLatLngBounds, padding: Int) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mpLatLngBounds.toLatLngBounds(), padding))
    }

    /**
     * Width, height and padding are in pixels. Supplying the size means the bounds are fitted to
     * those dimensions rather than to the laid-out view.
     */
    override fun moveCamera(mpLatLngBounds: MPLatLngBounds, width: Int, height: Int, padding: Int) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mpLatLngBounds.toLatLngBounds(), width, height, padding))
    }

    override fun animateCamera(mpLatLngBounds: MPLatLngBounds, padding: Int, cameraEventListener: MPCameraEventListener?) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mpLatLngBounds.toLatLngBounds(), padding), object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                cameraEventListener?.onFinish()
            }

            override fun onCancel() {
                cameraEventListener?.onCancel()
            }
        })
    }

    /**
     * The parameter order is duration, then padding. The padding goes into the CameraUpdate and
     * the duration into animateCamera, and both are Ints, so swapped arguments still compile.
     */
    override fun animateCamera(mpLatLngBounds: MPLatLngBounds, duration: Int, padding: Int, cameraEventListener: MPCameraEventListener?) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mpLatLngBounds.toLatLngBounds(), padding), duration, object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                cameraEventListener?.onFinish()
            }

            override fun onCancel() {
                cameraEventListener?.onCancel()
            }
        })
    }

}
