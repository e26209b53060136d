/*
 * Wraps the MIFilter that a search runs on, filled in by Builder.build from category keys, POI
 * type names, a floor index and a cap. build turns each key or name into an index through the
 * location cache that QuadaRix holds, and copies the floor and take across unchanged. Lists left
 * unset stay unset on the native filter.
 */
package com.quadarix.core;

import com.mapspeople.micommon.MIFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrows a location search by category, POI type and floor, and caps the count. An empty
 * filter narrows nothing.
 */
public class MPFilter {
    /**
     * Package code reads this field directly; a filter made with the public constructor leaves it
     * exactly as MIFilter constructs it.
     */
    final MIFilter nativeFilter = new MIFilter();

    public MPFilter() {}

    /**
     * Category keys and POI type names are turned into the search index's ids when the filter is
     * built, so build it after the content is synchronized. A name the index does not know
     * matches no location.
     */
    public static class Builder {
        private List<String> categories;
        private List<String> types;
        private Integer floorIndex;
        /**
         * This field is a primitive, so an unset take is 0, which means no cap.
         */
        private int take;

        /**
         * Keeps locations in any of these categories (category keys).
         */
        public Builder setCategories(List<String> categories) {
            this.categories = categories;
            return this;
        }

        /**
         * Keeps locations of any of these POI types.
         */
        public Builder setTypes(List<String> types) {
            this.types = types;
            return this;
        }

        public Builder setFloorIndex(Integer floorIndex) {
            this.floorIndex = floorIndex;
            return this;
        }

        /**
         * At most this many locations; 0 for no cap.
         */
        public Builder setTake(int take) {
            this.take = take;
            return this;
        }

        public MPFilter build() {
            final MPFilter filter = new MPFilter();
            final LocationCache cache = QuadaRix.getInstance().getLocationService();
            if (categories != null) {
                final ArrayList<Integer> groupIds = new ArrayList<>(categories.size());
                for (final String category : categories) {
                    // Order and duplicates are kept, with one entry per key; when there is no
                    // cache, every key becomes -1.
                    groupIds.add(cache != null ? cache.getGroupIndex(category) : -1);
                }
                filter.nativeFilter.groupIds = groupIds;
            }
            if (types != null) {
                final ArrayList<Integer> typeIndexes = new ArrayList<>(types.size());
                for (final String type : types) {
                    typeIndexes.add(cache != null ? cache.getPoiTypeIndex(type) : -1);
                }
                filter.nativeFilter.typeIndexes = typeIndexes;
            }
            // A null floorIndex passes through as null.
            filter.nativeFilter.floorIndex = floorIndex;
            filter.nativeFilter.take = take;
            return filter;
        }
    }
}
