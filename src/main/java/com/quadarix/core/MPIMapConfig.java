/*
 * Carries the settings that MapControl is created from; Builder.iBuild copies them in one step
 * from a provider's builder into its concrete config. The provider's builder stores the context
 * and map view in its constructor and must assign mMap before it calls iBuild. Its build then
 * returns the filled config. The boxed fields keep null to mean "not set", so an unset option can
 * be told apart from an explicit false, and the font size uses 0 for the same purpose.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPIMapProvider;

/**
 * Configuration that {@link MapControl#create(MPIMapConfig, OnMapControlReadyListener)} is built from.
 * A map provider package extends it together with its {@link Builder}.
 * Optional values left unset stay null (0 for the font size), and MapControl then leaves that setting alone.
 */
public abstract class MPIMapConfig
{
    /**
     * These package-private fields are filled only by iBuild; the class offers getters but no
     * setters.
     */
    Context context;
    View mapView;
    MPIMapProvider mapProvider;
    Boolean showFloorSelector;
    Boolean tileFadeInEnabled;
    Boolean showInfoWindowOnClickedLocation;
    Boolean showUserPosition;
    Boolean showFontHalo;
    Typeface fontTypeface;
    String fontColor;
    /**
     * This field is a primitive, so an unset size reads as 0 rather than null.
     */
    int fontTextSize;
    MPFloorSelectorInterface floorSelector;
    MPClusterIconAdapter clusterIconAdapter;
    IInfoWindowAdapter infoWindowAdapter;
    Integer initialFloorIndex;
    MPSelectionMode buildingSelectionMode;
    MPSelectionMode floorSelectionMode;

    /**
     * The constructor is protected, so configs are created only by a provider subclass, normally
     * through its builder's build.
     */
    protected MPIMapConfig() {}

    /**
     * Releases what the config holds; called for configs still pending when MapControl is torn down.
     */
    public abstract void destroy();

    public Context getContext() {
        return context;
    }

    public View getMapView() {
        return mapView;
    }

    public MPIMapProvider getMapProvider() {
        return mapProvider;
    }

    /**
     * The getters return exactly what iBuild copied, including null for options that were never
     * set.
     */
    public Boolean getShowFloorSelector() {
        return showFloorSelector;
    }

    public Boolean getTileFadeInEnabled() {
        return tileFadeInEnabled;
    }

    public Boolean getShowInfoWindowOnClickedLocation() {
        return showInfoWindowOnClickedLocation;
    }

    public Boolean getShowUserPosition() {
        return showUserPosition;
    }

    public Boolean getShowFontHalo() {
        return showFontHalo;
    }

    public Typeface getFontTypeface() {
        return fontTypeface;
    }

    public String getFontColor() {
        return fontColor;
    }

    public int getFontTextSize() {
        return fontTextSize;
    }

    public MPFloorSelectorInterface getFloorSelector() {
        return floorSelector;
    }

    public MPClusterIconAdapter getClusterIconAdapter() {
        return clusterIconAdapter;
    }

    public IInfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public Integer getInitialFloorIndex() {
        return initialFloorIndex;
    }

    public MPSelectionMode getBuildingSelectionMode() {
        return buildingSelectionMode;
    }

    public MPSelectionMode getFloorSelectionMode() {
        return floorSelectionMode;
    }

    /**
     * Collects the settings; a provider's builder supplies the map provider and the concrete config.
     * Every setter returns this builder.
     */
    public abstract static class Builder
    {
        /**
         * These fields are protected so the provider's builder can set them. This class never
         * assigns mMap, so the subclass must do so before iBuild.
         */
        protected Context mContext;
        protected View mMapView;
        protected MPIMapProvider mMap;

        /**
         * These fields are private: they are reachable only through the setters below and copied
         * out only by iBuild.
         */
        private Boolean showFloorSelector;
        private Boolean tileFadeInEnabled;
        private Boolean showInfoWindowOnClickedLocation;
        private Boolean showUserPosition;
        private Boolean showFontHalo;
        private Typeface fontTypeface;
        private String fontColor;
        private int fontTextSize;
        private MPFloorSelectorInterface floorSelector;
        private MPClusterIconAdapter clusterIconAdapter;
        private IInfoWindowAdapter infoWindowAdapter;
        private Integer initialFloorIndex;
        private MPSelectionMode buildingSelectionMode;
        private MPSelectionMode floorSelectionMode;

