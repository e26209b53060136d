/*
 * A callback with no arguments; it has one method, so a lambda can stand for it.
 */
package com.quadarix.core;

/**
 * Called when a piece of work is done or a watched value has changed.
 */
@FunctionalInterface
public interface MPReadyListener
{
    void onResult();
}
