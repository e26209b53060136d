/*
 * The life cycle states that a location source reports to its observers while it loads.
 */
package com.quadarix.core;

/**
 * The state of a location source.
 */
public enum MPLocationSourceStatus {
    NOT_INITIALIZED,
    INITIALISING,
    AVAILABLE,
    UNAVAILABLE
}
