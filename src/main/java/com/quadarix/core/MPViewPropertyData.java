/*
 * A mutable set of public drawing properties for one view model, grouped by feature: marker state,
 * icon, 2D model, 3D model, polygon, label, extrusion and wall. View models fill the fields from
 * display rules, and map providers read them directly. The constructor sets only the category
 * name, and every other field keeps its Java default until it is assigned.
 */
package com.quadarix.core;

import java.util.List;

/**
 * The drawing properties of a view model, as the view models compute them from display rules;
 * map providers read them.
 */
public class MPViewPropertyData
{
    /**
     * Every boolean starts false and every reference starts null, so each feature is off until its
     * flag is set.
     */
    public boolean selected;
    public String displayRuleId;
    public boolean visible;
    public boolean zoomVisible;
    public boolean markerVisible;
    public boolean statusActive;
    public String stateKey;
    public double sortKey;

    public boolean iconVisible;
    public String iconId;
    public String iconAnchor;
    /**
     * 0 hides the marker image.
     */
    public double iconScale = 1.0;

    public boolean model2DActive;
    public boolean model2DValid;
    public boolean model2DVisible;
    public boolean model2DElevated;
    public String model2DKey;
    public double model2DWidth;
    public double model2DHeight;
    public double model2DBearing;
    public double model2DScale;

    public boolean model3DActive;
    public boolean model3DVisible;
    public String model3DKey;
    public String model3DModel;
    /**
     * Rotations about X, Y and Z, in that order.
     */
    public List<Float> model3DRotation;
    /**
     * model2DScale and model3DScale start at 0, unlike iconScale, which starts at 1.0.
     */
    public double model3DScale;

    public boolean polygonShown;
    public boolean polygonVisible;
    public String polygonStrokeColor;
    public float polygonStrokeOpacity;
    public float polygonStrokeWidth;
    public String polygonFillColor;
    public float polygonFillOpacity;

    public String categoryName;
    public String labelText;
    public String wrappedLabel;
    public String labelAnchor;
    public List<Double> labelOffset;
    public Integer labelMaxWidth;
    public MPLabelType labelType;
    public int labelTextSize;
    public String labelTextColor;
    public double labelTextOpacity;
    public String labelHaloColor;
    public int labelHaloWidth;
    public int labelHaloBlur;
    public float labelBearing;
    public String labelGraphicKey;
    public int[] labelGraphicContent;
    public int[][] labelGraphicStretchX;
    public int[][] labelGraphicStretchY;

    public boolean extrusionVisible;
    public MPGeometry extrusionGeometry;
    public String extrusionColor;
    public float extrusionHeight;

    public boolean wallVisible;
    public MPGeometry wallGeometry;
    public String wallColor;
    public float wallHeight;

    /**
     * Starts from the style's category name; everything else starts at its default.
     */
    MPViewPropertyData(ViewStyle style)
    {
        categoryName = style.categoryName;
    }

    void setModel3DScale(Double scale)
    {
        // The boxed scale is unboxed, so a null scale throws a NullPointerException.
        model3DScale = scale;
    }
}
