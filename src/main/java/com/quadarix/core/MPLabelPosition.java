/*
 * Names the four sides of a location's icon where its label can sit.
 */
package com.quadarix.core;

/**
 * Which side of the icon a location's label is placed on.
 */
public enum MPLabelPosition
{
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
