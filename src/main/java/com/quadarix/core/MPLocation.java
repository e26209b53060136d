/*
 * Holds one location's parsed data and derives what the map and the search need from it: a point
 * and bounds from its geometry, cached location data, a marker icon and an optional drawn badge. A
 * source keeps each object and calls update with a fresh copy, and update calls reset so the
 * cached location data and the badge are built again. getStateKey folds floor, status and badge
 * into one string, so a caller can tell when the look has changed. toMILocation turns the location
 * into the search index's form, using group and type indexes from a LocationCache.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mapspeople.micommon.MILocation;
import com.mapspeople.micommon.MITextProperty;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A location: a point or an area on a floor of a building, with its name, type, categories and
 * aliases. Parsed from the services' locations. A source keeps one object per location id and
 * updates it in place, so the object can key maps.
 */
public class MPLocation implements MPEntity {
    /**
     * Icon id paired with the placeholder bitmap, so a caller can tell the placeholder apart from
     * a loaded icon.
     */
    static final String DEFAULT_ICON_ID = "quadarix_default_icon";
    /**
     * Decoded once from resources and shared by every location; the synchronized getDefaultIcon
     * guards it.
     */
    private static Bitmap defaultIcon;

    String id;
    String externalId;
    String name;
    String type;
    String venue;
    String building;
    int floorIndex;
    String[] categories;
    String[] aliases;
    /**
     * Starts at 1, the active value that getStatus documents.
     */
    int status = 1;
    MPGeometry geometry;
    /**
     * An explicit anchor; getPoint prefers it over an area's centre but not over a point geometry.
     */
    MPPoint anchor;
    /**
     * The live values by domain type, as the services give them.
     */
    Map<String, Map<String, Object>> live;

    /**
     * Set by the map renderer: hidden locations draw nothing, clustered ones are drawn in a
     * cluster.
     */
    public transient boolean hidden;
    public transient boolean clustered;

    /**
     * The id this location has in the search index (see toMILocation); update keeps it.
     */
    private transient int numericId;
    private transient int sourceId;
    /**
     * Built lazily by getLocationData and dropped by reset.
     */
    private transient MPLocationData locationData;
    /**
     * The badge bitmap and the key of the values that drew it; applyBadge sets both and clearBadge
     * nulls both.
     */
    private transient Bitmap badgeBitmap;
    private transient String badgeKey;

    public String getLocationId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getName() {
        return name;
    }

    /**
     * The key of the location's POI type.
     */
    public String getType() {
        return type;
    }

    /**
     * The administrative id of the location's venue, or null.
     */
    public String getVenue() {
        return venue;
    }

