/*
 * Only ALLOW_OVERLAP is defined, so every value of this type is that one mode.
 */
package com.quadarix.core;

/**
 * How the renderer treats markers that overlap on screen.
 */
public enum MPCollisionHandling
{
    ALLOW_OVERLAP
}
