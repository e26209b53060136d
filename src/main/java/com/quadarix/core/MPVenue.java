/*
 * Models a venue read from service data as an MPEntity that is not a point. Its bounds and
 * position come from its multipolygon area. getBounds merges the bounds of each polygon, using
 * MPPolygonGeometry for each one. getPosition uses the anchor and falls back to the centre of
 * those bounds. The localized texts in VenueInfo take precedence over the raw name.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.core.models.MPMapStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A venue: an area holding buildings. Parsed from the services' venues.
 */
public class MPVenue implements MPEntity {
    String id;
    String administrativeId;
    String name;
    VenueInfo venueInfo;
    MPPoint anchor;
    AreaGeometry geometry;
    /**
     * The URL template of the venue's map tiles, with {style}, {floor}, {z}, {x} and {y}.
     */
    String tilesUrl;
    MPMapStyle[] styles;
    /**
     * Group id in the search index, set by LocationCache.rebuildIndex.
     */
    transient int groupIndex;

    public String getVenueId() {
        return id;
    }

    public String getAdministrativeId() {
        return administrativeId;
    }

    public String getName() {
        // The localized name wins; a null VenueInfo or a null localized name falls back to the raw
        // name field, which may itself be null.
        return venueInfo != null && venueInfo.name != null ? venueInfo.name : name;
    }

    public VenueInfo getVenueInfo() {
        // Never returns null: a missing VenueInfo gives a new empty one with all fields null,
        // built again on every such call.
        return venueInfo != null ? venueInfo : new VenueInfo();
    }

    public String getTilesUrl() {
        return tilesUrl;
    }

    /**
     * The styles of the venue's map tiles; the first is the default.
     */
    public List<MPMapStyle> getMapStyles() {
        // Arrays.asList wraps the array, so the list is fixed-size and writes go through to
        // styles; with no array the result is an empty, modifiable list.
        return styles != null ? Arrays.asList(styles) : new ArrayList<>();
    }

    /**
     * The venue's area as a multipolygon, or null.
     */
    public AreaGeometry getAreaGeometry() {
        return geometry;
    }

    @Override
    public boolean isPoint() {
        return false;
    }

    /**
     * The anchor, else the centre of the bounds; no floor.
     */
    @Override
    public MPPoint getPosition() {
        return MPPoint.anchorOrCentre(anchor, getBounds());
    }

    /**
     * The bounds of all the area's polygons, or null without an area.
     */
    @Override
    public MPLatLngBounds getBounds() {
        // Any missing level of the area gives null, which getPosition and getVenuesInBounds both
        // treat as having no area.
        if (geometry == null || geometry.coordinates == null || geometry.coordinates.length == 0) {
            return null;
        }
        // The minimums start at the highest value and the maximums at the lowest, so the first
        // polygon replaces them; -Double.MAX_VALUE is used because Double.MIN_VALUE is the
        // smallest positive double.
        double minLat = Double.MAX_VALUE, minLng = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (final double[][][] polygon : geometry.coordinates) {
            // Merges each polygon's own bounds; e.g. polygons spanning lat 1..2 and 4..5 give lat
            // 1..5.
            final MPLatLngBounds b = new MPPolygonGeometry(polygon).getLatLngBounds();
            minLat = Math.min(minLat, b.getSouthWest().getLat());
            minLng = Math.min(minLng, b.getSouthWest().getLng());
            maxLat = Math.max(maxLat, b.getNorthEast().getLat());
            maxLng = Math.max(maxLng, b.getNorthEast().getLng());
        }
        return new MPLatLngBounds(new MPLatLng(minLat, minLng), new MPLatLng(maxLat, maxLng));
    }

    /**
     * The venue's texts in the current language.
     */
    public static class VenueInfo {
        String name;
        String[] aliases;

        public String[] getAliases() {
            return aliases;
        }
    }

    /**
     * A GeoJSON MultiPolygon: polygons of rings of [lng, lat] pairs.
     */
    public static class AreaGeometry {
        /**
         * Indexed as [polygon][ring][point][0 = lng, 1 = lat].
         */
        double[][][][] coordinates;

        public double[][][][] getCoordinates() {
            return coordinates;
        }
    }
}
