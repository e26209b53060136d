/*
 * Builds the rendering property bundle for one location from the location, its display rule, the
 * current zoom and map bearing, selection state and optional derived 3D geometry. The first two
 * constructors delegate to update. The third constructor fills a similar bundle with several
 * visibility flags set to true instead of being taken from the rule. update rebuilds propertyData
 * from the location's data on every call, then adds badge, icon, 2D and 3D model, polygon, label,
 * sort key, status and extrusion or wall values in a fixed order, because later steps read values
 * set by earlier ones (iconScale, labelText, mAnchor). computeLabelOffset, toLabelAnchor and
 * toIconAnchor turn placement enums into the offsets and anchor strings that the label and icon
 * use.
 */
package com.quadarix.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Holds one location's rendering state; the inherited fields mId, mSource, mImage, mAnchor,
 * geometry and propertyData are all overwritten whenever update or a constructor runs.
 */
public final class MPLocationViewModel extends MPViewModel
{
    /**
     * All state is set by update, so a new instance and a reused instance updated with the same
     * arguments end up with the same values.
     */
    MPLocationViewModel(MPLocation location, MPDisplayRule displayRule, String source,
                               float zoom, float bearing, boolean selected, List<MPDerivedGeometry> derivedGeometries)
    {
        update(location, displayRule, source, zoom, bearing, selected, derivedGeometries);
    }

    /**
     * Passes no derived geometry; update accepts the null list and then sets no extrusion or wall
     * values.
     */
    MPLocationViewModel(MPLocation location, MPDisplayRule displayRule, String source,
                               float zoom, float bearing, boolean selected)
    {
        update(location, displayRule, source, zoom, bearing, selected, null);
    }

