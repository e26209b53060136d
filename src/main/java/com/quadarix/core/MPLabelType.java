/*
 * Two label drawing modes: upright on the screen, or lying flat and turning with the map.
 */
package com.quadarix.core;

/**
 * How a label is drawn: FLOATING labels stay upright on screen, FLAT labels lie on the map and
 * turn with it.
 */
public enum MPLabelType
{
    FLOATING,
    FLAT
}
