/*
 * Carries what a map provider needs to draw one item: its id, images, anchor, geometry and the
 * MPViewPropertyData computed from display rules. setPolygonStyle seeds that property data from a
 * rule's polygon settings. The label settings are static fields shared by every instance. The 2D
 * model image comes through a Supplier and is resolved only when getModel2DImage is called.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.function.Supplier;

/**
 * The flat data a map provider draws for one thing on the map: a location, an image, a building
 * outline, a floor plan or a venue badge.
 */
public class MPViewModel
{
    static final String TAG = "MPViewModel";

    /**
     * Label settings shared by every map; set through MapControl. A null size or colour leaves
     * the display rule's value in force.
     */
    static Typeface sTypeface;
    static Integer sLabelTextSize;
    static String sLabelColor;
    /**
     * The halo is drawn until it is turned off.
     */
    static boolean sShowHalo = true;

    String mId;
    String mSource;
    Bitmap mImage;
    MPPoint mAnchor;
    MPGeometry geometry;
    MPViewPropertyData propertyData;
    boolean mIsSelected;

    /**
     * Gives the 2D model image when the provider draws it, so the image is only resolved if it
     * is shown.
     */
    Supplier<Bitmap> mModel2DImage;
    Bitmap mGraphicImage;

    /**
     * Starts the property data from the rule: its id, on/off switch and polygon style; no marker.
     */
    void setPolygonStyle(MPDisplayRule rule)
    {
        // Replaces any earlier property data completely, so any other property values must be set
        // after this call.
        propertyData = new MPViewPropertyData(new ViewStyle());
        propertyData.displayRuleId = rule.getId();
        propertyData.visible = rule.isVisible();
        propertyData.polygonVisible = rule.isPolygonVisible();
        propertyData.polygonStrokeColor = rule.getPolygonStrokeColor();
        // Each numeric rule value is unboxed with floatValue, so the rule must give a non-null
        // value for each of them.
        propertyData.polygonStrokeOpacity = rule.getPolygonStrokeOpacity().floatValue();
        propertyData.polygonStrokeWidth = rule.getPolygonStrokeWidth().floatValue();
        // Only the fill colour goes through ColorAdjuster with the rule's lightness factor; the
        // stroke colour is used as given.
        propertyData.polygonFillColor = ColorAdjuster.adjust(rule.getPolygonLightnessFactor().floatValue(), rule.getPolygonFillColor());
        propertyData.polygonFillOpacity = rule.getPolygonFillOpacity().floatValue();
    }

    public String getId()
    {
        return mId;
    }

    public MPViewPropertyData getPropertyData()
    {
        return propertyData;
    }

    public MPPoint getAnchor()
    {
        return mAnchor;
    }

    public Bitmap getImage()
    {
        return mImage;
    }

    /**
     * The label graphic's image, or null when the rule names none or it is not loaded.
     */
    public Bitmap getLabelGraphicImage()
    {
        return mGraphicImage;
    }

    /**
     * The label typeface set through MapControl, or null for the default one.
     */
    public static Typeface getLabelTypeface()
    {
        return sTypeface;
    }

    /**
     * Whether labels are drawn with their halo, as set through MapControl.
     */
    public static boolean isLabelHaloShown()
    {
        return sShowHalo;
    }

    public MPGeometry getGeometry()
    {
        return geometry;
    }

    /**
     * Resolves the 2D model image; null when the view model has none.
     */
    public Bitmap getModel2DImage()
    {
        // Each call runs the supplier again, so the image is resolved again unless the supplier
        // caches it.
        return mModel2DImage != null ? mModel2DImage.get() : null;
    }
}
