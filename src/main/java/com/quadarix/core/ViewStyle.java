package com.quadarix.core;

/**
 * The per-location style data a view model starts from: an anchor that overrides the location's
 * own point, and the category name that label templates fill in.
 */
public class ViewStyle
{
    /**
     * When set, the marker is placed here instead of at the location's point.
     */
    public MPPoint anchor;

    /**
     * Fills the category name token of a label template.
     */
    public String categoryName;
}
