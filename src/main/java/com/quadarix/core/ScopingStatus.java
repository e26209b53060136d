package com.quadarix.core;

/**
 * The outcome of a SyncTask.
 */
enum ScopingStatus
{
    /**
     * The task did all its work.
     */
    FINISHED,
    /**
     * A request failed, or the services do not know the solution.
     */
    FAILED,
    /**
     * Nothing was done: a sync of the same dataset was running. The dataset then reports a
     * pending sync (MPDataSetCache.hasPendingSync()).
     */
    DEFERRED
}
