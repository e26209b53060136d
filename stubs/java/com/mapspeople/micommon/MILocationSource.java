/*
 * Stand-in for the native search library com.mapspeople.micommon (not available here): a small
 * Java replacement that indexes the locations its sources give and answers queries.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;

/**
 * A source of locations for the search index.
 */
public interface MILocationSource {
    ArrayList<MILocation> getLocations();

    void addLocationsObserver(MILocationsObserver observer);

    void removeLocationsObserver(MILocationsObserver observer);

    MILocationSourceStatus status();

    int sourceId();
}