    /**
     * Unlike update, this sets visible, polygonShown, polygonVisible and markerVisible to true
     * whatever the rule says, checks the 2D model only for a non-empty key, and builds the label
     * whenever a template exists. derivedGeometries must be non-null here, because isEmpty is
     * called on it directly.
     */
    MPLocationViewModel(MPLocation location, MPDisplayRule displayRule, String source,
                               float zoom, float bearing, boolean selected, List<MPDerivedGeometry> derivedGeometries, boolean selectionStyle)
    {
        mId = location.getLocationId();

        // The badge is applied to or cleared from the location before its icon result is read
        // below, so the location's badge state matches this zoom first.
        if (displayRule.isBadgeShownAtZoom(zoom)) {
            location.applyBadge(BadgePositionMapper.toPosition(displayRule.getBadgePosition()), displayRule.getBadgeFillColor(), displayRule.getBadgeStrokeColor(),
                    displayRule.getBadgeRadius(), displayRule.getBadgeScale(), displayRule.getBadgeStrokeWidth());
        } else {
            location.clearBadge();
        }

        mSource = source;
        IconResult icon = location.getIconResult();
        mImage = icon.getIcon();
        assert(location.getLocationData() != null);

        // An anchor in the location data takes precedence over the location's point; the latitude
        // of mAnchor feeds the 2D model scale below.
        if(location.getLocationData().anchor != null){
            mAnchor = location.getLocationData().anchor;
        }else{
            mAnchor = location.getPoint();
        }
        geometry = location.getGeometry();

        this.mIsSelected = selected;

        // A fresh property object on every call, so no value from an earlier render carries over.
        propertyData = new MPViewPropertyData(location.getLocationData());
        propertyData.selected = selected;
        propertyData.displayRuleId = displayRule.getId();
        propertyData.visible = true;
        propertyData.iconId = icon.getId();
        // Comes from the rule's icon placement through toIconAnchor.
        propertyData.iconAnchor = toIconAnchor(displayRule);

        // Here the 2D model branch runs whenever a model key is set, with no zoom check.
        if (!displayRule.getModel2DKey().isEmpty())
        {
            propertyData.model2DActive = true;
            propertyData.model2DValid = true;
            // Deferred: the bitmap is resolved only when the supplier is invoked, using the key
            // and zoom captured here.
            mModel2DImage = () -> BitmapIds.getInstance().resolve(displayRule.getModel2DKey(), zoom);
            propertyData.model2DKey = displayRule.getModel2DKey();
            // Elevated only for non-point geometry whose extrusion is shown at this zoom with a
            // height above 0.
            propertyData.model2DElevated = displayRule.isExtrusionShownAtZoom(zoom) && displayRule.getExtrusionHeight() > 0.0 && !(location.getGeometry() instanceof MPPoint);

            // Size, bearing and scale are filled only for keys that BitmapIds already holds;
            // otherwise they keep the values MPViewPropertyData started with.
            if (BitmapIds.getInstance().contains(propertyData.model2DKey)) {
                propertyData.model2DWidth = displayRule.getModel2DWidthMeters();
                propertyData.model2DHeight = displayRule.getModel2DHeightMeters();
                propertyData.model2DBearing = displayRule.getModel2DBearing();

                // The pixel size is needed for the meters-to-pixels scale; a null size is handled
                // by the else branch.
                MPIconSize iconSize = BitmapIds.getInstance().getSize(displayRule.getModel2DKey());

                if(iconSize != null) {
                    double layerHeight = displayRule.getModel2DHeightMeters();
                    double imageHeightInPixels = iconSize.getHeight();

                    // Scale is the height in meters divided by (0.019 × cos(latitude) × image
                    // height in px), times screen density. Example: 10 m and a 500 px image at
                    // latitude 0 with density 2 gives 10 / 9.5 × 2 ≈ 2.105.
                    propertyData.model2DScale = layerHeight / (0.019 * Math.cos(Math.toRadians(mAnchor.getLat())) * imageHeightInPixels) * Resources.getSystem().getDisplayMetrics().density;

                    // When needsScaling holds for this zoom and size, the key switches to its
                    // 0.25-suffixed variant and the scale is multiplied by 4 in the same step.
                    if (BitmapIds.needsScaling(zoom, iconSize.getHeight(), iconSize.getWidth())){
                        propertyData.model2DScale = propertyData.model2DScale * 4.0;
                        propertyData.model2DKey = PathUtils.appendSuffix(new StringBuilder(), propertyData.model2DKey, "0.25");
                    }
                }else {
                    // With no known size the scale falls back to 1.
                    propertyData.model2DScale = 1.0;
                }
            }
        }

        // Uses the selected state key, whereas update uses getStateKey.
        propertyData.stateKey = location.getSelectedStateKey();
        propertyData.polygonShown = true;
        propertyData.polygonVisible = true;
        propertyData.markerVisible = true;
        propertyData.polygonStrokeColor = displayRule.getPolygonStrokeColor();
        propertyData.polygonStrokeOpacity = displayRule.getPolygonStrokeOpacity().floatValue();
        propertyData.polygonStrokeWidth = displayRule.getPolygonStrokeWidth().floatValue();
        // The fill color goes through ColorAdjuster with the rule's lightness factor; the stroke
        // color is used unchanged.
        propertyData.polygonFillColor = ColorAdjuster.adjust(displayRule.getPolygonLightnessFactor().floatValue(), displayRule.getPolygonFillColor());
        propertyData.polygonFillOpacity = displayRule.getPolygonFillOpacity().floatValue();
        propertyData.labelMaxWidth = displayRule.getLabelMaxWidth();
        propertyData.labelType = displayRule.getLabelType();
        // When the global label size or color in MPViewModel is set, it wins over the rule's
        // value.
        propertyData.labelTextSize = MPViewModel.sLabelTextSize == null ? displayRule.getLabelStyleTextSize() : sLabelTextSize;
        propertyData.labelTextColor = MPViewModel.sLabelColor == null ? displayRule.getLabelStyleTextColor() : sLabelColor;
        propertyData.labelTextOpacity = displayRule.getLabelStyleTextOpacity();
        propertyData.labelHaloColor = displayRule.getLabelStyleHaloColor();
        propertyData.labelHaloWidth = displayRule.getLabelStyleHaloWidth().intValue();
        propertyData.labelHaloBlur = displayRule.getLabelStyleHaloBlur().intValue();
        // Label bearing combines the rule's label bearing with the map bearing passed in.
        propertyData.labelBearing = ColorAdjuster.addBearing(displayRule.getLabelStyleBearing().floatValue(), bearing);

        // 3D model data is set only when the rule has a model that is shown at this zoom; the
        // model itself is looked up by key in ModelStore.
        if (displayRule.getModel3DModel() != null && displayRule.isModel3DShownAtZoom(zoom)) {
            propertyData.model3DActive = true;
            propertyData.model3DKey = displayRule.getModel3DKey();
            propertyData.model3DModel = ModelStore.getInstance().find(propertyData.model3DKey);

            // Rotation is stored as an ordered [x, y, z] list, filled index by index.
            ArrayList<Float> rotationArray = new ArrayList<>(3);
            rotationArray.add(0, displayRule.getModel3DRotationX());
            rotationArray.add(1, displayRule.getModel3DRotationY());
            rotationArray.add(2, displayRule.getModel3DRotationZ());

            propertyData.model3DRotation = rotationArray;
            propertyData.setModel3DScale(displayRule.getModel3DScale());
        }

        String labelTemplate = displayRule.getLabel();
        if (labelTemplate != null) {
            // Placeholders are replaced in two passes, category name first and then external id; a
            // missing value becomes an empty string.
            Matcher labelMatcher = MPConstants.CATEGORY_NAME_PATTERN.matcher(labelTemplate);
            // Dollar signs are escaped because replaceAll reads $ in a replacement as a group
            // reference; a category name such as "A$1" would otherwise insert a group or throw.
            String escapedCategoryName = propertyData.categoryName != null ? propertyData.categoryName.replace("$", "\\$") : null;

            propertyData.labelText = labelMatcher.replaceAll(escapedCategoryName == null ? "" : escapedCategoryName);
            // quoteReplacement escapes both $ and backslashes in the external id for the same
            // reason.
            propertyData.labelText = MPConstants.EXTERNAL_ID_PATTERN.matcher(propertyData.labelText).replaceAll(location.getExternalId() != null ? Matcher.quoteReplacement(location.getExternalId()) : "");

            // When the icon is not shown at this zoom and iconScale is 0, the label is centered on
            // the point with no offset; otherwise it is placed next to the icon.
            if (!displayRule.isIconShownAtZoom(zoom) && propertyData.iconScale == 0.0)
            {
                propertyData.labelAnchor = "center";
                propertyData.labelOffset = List.of(0.0, 0.0);
            } else {
                propertyData.labelAnchor = toLabelAnchor(displayRule.getLabelStylePosition());
                // The offset is measured from the location's icon bitmap stored in mImage.
                propertyData.labelOffset = computeLabelOffset(mImage, propertyData.labelTextSize, displayRule.getIconPlacement(), displayRule.getLabelStylePosition());
            }

            if (displayRule.getLabelMaxWidth() != null) {
                // Wrapping runs on the fully substituted text, so it has to come after both
                // replacements.
                propertyData.wrappedLabel = LabelWrapper.wrap(propertyData.labelText, propertyData.labelTextSize, propertyData.labelMaxWidth);
            }
        }

        // Extrusions and walls are added only if a solution exists and enables at least one of
        // them; each derived geometry is matched by its type string, and a later geometry of the
        // same type replaces an earlier one.
        if (!derivedGeometries.isEmpty() && QuadaRix.getSolution() != null
                && (QuadaRix.getSolution().is3DExtrusionsEnabled() || QuadaRix.getSolution().is3DWallsEnabled())) {

            for (MPDerivedGeometry derivedGeom : derivedGeometries) {

                if (QuadaRix.getSolution().is3DExtrusionsEnabled() && derivedGeom.type.equals("extrusion")) {
                    propertyData.extrusionGeometry = derivedGeom.geometry;
                    // Unlike update, the extrusion color here skips the lightness factor, and the
                    // rule's visibility and zoom flags are not checked.
                    propertyData.extrusionColor = displayRule.getExtrusionColor();
                    propertyData.extrusionHeight = displayRule.getExtrusionHeight().floatValue();

                } else if (QuadaRix.getSolution().is3DWallsEnabled() && derivedGeom.type.equals("wall")) {
                    propertyData.wallGeometry = derivedGeom.geometry;
                    propertyData.wallColor = displayRule.getWallColor();
                    propertyData.wallHeight = displayRule.getWallHeight().floatValue();
                }
            }
        }
    }


