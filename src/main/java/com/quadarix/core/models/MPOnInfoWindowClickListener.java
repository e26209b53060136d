/*
 * Gets the marker whose info window was clicked or closed.
 */
package com.quadarix.core.models;

/**
 * Hears clicks on (or the closing of) a marker's info window.
 */
public interface MPOnInfoWindowClickListener
{
    void onInfoWindowClick(MPIMarker marker);
}