        protected Builder(Context context, View mapView)
        {
            // The map provider is not built here; buildProvider is left to the subclass, and this
            // class never calls it.
            mContext = context;
            mMapView = mapView;
        }

        /**
         * @return the map provider for the map view
         */
        protected abstract MPIMapProvider buildProvider();

        /**
         * @return the config, with its map provider
         */
        public abstract MPIMapConfig build();

        /**
         * Copies this builder's state into the given config and returns that same config.
         */
        protected MPIMapConfig iBuild(MPIMapConfig config)
        {
            // This is a plain field-by-field copy. Objects such as the floor selector and the
            // adapters are shared by reference, so calling iBuild twice fills two configs that
            // hold the same objects.
            config.context = mContext;
            config.mapView = mMapView;
            // Whatever mMap holds at this moment is copied; if the subclass has not set it yet,
            // the config gets a null provider.
            config.mapProvider = mMap;
            config.showFloorSelector = showFloorSelector;
            config.tileFadeInEnabled = tileFadeInEnabled;
            config.showInfoWindowOnClickedLocation = showInfoWindowOnClickedLocation;
            config.showUserPosition = showUserPosition;
            config.showFontHalo = showFontHalo;
            config.fontTypeface = fontTypeface;
            config.fontColor = fontColor;
            config.fontTextSize = fontTextSize;
            config.floorSelector = floorSelector;
            config.clusterIconAdapter = clusterIconAdapter;
            config.infoWindowAdapter = infoWindowAdapter;
            config.initialFloorIndex = initialFloorIndex;
            config.buildingSelectionMode = buildingSelectionMode;
            config.floorSelectionMode = floorSelectionMode;
            return config;
        }

        /**
         * Sets the label font, its color and whether labels get a halo.
         */
        @Deprecated(since = "4.3.0")
        public Builder setMapLabelFont(Typeface typeface, String color, boolean showHalo)
        {
            // These three are set together. setMapFont writes the same typeface field, so
            // whichever of the two is called last decides the typeface, while the colour and halo
            // stay as this call left them.
            fontTypeface = typeface;
            fontColor = color;
            showFontHalo = showHalo;
            return this;
        }

        /**
         * Sets the label text size; zero or less keeps the display rules' size.
         */
        @Deprecated(since = "4.3.0")
        public Builder setMapLabelTextSize(int textSize)
        {
            // The size is stored as given, including zero and negative values.
            fontTextSize = textSize;
            return this;
        }

        public Builder setMapFont(Typeface typeface)
        {
            // This leaves fontColor and showFontHalo as they were.
            fontTypeface = typeface;
            return this;
        }

        public Builder setTileFadeInEnabled(boolean enableFadeIn)
        {
            // The primitive argument is boxed, so once any boolean setter is called its option is
            // never null again; only options whose setter is skipped stay unset.
            tileFadeInEnabled = enableFadeIn;
            return this;
        }

        /**
         * @param initialFloorIndex floor shown first, or null for the default floor
         */
        public Builder setInitialFloorIndex(Integer initialFloorIndex)
        {
            // The argument is boxed, so passing null returns this option to the unset state.
            this.initialFloorIndex = initialFloorIndex;
            return this;
        }

        public Builder setShowFloorSelector(boolean show)
        {
            showFloorSelector = show;
            return this;
        }

        public Builder setFloorSelectionMode(MPSelectionMode mode)
        {
            // A null mode is accepted and leaves this option unset.
            floorSelectionMode = mode;
            return this;
        }

        public Builder setBuildingSelectionMode(MPSelectionMode mode)
        {
            buildingSelectionMode = mode;
            return this;
        }

        public Builder setShowInfoWindowOnLocationClicked(boolean show)
        {
            showInfoWindowOnClickedLocation = show;
            return this;
        }

        public Builder setShowUserPosition(boolean show)
        {
            showUserPosition = show;
            return this;
        }

        public Builder setClusterIconAdapter(MPClusterIconAdapter imageAdapter)
        {
            // The adapter is stored as given, and null clears an earlier one.
            clusterIconAdapter = imageAdapter;
            return this;
        }

        public Builder setInfoWindowAdapter(IInfoWindowAdapter adapter)
        {
            infoWindowAdapter = adapter;
            return this;
        }

        public Builder setFloorSelector(MPFloorSelectorInterface customFloorSelector)
        {
            // The selector is stored as given, and null leaves the config with no custom selector.
            floorSelector = customFloorSelector;
            return this;
        }
    }
}