    /**
     * Recomputes every field for the given inputs; derivedGeometries may be null.
     */
    MPLocationViewModel update(MPLocation location, MPDisplayRule displayRule, String source,
                               float zoom, float bearing, boolean selected, List<MPDerivedGeometry> derivedGeometries)
    {
        mId = location.getLocationId();

        if (displayRule.isBadgeShownAtZoom(zoom)) {
            location.applyBadge(BadgePositionMapper.toPosition(displayRule.getBadgePosition()), displayRule.getBadgeFillColor(), displayRule.getBadgeStrokeColor(),
                    displayRule.getBadgeRadius(), displayRule.getBadgeScale(), displayRule.getBadgeStrokeWidth());
        } else {
            location.clearBadge();
        }

        mSource = source;
        IconResult icon = location.getIconResult();
        mImage = icon.getIcon();
        assert(location.getLocationData() != null);

        if(location.getLocationData().anchor != null){
            mAnchor = location.getLocationData().anchor;
        }else{
            mAnchor = location.getPoint();
        }
        geometry = location.getGeometry();

        this.mIsSelected = selected;

        propertyData = new MPViewPropertyData(location.getLocationData());
        propertyData.displayRuleId = displayRule.getId();
        // From here on visibility comes from the rule: overall visibility, the zoom range and each
        // layer's own zoom range are stored as separate flags.
        propertyData.visible = displayRule.isVisible();
        propertyData.iconId = icon.getId();
        // The regular state key, not the selected one that the third constructor uses.
        propertyData.stateKey = location.getStateKey();
        propertyData.zoomVisible = displayRule.isShownAtZoom(zoom);
        propertyData.extrusionVisible = displayRule.isExtrusionShownAtZoom(zoom);
        propertyData.wallVisible = displayRule.isWallShownAtZoom(zoom);
        propertyData.model2DVisible = displayRule.isModel2DShownAtZoom(zoom);
        propertyData.model3DVisible = displayRule.isModel3DShownAtZoom(zoom);
        propertyData.selected = mIsSelected;
        propertyData.iconAnchor = toIconAnchor(displayRule);

        if (!displayRule.getModel2DKey().isEmpty())
        {
            // The 2D model is active only when it is shown at this zoom; otherwise its other
            // fields stay as MPViewPropertyData set them.
            propertyData.model2DActive = displayRule.isModel2DShownAtZoom(zoom);

            if (propertyData.model2DActive) {
                propertyData.model2DValid = true;
                propertyData.model2DElevated = displayRule.isExtrusionShownAtZoom(zoom) && displayRule.getExtrusionHeight() > 0.0 && !(location.getGeometry() instanceof MPPoint);
                mModel2DImage = () -> BitmapIds.getInstance().resolve(displayRule.getModel2DKey(), zoom);
                propertyData.model2DKey = displayRule.getModel2DKey();

                if (BitmapIds.getInstance().contains(propertyData.model2DKey)) {
                    propertyData.model2DWidth = displayRule.getModel2DWidthMeters();
                    propertyData.model2DHeight = displayRule.getModel2DHeightMeters();
                    propertyData.model2DBearing = displayRule.getModel2DBearing();

                    MPIconSize iconSize = BitmapIds.getInstance().getSize(displayRule.getModel2DKey());

                    if(iconSize != null) {
                        double layerHeight = displayRule.getModel2DHeightMeters();
                        double imageHeightInPixels = iconSize.getHeight();

                        propertyData.model2DScale = layerHeight / (0.019 * Math.cos(Math.toRadians(mAnchor.getLat())) * imageHeightInPixels) * Resources.getSystem().getDisplayMetrics().density;

                        if (BitmapIds.needsScaling(zoom, iconSize.getHeight(), iconSize.getWidth())){
                            propertyData.model2DScale = propertyData.model2DScale * 4.0;
                            propertyData.model2DKey = PathUtils.appendSuffix(new StringBuilder(), propertyData.model2DKey, "0.25");
                        }
                    }else {
                        propertyData.model2DScale = 1.0;
                    }
                }

                // Runs after the sizing block, so a key unknown to BitmapIds leaves width and
                // height as MPViewPropertyData set them and reaches this check; a non-positive
                // size marks the model invalid and logs its id.
                if(propertyData.model2DWidth <= 0.0 || propertyData.model2DHeight <= 0.0){
                    MPDebugLog.LogE(TAG, MessageBuilder.begin("2D model with id: ").append(getId()).append(" has a width or height value that is less than or equal to 0.0").toString());
                    propertyData.model2DValid = false;
                }
            }
        }

        // Polygon shown-at-zoom and overall polygon visibility are kept as separate flags.
        propertyData.polygonShown = displayRule.isPolygonShownAtZoom(zoom);
        propertyData.polygonVisible = displayRule.isPolygonVisible();
        // The marker is visible if any one of icon, label or badge is visible.
        propertyData.markerVisible = displayRule.isIconVisible() || displayRule.isLabelVisible() || displayRule.isBadgeVisible();
        propertyData.polygonStrokeColor = displayRule.getPolygonStrokeColor();
        propertyData.polygonStrokeOpacity = displayRule.getPolygonStrokeOpacity().floatValue();
        propertyData.polygonStrokeWidth = displayRule.getPolygonStrokeWidth().floatValue();
        propertyData.polygonFillColor = ColorAdjuster.adjust(displayRule.getPolygonLightnessFactor().floatValue(), displayRule.getPolygonFillColor());
        propertyData.polygonFillOpacity = displayRule.getPolygonFillOpacity().floatValue();
        propertyData.labelMaxWidth = displayRule.getLabelMaxWidth();
        propertyData.labelType = displayRule.getLabelType();
        propertyData.labelTextSize = MPViewModel.sLabelTextSize == null ? displayRule.getLabelStyleTextSize() : sLabelTextSize;
        propertyData.labelTextColor = MPViewModel.sLabelColor == null ? displayRule.getLabelStyleTextColor() : sLabelColor;
        propertyData.labelTextOpacity = displayRule.getLabelStyleTextOpacity();
        propertyData.labelHaloColor = displayRule.getLabelStyleHaloColor();
        propertyData.labelHaloWidth = displayRule.getLabelStyleHaloWidth().intValue();
        propertyData.labelHaloBlur = displayRule.getLabelStyleHaloBlur().intValue();
        propertyData.labelBearing = ColorAdjuster.addBearing(displayRule.getLabelStyleBearing().floatValue(), bearing);

        if (displayRule.getModel3DModel() != null && displayRule.isModel3DShownAtZoom(zoom)) {
            propertyData.model3DActive = true;
            propertyData.model3DKey = displayRule.getModel3DKey();
            propertyData.model3DModel = ModelStore.getInstance().find(propertyData.model3DKey);

            ArrayList<Float> rotationArray = new ArrayList<>(3);
            rotationArray.add(0, displayRule.getModel3DRotationX());
            rotationArray.add(1, displayRule.getModel3DRotationY());
            rotationArray.add(2, displayRule.getModel3DRotationZ());

            propertyData.model3DRotation = rotationArray;
            propertyData.setModel3DScale(displayRule.getModel3DScale());
        }

        // If the icon is not both visible and shown at this zoom, the badge bitmap takes its place
        // when the badge is shown; otherwise iconScale is set to 0. The label placement below
        // reads that 0.
        if (displayRule.isIconVisible() && (displayRule.isIconShownAtZoom(zoom))) {
            // Do nothing
        } else {
            if (displayRule.isBadgeShownAtZoom(zoom)) {
                mImage = location.getBadgeBitmap();
                // The id is recomputed from the swapped bitmap, so iconId and mImage keep
                // referring to the same image.
                propertyData.iconId = BitmapIds.getIdFor(mImage);
            } else {
                propertyData.iconScale = 0.0;
            }
        }

        // A hidden location overrides everything above: the marker, overall visibility and icon
        // scale are all turned off.
        if (location.hidden) {
            propertyData.markerVisible = false;
            propertyData.visible = false;
            propertyData.iconScale = 0.0;
        }

        // Label text and graphic are computed only when the label is both visible and shown at
        // this zoom; otherwise labelText keeps the value MPViewPropertyData started with, which
        // the sort key below reads.
        if (displayRule.isLabelVisible() && displayRule.isLabelShownAtZoom(zoom)) {
            String labelTemplate = displayRule.getLabel();
            if (labelTemplate != null) {

                MPLabelGraphic graphic = displayRule.getLabelStyleGraphic();

                if (graphic != null) {
                    propertyData.labelGraphicKey = displayRule.getLabelGraphicKey();

                    // The graphic's image is looked up in BitmapIds by the rule's graphic key.
                    mGraphicImage = BitmapIds.getInstance().lookup(propertyData.labelGraphicKey).getIcon();
                    propertyData.labelGraphicContent = graphic.getContent();
                    propertyData.labelGraphicStretchX = graphic.getStretchX();
                    propertyData.labelGraphicStretchY = graphic.getStretchY();
                }

                String escapedCategoryName = propertyData.categoryName != null ? propertyData.categoryName.replace("$", "\\$") : null;

                propertyData.labelText = MPConstants.CATEGORY_NAME_PATTERN.matcher(labelTemplate).replaceAll(escapedCategoryName == null ? "" : escapedCategoryName);
                propertyData.labelText = MPConstants.EXTERNAL_ID_PATTERN.matcher(propertyData.labelText).replaceAll(location.getExternalId() != null ? Matcher.quoteReplacement(location.getExternalId()) : "");

                // iconScale is 0 here when neither icon nor badge is shown, or when the location
                // is hidden.
                if (!displayRule.isIconShownAtZoom(zoom) && propertyData.iconScale == 0.0)
                {
                    propertyData.labelAnchor = "center";
                    propertyData.labelOffset = List.of(0.0, 0.0);
                } else {
                    propertyData.labelAnchor = toLabelAnchor(displayRule.getLabelStylePosition());
                    // mImage may be the badge bitmap swapped in above, in which case the offset is
                    // measured from the badge.
                    propertyData.labelOffset = computeLabelOffset(mImage, propertyData.labelTextSize, displayRule.getIconPlacement(), displayRule.getLabelStylePosition());
                }

                if (displayRule.getLabelMaxWidth() != null) {
                    propertyData.wrappedLabel = LabelWrapper.wrap(propertyData.labelText, propertyData.labelTextSize, propertyData.labelMaxWidth);
                }
            }
        }

        // Polygons sort by negative area, so larger ones get smaller keys, minus a tie-breaker
        // below 0.1 taken from the id hash. Example: area 200 with a hash ratio of 0.5 gives
        // -200.05.
        if (location.getGeometry() != null && !(location.getGeometry() instanceof MPPoint))
        {
            propertyData.sortKey = -location.getGeometry().getArea() - (Math.abs(location.getLocationId().hashCode()) / (double) Integer.MAX_VALUE) / 10;
        }else{

            // Point locations with a label sort by label length ("Cafe" gives 4); without a label
            // they get a key from about -0.5 to -1.5 from the id hash, below the key of any
            // labelled point.
            if(propertyData.labelText != null){
                propertyData.sortKey = propertyData.labelText.length();
            } else {
                propertyData.sortKey = -0.5 - (Math.abs(location.getLocationId().hashCode()) / (double) Integer.MAX_VALUE);
            }
        }

        // Status 1 counts as active; any other value counts as inactive.
        propertyData.statusActive = (location.getStatus() == 1);

        // Each derived geometry must pass its solution switch, its type, and the rule's visibility
        // and zoom checks; a null solution skips them all.
        if(derivedGeometries != null && !derivedGeometries.isEmpty()) {
            if (QuadaRix.getSolution() != null) {

                for (MPDerivedGeometry derivedGeom : derivedGeometries) {

                    if (QuadaRix.getSolution().is3DExtrusionsEnabled() &&
                            derivedGeom.type.equals("extrusion") && displayRule.isExtrusionVisible() && displayRule.isExtrusionShownAtZoom(zoom)) {
                        propertyData.extrusionGeometry = derivedGeom.geometry;
                        // Here the extrusion color does go through the lightness factor, as the
                        // polygon fill does.
                        propertyData.extrusionColor = ColorAdjuster.adjust(displayRule.getExtrusionLightnessFactor().floatValue(), displayRule.getExtrusionColor());
                        propertyData.extrusionHeight = displayRule.getExtrusionHeight().floatValue();

                    } else if (QuadaRix.getSolution().is3DWallsEnabled() &&
                            derivedGeom.type.equals("wall") && displayRule.isWallVisible() && displayRule.isWallShownAtZoom(zoom)) {
                        propertyData.wallGeometry = derivedGeom.geometry;
                        propertyData.wallColor = displayRule.getWallColor();
                        propertyData.wallHeight = displayRule.getWallHeight().floatValue();
                    }
                }
            }
        }

        // Returning this lets a caller refresh a reused instance and use it in one expression.
        return this;
    }

