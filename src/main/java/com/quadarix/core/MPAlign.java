/*
 * Nine positions: the eight around the icon's centre, listed clockwise from the top, then the
 * centre itself.
 */
package com.quadarix.core;

/**
 * Where a {@link MapLayer} sits around the centre of an {@link MPIcon}.
 */
public enum MPAlign
{
    CENTER_TOP,
    RIGHT_TOP,
    CENTER_RIGHT,
    RIGHT_BOTTOM,
    CENTER_BOTTOM,
    LEFT_BOTTOM,
    CENTER_LEFT,
    LEFT_TOP,
    CENTER
}
