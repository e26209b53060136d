/*
 * MPDisplayRule uses CENTER when no rule in the chain sets a placement.
 */
package com.quadarix.core;

/**
 * Where a location's icon sits relative to its anchor point. CENTER puts it on the point.
 */
public enum MPIconPlacement
{
    CENTER,
    LEFT,
    RIGHT,
    ABOVE,
    BELOW
}
