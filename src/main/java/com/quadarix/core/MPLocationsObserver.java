/*
 * Callbacks that a location source fires; MPQuadaRixLocationSource sends each observer a load's
 * deletions before that load's updates.
 */
package com.quadarix.core;

import java.util.List;

/**
 * Hears of the locations a source updates or deletes, and of its status.
 */
public interface MPLocationsObserver {
    void onLocationsUpdated(List<MPLocation> locations, MPLocationSource source);

    void onLocationsDeleted(List<MPLocation> locations, MPLocationSource source);

    void onStatusChanged(MPLocationSourceStatus status, MPLocationSource source);
}
