/*
 * Holds one display rule as parsed from the config and answers every style question by walking a
 * chain of fallback rules. Each getter passes resolve a lambda that picks one field. resolve reads
 * that field on this rule, then on the rule behind mainRuleRef, and so on, and returns the first
 * non-null value it finds. The two-argument form puts a fixed default in place when the whole
 * chain is empty. Feature zoom checks go through inRange, which resolves each of the feature's
 * bounds and falls back, bound by bound, to the general zoomFrom and zoomTo, which in turn end at
 * 0 and 999. mainRuleRef is only read here, so the answers follow any later change to a rule in
 * the chain.
 */
package com.quadarix.core;

import java.lang.ref.WeakReference;
import java.util.function.Function;

/**
 * How a location (or a building outline, a floor plan …) looks: whether each of its features
 * (icon, label, polygon, walls, extrusion, 2D and 3D model, badge) is on and from which zoom to
 * which zoom it shows, and their styles.
 * <p>
 * Parsed by Gson from the "displayRules" of the app config. Every field is boxed so that null
 * means "not set": a getter then takes the value from the rule this one falls back to (the type's
 * rule for a location's rule, the main rule for the others), and at the end of the chain from a
 * plain default.
 * <p>
 * {@code is…Visible()} and {@link #isVisible()} are on/off switches; {@code is…ShownAtZoom(zoom)}
 * holds when the zoom lies in that feature's range, which defaults to the rule's own
 * zoomFrom..zoomTo; {@code is…Visible(zoom)} holds when both do.
 */
public class MPDisplayRule
{
    /**
     * These are the ends of the general zoom range when no rule in the chain sets zoomFrom or
     * zoomTo, so an unset feature range covers every zoom from 0 to 999 inclusive.
     */
    static final double DEFAULT_ZOOM_FROM = 0.0;
    static final double DEFAULT_ZOOM_TO = 999.0;

    /**
     * This field is not part of the fallback chain: getId returns this rule's own value, which may
     * be null.
     */
    String id;

    /**
     * Null here means the key was absent or null in the JSON. Each styled field is read only
     * through resolve, so a value set on any rule of the chain wins over the plain default.
     */
    Boolean visible;
    Double zoomFrom;
    Double zoomTo;

    Boolean iconVisible;
    Double iconZoomFrom;
    Double iconZoomTo;
    String icon;
    MPIconPlacement iconPlacement;

    String label;
    Boolean labelVisible;
    Double labelZoomFrom;
    Double labelZoomTo;
    Integer labelMaxWidth;
    MPLabelType labelType;
    Integer labelStyleTextSize;
    String labelStyleTextColor;
    Double labelStyleTextOpacity;
    String labelStyleHaloColor;
    Integer labelStyleHaloWidth;
    Integer labelStyleHaloBlur;
    Double labelStyleBearing;
    MPLabelPosition labelStylePosition;
    MPLabelGraphic labelStyleGraphic;

    Boolean polygonVisible;
    Double polygonZoomFrom;
    Double polygonZoomTo;
    String polygonStrokeColor;
    Double polygonStrokeOpacity;
    Double polygonStrokeWidth;
    String polygonFillColor;
    Double polygonFillOpacity;
    Double polygonLightnessFactor;

    Boolean wallVisible;
    Double wallZoomFrom;
    Double wallZoomTo;
    String wallColor;
    Double wallHeight;

    Boolean extrusionVisible;
    Double extrusionZoomFrom;
    Double extrusionZoomTo;
    String extrusionColor;
    Double extrusionHeight;
    Double extrusionLightnessFactor;

    Boolean model2DVisible;
    Double model2DZoomFrom;
    Double model2DZoomTo;
    String model2DModel;
    Double model2DWidthMeters;
    Double model2DHeightMeters;
    Double model2DBearing;

    /**
     * The 3D model has no on/off field, so there is no isModel3DVisible; only its range, model and
     * transform are resolved.
     */
    Double model3DZoomFrom;
    Double model3DZoomTo;
    String model3DModel;
    Float model3DRotationX;
    Float model3DRotationY;
    Float model3DRotationZ;
    Double model3DScale;

