/*
 * Receives the steps of a sync size query: a start notice, size-ready calls per dataset and per
 * item that carry the object whose getSyncSize is now set, and a single done call.
 */
package com.quadarix.core;

/**
 * Hears the results of MPDataSetCacheManager.getSyncSizesForDataSetCaches().
 */
public interface MPDataSetCacheManagerSizeListener
{
    void onGettingSyncSizesWillStart();

    /**
     * Called once, after every dataset's sizes are reported or its scoping failed.
     */
    void onGettingSyncSizesDone();

    /**
     * The size a sync of the dataset would fetch is ready: MPDataSetCache.getSyncSize().
     */
    void onDataSetCacheSizeReady(MPDataSetCache cache);

    /**
     * The size a sync of the item would fetch is ready: MPDataSetCacheItem.getSyncSize().
     */
    void onDataSetCacheItemSizeReady(MPDataSetCacheItem item);
}