    /**
     * Returns the label offset as [x, y]. x is expressed in multiples of text size and y in
     * multiples of line height (descent minus ascent). Example: a 48 px icon at density 2 with
     * a gap of 10 and text size 11 gives x = (10 + 12) / 11 = 2.0. A null icon gives (0, 0).
     * propertyData must already be populated, and iconPlacement and labelStylePosition must be
     * non-null, or the switches throw.
     */
    List<Double> computeLabelOffset(Bitmap icon, double labelSize, MPIconPlacement iconPlacement, MPLabelPosition labelStylePosition)
    {
        double labelOffsetX, labelOffsetY;
        // A fixed gap between the icon edge and the label, in the same density-independent units
        // as the icon size below.
        float labelGap = 10.0f;
        double iconWidth, iconHeight;
        double iconOffsetX, iconOffsetY;

        if (icon != null) {
            // This Paint exists only to read font metrics for the vertical unit (descent minus
            // ascent).
            Paint labelPaint = new Paint();
            labelPaint.setTextSize((float) labelSize);

            // The horizontal unit uses propertyData.labelTextSize rather than the labelSize
            // argument; both callers here pass that same value.
            labelOffsetX = (double) (labelGap + (icon.getWidth() / Resources.getSystem().getDisplayMetrics().density / 2.0f)) / propertyData.labelTextSize;
            labelOffsetY = (double) (labelGap + (icon.getHeight() / Resources.getSystem().getDisplayMetrics().density / 2.0f)) / (labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent);

            // Half the icon size in label units, used to shift the reference point by the icon's
            // own placement.
            iconWidth = (double) (icon.getWidth() / Resources.getSystem().getDisplayMetrics().density / 2.0f) / propertyData.labelTextSize;
            iconHeight = (double) icon.getHeight() / Resources.getSystem().getDisplayMetrics().density / 2.0 / (labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent);

            iconOffsetX = iconWidth;
            iconOffsetY = iconHeight;

            // Placement shifts the point by half the icon along one axis: LEFT and ABOVE are
            // negative, RIGHT and BELOW positive, and any other value gives no shift.
            switch (iconPlacement) {
                case LEFT:
                    iconOffsetX = -iconWidth;
                    iconOffsetY = 0.0;
                    break;

                case RIGHT:
                    iconOffsetX = iconWidth;
                    iconOffsetY = 0.0;
                    break;

                case ABOVE:
                    iconOffsetX = 0.0;
                    iconOffsetY = -iconHeight;
                    break;

                case BELOW:
                    iconOffsetX = 0.0;
                    iconOffsetY = iconHeight;
                    break;
                default:
                    iconOffsetX = 0.0;
                    iconOffsetY = 0.0;
                    break;
            }
        } else {
            return List.of(0.0, 0.0);
        }

        // The label side adds gap plus half the icon on its axis to the icon shift. Example: a
        // RIGHT label with a LEFT icon, labelOffsetX 2.0 and iconWidth 1.09, gives x ≈ 0.91.
        switch(labelStylePosition) {
            case LEFT:
                return List.of(-labelOffsetX + iconOffsetX, iconOffsetY);

            case RIGHT:
                return List.of(labelOffsetX + iconOffsetX, iconOffsetY);

            case TOP:
                return List.of(iconOffsetX, -labelOffsetY + iconOffsetY);

            case BOTTOM:
                return List.of(iconOffsetX, labelOffsetY + iconOffsetY);

            default:
                return List.of(0.0, 0.0);
        }
    }

    /**
     * Returns the side of the label that touches the point, so a label on the LEFT is anchored by
     * its right edge; any other value centers it.
     */
    private String toLabelAnchor(MPLabelPosition position) {
        switch(position) {
            case LEFT:
                return "right";

            case RIGHT:
                return "left";

            case TOP:
                return "bottom";

            case BOTTOM:
                return "top";

            default:
                return "center";
        }
    }

    /**
     * The same inversion for icon placement; a null placement or any other value gives "center".
     */
    private String toIconAnchor(MPDisplayRule displayRule) {
        if (displayRule.getIconPlacement() != null) {
            switch(displayRule.getIconPlacement()) {
                case RIGHT:
                    return "left";

                case LEFT:
                    return "right";

                case ABOVE:
                    return "bottom";

                case BELOW:
                    return "top";

                default:
                    return "center";
            }
        } else {
            return "center";
        }
    }
}
