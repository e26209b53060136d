/*
 * Process-wide eager singleton holding one OnWillUpdateLocationsOnMap listener; setting it
 * replaces the previous one, and setting null clears it.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Holds the listener told before changed locations are put on the map. Shared by all MapControls:
 * the last listener set wins.
 */
final class LocationCache2
{
    private static final LocationCache2 instance = new LocationCache2();

    /**
     * Volatile, so a listener set on one thread is seen by readers on other threads without
     * locking.
     */
    @Nullable private volatile OnWillUpdateLocationsOnMap onWillUpdateLocationsOnMap;

    private LocationCache2() {}

    static LocationCache2 getInstance() {
        return instance;
    }

    void setOnWillUpdateLocationsOnMap(@Nullable OnWillUpdateLocationsOnMap listener) {
        this.onWillUpdateLocationsOnMap = listener;
    }

    @Nullable
    OnWillUpdateLocationsOnMap getOnWillUpdateLocationsOnMap() {
        return onWillUpdateLocationsOnMap;
    }
}
