/*
 * Static colour and bearing arithmetic. adjust parses a hex colour into red, green and blue,
 * converts it to hue, saturation and lightness, scales the lightness by a factor clamped to [-1,
 * 1], and converts it back to hex, keeping any alpha byte. addBearing wraps a summed bearing into
 * [0, 360). Locations elsewhere are numbered through the shared lastLocationIndex counter, which
 * relies on this class's lock.
 */
package com.quadarix.core;

import java.util.Locale;

/**
 * Colour and bearing arithmetic for the view models. Its class also serves as the lock of
 * {@link #lastLocationIndex}, the counter that numbers locations in the location cache.
 */
final class ColorAdjuster
{
    /**
     * The last numeric id given to a location; read and written under the ColorAdjuster class lock.
     */
    static int lastLocationIndex;

    private ColorAdjuster() {}

    /**
     * Changes the lightness of a "#rrggbb" or "#aarrggbb" colour. A factor above 0 moves it that
     * part of the way to white, below 0 that part of the way to black; 0 returns the colour as
     * given. Example: factor 0.5 on "#000000" gives "#808080". The result is "#rrggbb", or
     * "#aarrggbb" when the input had alpha.
     */
    static String adjust(float factor, String color)
    {
        if (factor == 0.0f || color == null) {
            return color;
        }
        String hex = color.startsWith("#") ? color.substring(1) : color;
        // A long is used because an eight-digit value such as "ff000000" does not fit in a signed
        // int. Text that is not hex throws NumberFormatException.
        long value = Long.parseLong(hex, 16);
        // Any length other than 8 is read as rrggbb, and alpha is then only formatted back when
        // hasAlpha is true.
        boolean hasAlpha = hex.length() == 8;
        int alpha = hasAlpha ? (int) ((value >> 24) & 0xff) : 0xff;
        float r = ((value >> 16) & 0xff) / 255f, g = ((value >> 8) & 0xff) / 255f, b = (value & 0xff) / 255f;

        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        // Standard conversion to hue, saturation and lightness. For "#ff0000": max 1 and min 0
        // give lightness 0.5, saturation 1 from d/(max+min), and hue 0 because red is the largest
        // channel.
        float lightness = (max + min) / 2f;
        float hue = 0f, saturation = 0f;
        if (max != min) {
            float d = max - min;
            saturation = lightness > 0.5f ? d / (2f - max - min) : d / (max + min);
            if (max == r) {
                hue = (g - b) / d + (g < b ? 6f : 0f);
            } else if (max == g) {
                hue = (b - r) / d + 2f;
            } else {
                hue = (r - g) / d + 4f;
            }
            hue /= 6f;
        }

        // Factors outside [-1, 1] are clamped. From a lightness of 0.5, factor 0.5 gives 0.75 and
        // factor -0.5 gives 0.25.
        float f = Math.max(-1f, Math.min(1f, factor));
        lightness = f > 0f ? lightness + (1f - lightness) * f : lightness * (1f + f);

        // p and q are the lower and upper channel levels for this lightness and saturation. Red
        // and blue read the hue shifted by +1/3 and -1/3. Example: "#ff0000" with factor 0.5 gives
        // lightness 0.75, q 1 and p 0.5. Red takes q, giving 255. Green is at t 0, giving p, which
        // is 127.5 and rounds to 128. Blue wraps to t 2/3 and also takes p. The result is
        // "#ff8080".
        float q = lightness < 0.5f ? lightness * (1f + saturation) : lightness + saturation - lightness * saturation;
        float p = 2f * lightness - q;
        int red = Math.round(hueToChannel(p, q, hue + 1f / 3f) * 255f);
        int green = Math.round(hueToChannel(p, q, hue) * 255f);
        int blue = Math.round(hueToChannel(p, q, hue - 1f / 3f) * 255f);

        if (hasAlpha) {
            return String.format(Locale.ROOT, "#%02x%02x%02x%02x", alpha, red, green, blue);
        }
        return String.format(Locale.ROOT, "#%02x%02x%02x", red, green, blue);
    }

    private static float hueToChannel(float p, float q, float t)
    {
        // Wraps t back into [0, 1] after the ±1/3 shifts, so -1/3 becomes 2/3.
        if (t < 0f) t += 1f;
        if (t > 1f) t -= 1f;
        if (t < 1f / 6f) return p + (q - p) * 6f * t;
        if (t < 1f / 2f) return q;
        if (t < 2f / 3f) return p + (q - p) * (2f / 3f - t) * 6f;
        return p;
    }

    /**
     * Adds the map's bearing to the rule's and returns the sum in [0, 360).
     */
    static float addBearing(float ruleBearing, float mapBearing)
    {
        // Java's % keeps the sign of the dividend, so negative sums need the +360 step. For
        // example, 350 + 20 gives 10, and -30 + 0 gives -30, which becomes 330.
        float sum = (ruleBearing + mapBearing) % 360f;
        return sum < 0f ? sum + 360f : sum;
    }
}
