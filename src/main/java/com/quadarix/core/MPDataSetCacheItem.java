/*
 * Mutable sync record of one dataset, owned by its MPDataSetCache. Package code writes the synced
 * scope, status, last sync and sync size through the setters, while the document map from scoping
 * is transient and so is not persisted with the rest.
 */
package com.quadarix.core;

import java.util.Map;

/**
 * The synchronisable content of an offline dataset: its sync state and the size a sync fetches.
 */
public class MPDataSetCacheItem
{
    private final String dataSetId;
    /**
     * The scope of the last finished sync; null before the first.
     */
    private MPDataSetCacheScope scope;
    private int status;
    private long lastSync;
    /**
     * Also reported through MPDataSetCache.getSyncSize.
     */
    private long syncSize;
    /**
     * Document name to URL, found by the last ScopingTask.
     */
    private transient Map<String, String> documents;

    MPDataSetCacheItem(String dataSetId)
    {
        this.dataSetId = dataSetId;
    }

    /**
     * @return the size in bytes of the documents a sync fetches, as found by the last scoping
     */
    public long getSyncSize()
    {
        return syncSize;
    }

    String getDataSetId()
    {
        return dataSetId;
    }

    MPDataSetCacheScope getScope()
    {
        return scope;
    }

    void setScope(MPDataSetCacheScope scope)
    {
        this.scope = scope;
    }

    void setStatus(int status)
    {
        this.status = status;
    }

    void setLastSync(long lastSync)
    {
        this.lastSync = lastSync;
    }

    void setSyncSize(long syncSize)
    {
        this.syncSize = syncSize;
    }

    Map<String, String> getDocuments()
    {
        return documents;
    }

    void setDocuments(Map<String, String> documents)
    {
        this.documents = documents;
    }
}
