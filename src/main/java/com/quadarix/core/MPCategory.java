/*
 * Plain holder of a category key and its display name; groupIndex is transient, so it is left out
 * of serialization.
 */
package com.quadarix.core;

/**
 * A location category: its key and its name in the current language.
 */
public class MPCategory {
    String key;
    String value;
    /**
     * Group id in the search index, set by LocationCache.rebuildIndex.
     */
    transient int groupIndex;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
