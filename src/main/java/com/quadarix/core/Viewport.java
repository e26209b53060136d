/*
 * Returns a constant 0 on every call and keeps no state.
 */
package com.quadarix.core;

/**
 * The viewport values the renderer hands to the view models. MapRenderTask passes the scale where
 * MPLocationViewModel takes the map bearing, so it stays 0: labels keep their rule's bearing.
 */
final class Viewport
{
    float getScale() {
        return 0;
    }
}