    Boolean badgeVisible;
    Double badgeZoomFrom;
    Double badgeZoomTo;
    String badgePosition;
    String badgeFillColor;
    String badgeStrokeColor;
    Integer badgeRadius;
    Double badgeScale;
    Integer badgeStrokeWidth;

    /**
     * The rule whose values this one takes where it sets none; set by {@link DisplayRuleSet}.
     */
    transient WeakReference<MPDisplayRule> mainRuleRef;

    /**
     * The first value the getter finds along this rule and the rules it falls back to, or null.
     */
    private <T> T resolve(Function<MPDisplayRule, T> field)
    {
        // The walk starts at this rule, so its own value always beats any fallback.
        MPDisplayRule rule = this;
        while (rule != null) {
            T value = field.apply(rule);
            // Only null counts as unset, so an explicit false or 0 on a nearer rule hides a
            // different value further down the chain.
            if (value != null) {
                return value;
            }
            // A missing reference, or one whose rule has been collected so that get returns null,
            // ends the walk, and the caller then falls back to its plain default.
            MPDisplayRule next = rule.mainRuleRef != null ? rule.mainRuleRef.get() : null;
            // A rule that names itself as its fallback would otherwise loop forever; treating it
            // as the end of the chain stops that case.
            rule = next != rule ? next : null;
        }
        return null;
    }

    private <T> T resolve(Function<MPDisplayRule, T> field, T plainDefault)
    {
        // Example: a label text size set nowhere in the chain gives null here and so 11; a size of
        // 14 set only on the main rule gives 14.
        T value = resolve(field);
        return value != null ? value : plainDefault;
    }

    /**
     * A feature's range is the one set for it, else the rule's own zoomFrom..zoomTo (inclusive).
     */
    private boolean inRange(float zoom, Function<MPDisplayRule, Double> from, Function<MPDisplayRule, Double> to)
    {
        // Each bound falls back on its own. For example, iconZoomFrom 17 on the main rule, with no
        // iconZoomTo and no zoomTo anywhere, gives 17..999, so zoom 16.5 is out and zoom 18 is in.
        Double min = resolve(from), max = resolve(to);
        // Both ends are inclusive, and the float zoom is widened to double before the comparison.
        return zoom >= (min != null ? min : getZoomFrom()) && zoom <= (max != null ? max : getZoomTo());
    }

    public String getId()
    {
        return id;
    }

    // General

    public boolean isVisible()
    {
        // This switch defaults to on, as do the icon and label switches; polygon, walls,
        // extrusion, 2D model and badge default to off.
        return resolve(r -> r.visible, true);
    }

    double getZoomFrom()
    {
        return resolve(r -> r.zoomFrom, DEFAULT_ZOOM_FROM);
    }

    double getZoomTo()
    {
        return resolve(r -> r.zoomTo, DEFAULT_ZOOM_TO);
    }

    public boolean isShownAtZoom(float zoom)
    {
        // This check uses only the general range and never looks at any feature's own range.
        return zoom >= getZoomFrom() && zoom <= getZoomTo();
    }

    // Icon

    public boolean isIconVisible()
    {
        return resolve(r -> r.iconVisible, true);
    }

    public boolean isIconShownAtZoom(float zoom)
    {
        return inRange(zoom, r -> r.iconZoomFrom, r -> r.iconZoomTo);
    }

    public boolean isIconVisible(float zoom)
    {
        // The switch is checked first, so a rule with the icon turned off never resolves its
        // range.
        return isIconVisible() && isIconShownAtZoom(zoom);
    }

    /**
     * @return The URL of the icon the rule names, or null.
     */
    public String getIcon()
    {
        // There is no plain default here: the result is null when no rule in the chain names an
        // icon.
        return resolve(r -> r.icon);
    }

    public MPIconPlacement getIconPlacement()
    {
        return resolve(r -> r.iconPlacement, MPIconPlacement.CENTER);
    }

    // Label

    /**
     * @return The label template, e.g. "{{name}}", or null for no label.
     */
    public String getLabel()
    {
        return resolve(r -> r.label);
    }

    public boolean isLabelVisible()
    {
        return resolve(r -> r.labelVisible, true);
    }

