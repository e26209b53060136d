/*
 * Maps a badge position string onto one of four MPBadgePosition values, with BOTTOM_RIGHT as the
 * fallback for null, unknown or bottom-right input.
 */
package com.quadarix.core;

import java.util.Locale;

/**
 * Turns a display rule's badge position ("topLeft", "topRight", "bottomLeft", "bottomRight";
 * case and underscores are ignored) into an {@link MPBadgePosition}.
 */
final class BadgePositionMapper
{
    private BadgePositionMapper() {}

    /**
     * An unknown or missing position gives BOTTOM_RIGHT.
     */
    static MPBadgePosition toPosition(String position)
    {
        if (position == null) {
            return MPBadgePosition.BOTTOM_RIGHT;
        }
        // Removing underscores and lowercasing make "TOP_LEFT", "top_left" and "TopLeft" all read
        // "topleft". Locale.ROOT keeps the lowercasing the same on every device locale, so
        // "TOPLEFT" still matches in, for example, a Turkish locale. "bottomright" has no case of
        // its own and reaches the default.
        switch (position.replace("_", "").toLowerCase(Locale.ROOT)) {
            case "topleft":
                return MPBadgePosition.TOP_LEFT;
            case "topright":
                return MPBadgePosition.TOP_RIGHT;
            case "bottomleft":
                return MPBadgePosition.BOTTOM_LEFT;
            default:
                return MPBadgePosition.BOTTOM_RIGHT;
        }
    }
}
