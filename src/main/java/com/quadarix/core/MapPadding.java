/*
 * Immutable viewport padding. The constructor takes the sides as top, left, bottom, right, while
 * the getters name them start and end.
 */
package com.quadarix.core;

/**
 * Padding of the map viewport in pixels. Left is the start side and right the end side.
 */
final class MapPadding
{
    private final int top;
    private final int left;
    private final int bottom;
    private final int right;

    MapPadding(int top, int left, int bottom, int right)
    {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    int getTop() {
        return top;
    }

    int getBottom() {
        return bottom;
    }

    /**
     * Returns the left value under the start name; no right-to-left swap is made here.
     */
    int getStart() {
        return left;
    }

    int getEnd() {
        return right;
    }
}