    /**
     * The administrative id of the location's building, or null.
     */
    public String getBuilding() {
        return building;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public List<String> getCategories() {
        // Arrays.asList gives a fixed-size view backed by the field, so set() writes through and
        // add() throws; with no categories the result is a new empty list.
        return categories != null ? Arrays.asList(categories) : new ArrayList<>();
    }

    public List<String> getAliases() {
        return aliases != null ? Arrays.asList(aliases) : new ArrayList<>();
    }

    /**
     * 1 when the location is active.
     */
    public int getStatus() {
        return status;
    }

    /**
     * The live values of the domain type, or null when the location has none of that type.
     */
    public Map<String, Object> getLiveData(String domainType) {
        return live != null ? live.get(domainType) : null;
    }

    public MPGeometry getGeometry() {
        return geometry;
    }

    /**
     * The point of a point location; for an area its anchor, else the centre of its bounds. On
     * the location's floor.
     */
    public MPPoint getPoint() {
        // A point geometry wins over an anchor. Every branch returns a new MPPoint that carries
        // the location's floor index in place of any floor the stored point had.
        if (geometry instanceof MPPoint) {
            return new MPPoint(((MPPoint) geometry).getLat(), ((MPPoint) geometry).getLng(), floorIndex);
        }
        if (anchor != null) {
            return new MPPoint(anchor.getLat(), anchor.getLng(), floorIndex);
        }
        if (geometry instanceof MPPolygonGeometry) {
            final MPLatLng center = ((MPPolygonGeometry) geometry).getLatLngBounds().getCenter();
            return new MPPoint(center.getLat(), center.getLng(), floorIndex);
        }
        // Null when neither branch applies: there is no point geometry, no anchor and no polygon.
        return null;
    }

    @Override
    public boolean isPoint() {
        return geometry instanceof MPPoint;
    }

    @Override
    public MPPoint getPosition() {
        return getPoint();
    }

    @Override
    public MPLatLngBounds getBounds() {
        // A polygon uses the bounds of its outline; anything else collapses to a zero-size box at
        // getPoint, or to null.
        if (geometry instanceof MPPolygonGeometry) {
            return ((MPPolygonGeometry) geometry).getLatLngBounds();
        }
        final MPPoint point = getPoint();
        return point != null ? new MPLatLngBounds(point.getLatLng(), point.getLatLng()) : null;
    }

    /**
     * A location without geometry has nothing to draw.
     */
    public boolean isRenderable() {
        return geometry != null;
    }

    public MPLocationData getLocationData() {
        // Computed once per data version; reset clears it so that a data or language change builds
        // the category name again.
        if (locationData == null) {
            final MPPoint dataAnchor = anchor != null ? new MPPoint(anchor.getLat(), anchor.getLng(), floorIndex) : null;
            String categoryName = null;
            // Only the first category names the data. Its display value comes from the category
            // lookup, and the raw key is used when the lookup returns null.
            if (categories != null && categories.length > 0) {
                final MPCategory category = QuadaRix.getInternal().getCategory(categories[0]);
                categoryName = category != null ? category.getValue() : categories[0];
            }
            locationData = new MPLocationData(dataAnchor, categoryName);
        }
        return locationData;
    }

    /**
     * The marker icon: the icon its display rule names, once loaded; until then, and when the rule
     * names none, the placeholder from res/drawable. The rule's 2D model image and label graphic are
     * loaded alongside.
     */
    public IconResult getIconResult() {
        final DisplayRuleSet rules = QuadaRix.getInstance().getDisplayRuleSet();
        final MPDisplayRule rule = rules != null ? rules.getLocationDisplayRule(this) : null;
        final String url = rule != null ? rule.getIcon() : null;
        // The 2D model image and the label graphic are requested only for the side effect of
        // loading them; their results are not used here.
        if (rule != null && !rule.getModel2DKey().isEmpty()) {
            BitmapIds.getInstance().load(rule.getModel2DKey());
        }
        if (rule != null && rule.getLabelGraphicKey() != null) {
            BitmapIds.getInstance().load(rule.getLabelGraphicKey());
        }
        if (url != null) {
            final IconResult named = BitmapIds.getInstance().load(url);
            // A load result with a null bitmap falls through to the placeholder.
            if (named.getIcon() != null) {
                return named;
            }
        }
        return new IconResult(getDefaultIcon(), DEFAULT_ICON_ID);
    }

    private static synchronized Bitmap getDefaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = BitmapFactory.decodeResource(QuadaRix.getInternal().getContext().getResources(), R.drawable.quadarix_default_icon);
        }
        return defaultIcon;
    }

    /**
     * Draws the badge: a circle of the given radius times scale, filled and stroked with the
     * given colours (a null colour draws nothing of that part). Redrawn only when a value
     * changed.
     */
    public void applyBadge(MPBadgePosition position, String fillColor, String strokeColor, Integer radius, Double scale, Integer strokeWidth) {
        // The key joins all six values, with nulls written as "null", so a change to any of them
        // redraws, e.g. TOP|#FF0000|null|6|1.0|2.
        final String key = position + "|" + fillColor + "|" + strokeColor + "|" + radius + "|" + scale + "|" + strokeWidth;
        if (badgeBitmap != null && key.equals(badgeKey)) {
            return;
        }
        // Null radius means 6 and null scale means 1.0; e.g. radius 6, scale 1.5 and stroke 2 give
        // r = 9 and a bitmap side of ceil(18 + 2) = 20.
        final float r = (float) ((radius != null ? radius : 6) * (scale != null ? scale : 1.0));
        final float stroke = strokeWidth != null ? strokeWidth : 0;
        // The side fits the diameter plus one stroke width, because a stroke reaches half its
        // width past the circle's edge; it is at least 1 because createBitmap rejects a zero size.
        final int size = Math.max(1, (int) Math.ceil(2 * r + stroke));
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (fillColor != null) {
            paint.setColor(Color.parseColor(fillColor));
            canvas.drawCircle(size / 2f, size / 2f, r, paint);
        }
        // Drawn after the fill so the outline sits on top; a null colour or a zero width skips it.
        if (strokeColor != null && stroke > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.parseColor(strokeColor));
            canvas.drawCircle(size / 2f, size / 2f, r, paint);
        }
        badgeBitmap = bitmap;
        badgeKey = key;
    }

    public void clearBadge() {
        badgeBitmap = null;
        badgeKey = null;
    }

    public Bitmap getBadgeBitmap() {
        return badgeBitmap;
    }

    /**
     * Names how the location looks now: changes when its floor, status or badge change.
     */
    public String getStateKey() {
        // Example: id A on floor 2 with status 1 and no badge gives "A:2:1:"; the trailing badge
        // key makes any change to the badge a new key.
        return id + ":" + floorIndex + ":" + status + ":" + (badgeKey != null ? badgeKey : "");
    }

    public String getSelectedStateKey() {
        return getStateKey() + ":selected";
    }

    /**
     * Drops what was derived from the location's data (location data, badge), so it is built
     * again from the current data and language.
     */
    void reset() {
        locationData = null;
        clearBadge();
    }

    /**
     * Takes the data of a newer copy of this location; the numeric and source ids stay.
     */
    void update(MPLocation other) {
        // Copies every parsed field but not numericId, sourceId, hidden or clustered, so the
        // object keeps its identity in maps and in the search index.
        externalId = other.externalId;
        name = other.name;
        type = other.type;
        venue = other.venue;
        building = other.building;
        floorIndex = other.floorIndex;
        categories = other.categories;
        aliases = other.aliases;
        status = other.status;
        geometry = other.geometry;
        anchor = other.anchor;
        live = other.live;
        reset();
    }

    int getNumericId() {
        return numericId;
    }

    void setNumericId(int id) {
        numericId = id;
    }

    int getSourceId() {
        return sourceId;
    }

    void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * The location as the search index sees it: names in the current language, aliases, the
     * group ids of its categories, venue and building, its POI type index and floor.
     */
    MILocation toMILocation(LocationCache owner) {
        final ArrayList<MITextProperty> texts = new ArrayList<>(1);
        // Only the name is indexed as text, tagged with the current language.
        texts.add(new MITextProperty(QuadaRix.getLanguage(), "name", name));
        final ArrayList<Integer> groupIds = new ArrayList<>();
        for (final String category : getCategories()) {
            // Categories, venue and building all become group ids through the owner's indexes.
            addGroup(groupIds, owner.getGroupIndex(category));
        }
        addGroup(groupIds, owner.getGroupIndex(venue));
        addGroup(groupIds, owner.getGroupIndex(building));
        // The aliases are copied into a new list, since getAliases may return a fixed-size view of
        // the array.
        return new MILocation(numericId, texts, new ArrayList<>(getAliases()), groupIds, owner.getPoiTypeIndex(type), floorIndex);
    }

    private static void addGroup(List<Integer> groupIds, int groupId) {
        // Negative indexes are dropped and repeats are skipped; e.g. a category and a venue that
        // both map to group 4 add it once.
        if (groupId >= 0 && !groupIds.contains(groupId)) {
            groupIds.add(groupId);
        }
    }
}
