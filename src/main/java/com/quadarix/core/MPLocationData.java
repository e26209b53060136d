/*
 * Holds a location's explicit anchor and the name of its first category, in fields inherited from
 * ViewStyle.
 */
package com.quadarix.core;

/**
 * What a location hands to its view model: its explicit anchor (or null) and the name of its
 * first category.
 */
public class MPLocationData extends ViewStyle {
    MPLocationData(MPPoint anchor, String categoryName) {
        this.anchor = anchor;
        this.categoryName = categoryName;
    }
}
