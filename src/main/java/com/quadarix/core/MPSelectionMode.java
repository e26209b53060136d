/*
 * AUTOMATIC follows the camera; MANUAL changes buildings and floors only through calls.
 */
package com.quadarix.core;

/**
 * How buildings and floors are selected: by the map as the camera moves, or only by calls.
 */
public enum MPSelectionMode
{
    AUTOMATIC,
    MANUAL
}
