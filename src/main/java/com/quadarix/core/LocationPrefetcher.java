/*
 * Queues icon loading on a background thread once per location id for the life of the process,
 * tracking the ids already claimed in a shared concurrent set.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the icons of locations about to be shown in the background, so that building their view
 * models does not wait for them. Each location is prefetched once.
 */
final class LocationPrefetcher
{
    private static final LocationPrefetcher INSTANCE = new LocationPrefetcher();

    private final Set<String> prefetched = ConcurrentHashMap.newKeySet();

    private LocationPrefetcher() {}

    static LocationPrefetcher getInstance()
    {
        return INSTANCE;
    }

    void prefetch(List<MPLocation> locations)
    {
        List<MPLocation> pending = new ArrayList<>();
        for (MPLocation location : locations) {
            // add is atomic and returns false for an id already present, so repeats within one
            // list or across concurrent calls are queued once.
            if (prefetched.add(location.getLocationId())) {
                pending.add(location);
            }
        }
        if (!pending.isEmpty()) {
            MainThreadExecutor.runInBackground(() -> {
                for (MPLocation location : pending) {
                    // Only the call matters; its return value is dropped. The id was claimed
                    // before this runs, so the location is never queued again, whatever the load
                    // does.
                    location.getIconResult();
                }
            });
        }
    }
}
