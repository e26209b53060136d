package com.quadarix.core;

/**
 * Adapter an app hands to the map config to supply its own cluster icons.
 */
public interface MPClusterIconAdapter
{
}
