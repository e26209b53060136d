/*
 * Static path helper; it reuses the caller's StringBuilder instead of allocating a new one on each
 * call.
 */
package com.quadarix.core;

/**
 * Helpers for image keys and paths.
 */
final class PathUtils
{
    private PathUtils() {}

    /**
     * Puts "@" and the suffix before the extension of the last path segment, or at the end when
     * it has none: "a/floor.png" with "0.25" gives "a/floor@0.25.png". The builder is cleared
     * first and may be reused.
     */
    static String appendSuffix(StringBuilder builder, String base, String suffix)
    {
        builder.setLength(0);
        int dot = base.lastIndexOf('.');
        if (dot > base.lastIndexOf('/')) {
            builder.append(base, 0, dot).append('@').append(suffix).append(base, dot, base.length());
        } else {
            builder.append(base).append('@').append(suffix);
        }
        return builder.toString();
    }
}
