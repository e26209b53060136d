/*
 * Contract for a location provider: it lists its locations, reports changes and status to
 * registered observers, and can drop its cache or stop.
 */
package com.quadarix.core;

import java.util.List;

/**
 * A source of locations. Apps can give their own; the SDK's is MPQuadaRixLocationSource.
 */
public interface MPLocationSource {
    List<MPLocation> getLocations();

    void addLocationsObserver(MPLocationsObserver observer);

    /**
     * A null or unknown observer is ignored.
     */
    void removeLocationsObserver(MPLocationsObserver observer);

    MPLocationSourceStatus getStatus();

    int getSourceId();

    void clearCache();

    void terminate();
}
