package com.quadarix.googlemaps

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.quadarix.core.MPClusterIconAdapter
import com.quadarix.core.MPFloorSelectorInterface
import com.quadarix.core.MPIMapConfig
import com.quadarix.core.MPSelectionMode
import com.quadarix.core.models.IInfoWindowAdapter
import com.quadarix.core.models.MPIMapProvider
import com.quadarix.googlemaps.internal.MapProvider

/**
 * Concrete implementation of MPIMapConfig for Google Maps platform.
 */
open class MPMapConfig : MPIMapConfig() {

    public override fun destroy() {
    }

    /**
     * Builds a Google Maps backed MPMapConfig. The context goes to the base builder along with
     * mapView, and buildProvider hands mContext to MapProvider.
     */
    class Builder(
        context: Context,
        private val googleMap: GoogleMap,
        private val googleAPIKey: String,
        private val mapView: View,
        private val useDefaultQuadaRixStyle: Boolean = true,
    ) : MPIMapConfig.Builder(context, mapView) {

        /**
         * Constructor for a MapConfig.
         *
         * @param activity The Activity (for GoogleMaps), used for setting up an MPIMapProvider under the hood.
         * @param googleMap The GoogleMaps class of the current MapView.
         * @param googleAPIKey The Google API key handed to the map provider.
         * @param mapView The MapView
         * @param useDefaultQuadaRixStyle Tells the provider to enable QuadaRix default styling. Defaults to true.
         */
        @Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
        constructor(
            activity: Activity,
            googleMap: GoogleMap,
            googleAPIKey: String,
            mapView: View,
            useDefaultQuadaRixStyle: Boolean = true,
        ) : this(activity as Context, googleMap, googleAPIKey, mapView, useDefaultQuadaRixStyle)

        /**
         * Function responsible for returning the MPIMapProvider to the current MapView.
         *
         * @return Google Maps provider for QuadaRix
         */
        override fun buildProvider(): MPIMapProvider {
            // A new MapProvider is created on every call. useDefaultQuadaRixStyle defaults to
            // true, so default styling stays on unless the caller turns it off.
            return MapProvider(googleMap, googleAPIKey, mapView, mContext, useDefaultQuadaRixStyle)
        }

        public override fun build(): MPMapConfig {
            // The provider is stored in mMap ahead of iBuild, and each build replaces the provider
            // from any earlier build.
            mMap = buildProvider()
            // iBuild receives a new MPMapConfig, and the cast succeeds as long as that same
            // instance comes back.
            return iBuild(MPMapConfig()) as MPMapConfig
        }

        @Deprecated(message = "since 4.3.0", replaceWith = ReplaceWith("setMapLabelFont(typeface)", imports = ["com.quadarix.googlemaps.MPMapConfig.Builder"]))
        override fun setMapLabelFont(typeface: Typeface, color: String, showHalo: Boolean): MPMapConfig.Builder {
            // These setter overrides only narrow the return type, so chained calls stay on this
            // builder. Each cast assumes the base returns this builder; any other builder would
            // throw ClassCastException.
            return super.setMapLabelFont(typeface, color, showHalo) as MPMapConfig.Builder
        }

        /**
         * The empty ReplaceWith offers no replacement, and the suppression acknowledges that.
         */
        @Suppress("DeprecatedCallableAddReplaceWith")
        @Deprecated(message = "since 4.3.0", replaceWith = ReplaceWith(""))
        override fun setMapLabelTextSize(textSize: Int): MPMapConfig.Builder {
            return super.setMapLabelTextSize(textSize) as MPMapConfig.Builder
        }

        override fun setTileFadeInEnabled(enableFadeIn: Boolean): MPMapConfig.Builder {
            return super.setTileFadeInEnabled(enableFadeIn) as MPMapConfig.Builder
        }

        /**
         * null is passed on to the base builder unchanged.
         */
        override fun setInitialFloorIndex(initialFloorIndex: Int?): MPIMapConfig.Builder {
            return super.setInitialFloorIndex(initialFloorIndex) as MPMapConfig.Builder
        }

        override fun setShowFloorSelector(show: Boolean): MPMapConfig.Builder {
            return super.setShowFloorSelector(show) as MPMapConfig.Builder
        }

        override fun setFloorSelectionMode(mode: MPSelectionMode): MPIMapConfig.Builder {
            return super.setFloorSelectionMode(mode) as MPMapConfig.Builder
        }

        override fun setShowInfoWindowOnLocationClicked(show: Boolean): MPMapConfig.Builder {
            return super.setShowInfoWindowOnLocationClicked(show) as MPMapConfig.Builder
        }

        override fun setShowUserPosition(show: Boolean): MPMapConfig.Builder {
            return super.setShowUserPosition(show) as MPMapConfig.Builder
        }

        /**
         * Set QuadaRix default map font
         * @param typeface Font
         */
        override fun setMapFont(typeface: Typeface): MPIMapConfig.Builder {
            return super.setMapFont(typeface) as MPMapConfig.Builder
        }

        /**
         * Set a custom cluster icon adapter
         * @param imageAdapter Adapter for custom cluster icon
         */
        override fun setClusterIconAdapter(imageAdapter: MPClusterIconAdapter): MPMapConfig.Builder {
            return super.setClusterIconAdapter(imageAdapter) as MPMapConfig.Builder
        }

        /**
         * Set a custom infowindow adapter
         * @param adapter Adapter for custom info windows
         */
        override fun setInfoWindowAdapter(adapter: IInfoWindowAdapter): MPMapConfig.Builder {
            return super.setInfoWindowAdapter(adapter) as MPMapConfig.Builder
        }

        /**
         * Set a custom floor selector
         * @param customFloorSelector (must implement MPFloorSelectorInterface)
         */
        override fun setFloorSelector(customFloorSelector: MPFloorSelectorInterface): MPMapConfig.Builder {
            return super.setFloorSelector(customFloorSelector) as MPMapConfig.Builder
        }

        /**
         * Set a building selection mode
         * @param mode The selection mode
         */
        override fun setBuildingSelectionMode(mode: MPSelectionMode): MPIMapConfig.Builder {
            return super.setBuildingSelectionMode(mode) as MPMapConfig.Builder
        }
    }

}
