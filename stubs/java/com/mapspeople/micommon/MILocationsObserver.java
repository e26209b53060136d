/*
 * Stand-in for the native search library com.mapspeople.micommon (not available here): a small
 * Java replacement that indexes the locations its sources give and answers queries.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;

/**
 * Hears of the locations a source updates or deletes.
 */
public interface MILocationsObserver {
    void onLocationsUpdated(ArrayList<MILocation> locations, MILocationSource source);

    void onLocationsDeleted(ArrayList<Integer> locationIds, MILocationSource source);
}