    public boolean isLabelShownAtZoom(float zoom)
    {
        return inRange(zoom, r -> r.labelZoomFrom, r -> r.labelZoomTo);
    }

    public boolean isLabelVisible(float zoom)
    {
        return isLabelVisible() && isLabelShownAtZoom(zoom);
    }

    /**
     * @return The widest a label line may be, in pixels, or null for no wrapping.
     */
    public Integer getLabelMaxWidth()
    {
        return resolve(r -> r.labelMaxWidth);
    }

    public MPLabelType getLabelType()
    {
        return resolve(r -> r.labelType, MPLabelType.FLOATING);
    }

    public Integer getLabelStyleTextSize()
    {
        return resolve(r -> r.labelStyleTextSize, 11);
    }

    public String getLabelStyleTextColor()
    {
        return resolve(r -> r.labelStyleTextColor, "#000000");
    }

    public Double getLabelStyleTextOpacity()
    {
        return resolve(r -> r.labelStyleTextOpacity, 1.0);
    }

    public String getLabelStyleHaloColor()
    {
        return resolve(r -> r.labelStyleHaloColor, "#ffffff");
    }

    public Integer getLabelStyleHaloWidth()
    {
        return resolve(r -> r.labelStyleHaloWidth, 1);
    }

    public Integer getLabelStyleHaloBlur()
    {
        return resolve(r -> r.labelStyleHaloBlur, 1);
    }

    public Double getLabelStyleBearing()
    {
        return resolve(r -> r.labelStyleBearing, 0.0);
    }

    public MPLabelPosition getLabelStylePosition()
    {
        return resolve(r -> r.labelStylePosition, MPLabelPosition.BOTTOM);
    }

    public MPLabelGraphic getLabelStyleGraphic()
    {
        // There is no plain default, and getLabelGraphicKey relies on a null here to return null.
        return resolve(r -> r.labelStyleGraphic);
    }

    /**
     * @return The key the label graphic's background image is kept under in {@link BitmapIds}:
     * its URL. Null without a label graphic.
     */
    public String getLabelGraphicKey()
    {
        MPLabelGraphic graphic = getLabelStyleGraphic();
        return graphic != null ? graphic.getBackgroundImage() : null;
    }

    // Polygon

    public boolean isPolygonVisible()
    {
        return resolve(r -> r.polygonVisible, false);
    }

    public boolean isPolygonShownAtZoom(float zoom)
    {
        return inRange(zoom, r -> r.polygonZoomFrom, r -> r.polygonZoomTo);
    }

    public boolean isPolygonVisible(float zoom)
    {
        return isPolygonVisible() && isPolygonShownAtZoom(zoom);
    }

    public String getPolygonStrokeColor()
    {
        return resolve(r -> r.polygonStrokeColor, "#3071d9");
    }

    public Double getPolygonStrokeOpacity()
    {
        return resolve(r -> r.polygonStrokeOpacity, 1.0);
    }

    public Double getPolygonStrokeWidth()
    {
        return resolve(r -> r.polygonStrokeWidth, 2.0);
    }

    public String getPolygonFillColor()
    {
        return resolve(r -> r.polygonFillColor, "#3071d9");
    }

    public Double getPolygonFillOpacity()
    {
        return resolve(r -> r.polygonFillOpacity, 0.2);
    }

    /**
     * @return How far the fill colour is moved toward white (above 0) or black (below 0).
     */
    public Double getPolygonLightnessFactor()
    {
        return resolve(r -> r.polygonLightnessFactor, 0.0);
    }

    // Walls

    public boolean isWallVisible()
    {
        return resolve(r -> r.wallVisible, false);
    }

    public boolean isWallShownAtZoom(float zoom)
    {
        return inRange(zoom, r -> r.wallZoomFrom, r -> r.wallZoomTo);
    }

    public boolean isWallVisible(float zoom)
    {
        return isWallVisible() && isWallShownAtZoom(zoom);
    }

    public String getWallColor()
    {
        return resolve(r -> r.wallColor, "#999999");
    }

    public Double getWallHeight()
    {
        return resolve(r -> r.wallHeight, 5.0);
    }

    // Extrusion

    public boolean isExtrusionVisible()
    {
        return resolve(r -> r.extrusionVisible, false);
    }

