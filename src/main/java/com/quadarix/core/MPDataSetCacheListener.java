package com.quadarix.core;

/**
 * Hears datasets being added to or removed from the MPDataSetCacheManager.
 */
public interface MPDataSetCacheListener
{
    /**
     * @param cache  The dataset
     * @param status 0 when added, 1 when removed
     */
    void onDataSetStatusChanged(MPDataSetCache cache, int status);
}
