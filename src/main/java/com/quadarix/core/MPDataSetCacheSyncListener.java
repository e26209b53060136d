package com.quadarix.core;

/**
 * Hears the progress of dataset synchronisation.
 */
public interface MPDataSetCacheSyncListener
{
    /**
     * @param cache  The dataset
     * @param status 1 when the sync starts, 2 when it is finished, 3 when the device is offline
     */
    void onDataSetSyncStatusChanged(MPDataSetCache cache, int status);
}