    public boolean isExtrusionShownAtZoom(float zoom)
    {
        return inRange(zoom, r -> r.extrusionZoomFrom, r -> r.extrusionZoomTo);
    }

    public boolean isExtrusionVisible(float zoom)
    {
        return isExtrusionVisible() && isExtrusionShownAtZoom(zoom);
    }

    public String getExtrusionColor()
    {
        return resolve(r -> r.extrusionColor, "#cccccc");
    }

    public Double getExtrusionHeight()
    {
        return resolve(r -> r.extrusionHeight, 10.0);
    }

    public Double getExtrusionLightnessFactor()
    {
        return resolve(r -> r.extrusionLightnessFactor, 0.0);
    }

    // 2D model

    public boolean isModel2DShownAtZoom(float zoom)
    {
        return inRange(zoom, r -> r.model2DZoomFrom, r -> r.model2DZoomTo);
    }

    public boolean isModel2DVisible(float zoom)
    {
        // There is no zoom-free isModel2DVisible, so the switch is resolved inline, defaulting to
        // off, before the range is checked.
        return resolve(r -> r.model2DVisible, false) && isModel2DShownAtZoom(zoom);
    }

    /**
     * @return The key (URL) of the 2D model image in {@link BitmapIds}; "" for none.
     */
    public String getModel2DKey()
    {
        return resolve(r -> r.model2DModel, "");
    }

    public double getModel2DWidthMeters()
    {
        // These getters return primitives; because the default is non-null, unboxing the resolved
        // value cannot throw.
        return resolve(r -> r.model2DWidthMeters, 0.0);
    }

    public double getModel2DHeightMeters()
    {
        return resolve(r -> r.model2DHeightMeters, 0.0);
    }

    public double getModel2DBearing()
    {
        return resolve(r -> r.model2DBearing, 0.0);
    }

    // 3D model

    public boolean isModel3DShownAtZoom(float zoom)
    {
        return inRange(zoom, r -> r.model3DZoomFrom, r -> r.model3DZoomTo);
    }

    /**
     * @return The URL of the 3D model, or null for none.
     */
    public String getModel3DModel()
    {
        return resolve(r -> r.model3DModel);
    }

    /**
     * @return The key of the 3D model in {@link ModelStore}: its URL.
     */
    public String getModel3DKey()
    {
        // This returns just the model URL, so it is null whenever getModel3DModel is.
        return getModel3DModel();
    }

    public Float getModel3DRotationX()
    {
        return resolve(r -> r.model3DRotationX, 0f);
    }

    public Float getModel3DRotationY()
    {
        return resolve(r -> r.model3DRotationY, 0f);
    }

    public Float getModel3DRotationZ()
    {
        return resolve(r -> r.model3DRotationZ, 0f);
    }

    public Double getModel3DScale()
    {
        return resolve(r -> r.model3DScale, 1.0);
    }

    // Badge

    public boolean isBadgeVisible()
    {
        return resolve(r -> r.badgeVisible, false);
    }

    /**
     * Holds when the badge is on and the zoom lies in its range.
     */
    public boolean isBadgeShownAtZoom(float zoom)
    {
        // Unlike the other is…ShownAtZoom methods, this one folds in the on/off switch, and there
        // is no isBadgeVisible(zoom).
        return isBadgeVisible() && inRange(zoom, r -> r.badgeZoomFrom, r -> r.badgeZoomTo);
    }

    /**
     * @return "topLeft", "topRight", "bottomLeft" or "bottomRight".
     */
    public String getBadgePosition()
    {
        return resolve(r -> r.badgePosition, "bottomRight");
    }

    public String getBadgeFillColor()
    {
        return resolve(r -> r.badgeFillColor, "#ffffff");
    }

    public String getBadgeStrokeColor()
    {
        return resolve(r -> r.badgeStrokeColor, "#000000");
    }

    public Integer getBadgeRadius()
    {
        return resolve(r -> r.badgeRadius, 8);
    }

    public Double getBadgeScale()
    {
        return resolve(r -> r.badgeScale, 1.0);
    }

    public Integer getBadgeStrokeWidth()
    {
        return resolve(r -> r.badgeStrokeWidth, 1);
    }
}
