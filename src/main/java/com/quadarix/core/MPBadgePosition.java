/*
 * Four values, one for each corner of the icon.
 */
package com.quadarix.core;

/**
 * The corner of a location's icon that its badge is drawn on.
 */
public enum MPBadgePosition
{
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
