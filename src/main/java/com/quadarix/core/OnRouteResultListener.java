package com.quadarix.core;

/**
 * Listener for route results, carried by MPDirectionsConfig.
 */
public interface OnRouteResultListener {
}
