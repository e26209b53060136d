/*
 * Pairs a dataset's requested scope with an MPDataSetCacheItem that records what the last finished
 * sync stored. needsSync and getPending compare the two scopes, while createScopingTask and
 * hasPendingSync let one scoping task run per dataset and remember a request that arrives
 * meanwhile. The transient fields are runtime state and are not persisted.
 */
package com.quadarix.core;

import java.util.List;

/**
 * A solution's dataset kept on the device for offline use, with the scope it caches. The dataset
 * ID is the solution ID. The manager persists it with Gson.
 */
public class MPDataSetCache
{
    private final String dataSetId;
    /**
     * The venues to cache; null for all.
     */
    private final List<String> venues;
    private final MPDataSetCacheScope scope;
    private final MPDataSetCacheItem cacheItem;

    /**
     * The last task created without deferral; a deferred task is never stored here.
     */
    private transient ScopingTask scopingTask;
    private transient boolean pendingSync;

    MPDataSetCache(String dataSetId, List<String> venues, MPDataSetCacheScope scope)
    {
        this.dataSetId = dataSetId;
        this.venues = venues;
        this.scope = scope;
        // The item starts with no scope, so needsSync is true until the first sync sets one.
        this.cacheItem = new MPDataSetCacheItem(dataSetId);
    }

    public String getDataSetId()
    {
        return dataSetId;
    }

    /**
     * @return the solution ID, which is the dataset ID
     */
    public String getSolutionId()
    {
        return dataSetId;
    }

    public MPDataSetCacheScope getScope()
    {
        return scope;
    }

    public MPDataSetCacheItem getCacheItem()
    {
        return cacheItem;
    }

    /**
     * @return the size in bytes of what a sync of the dataset fetches, as found by the last scoping
     */
    public long getSyncSize()
    {
        return cacheItem.getSyncSize();
    }

    List<String> getVenues()
    {
        return venues;
    }

    /**
     * While an earlier scoping task of this dataset runs, the new task does nothing (it ends with
     * DEFERRED) and the dataset records a pending sync.
     */
    synchronized ScopingTask createScopingTask()
    {
        // Synchronized, so the check and the replacement happen together when tasks are created
        // from several threads.
        if (scopingTask != null && scopingTask.isRunning())
        {
            pendingSync = true;
            return new ScopingTask(this, true);
        }
        scopingTask = new ScopingTask(this, false);
        return scopingTask;
    }

    /**
     * @return true if a sync was deferred and no scoping task runs any more; the record is then
     * cleared
     */
    synchronized boolean hasPendingSync()
    {
        // While the task still runs the flag stays set, so a deferred sync is reported only after
        // the task has ended.
        if (scopingTask != null && scopingTask.isRunning())
        {
            return false;
        }
        boolean pending = pendingSync;
        pendingSync = false;
        return pending;
    }

    /**
     * @return true while the scope differs from the one of the last finished sync
     */
    boolean needsSync()
    {
        // Compares enum identity; a null synced scope differs from every scope, so a dataset that
        // never synced always needs a sync.
        return cacheItem.getScope() != scope;
    }

    /**
     * @return the stored documents that the last synced scope has and the current scope does not
     */
    List<String> getPending()
    {
        // For example, with FULL synced and BASIC requested, the result holds the documents that
        // only the synced scope has.
        List<String> pending = ScopingTask.getDocuments(cacheItem.getScope());
        pending.removeAll(ScopingTask.getDocuments(scope));
        return pending;
    }
}
