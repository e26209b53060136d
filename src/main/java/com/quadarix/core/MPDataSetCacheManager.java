package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.quadarix.log.enums.Event;
import com.quadarix.log.enums.LogDomain;
import com.quadarix.log.model.LogEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton that handles the management and synchronization of "offline" MPDataSetCache objects.
 */
public final class MPDataSetCacheManager
{
    /**
     * Created lazily by the first getInstance() call after initialize(), then reused.
     */
    private static MPDataSetCacheManager instance;
    /**
     * Static and keyed by dataset ID. It is filled from the "datasets" file when the instance is
     * built, and later entries with the same ID replace earlier ones.
     */
    private static final HashMap<String, MPDataSetCache> cachedDataSets = new HashMap<>(); // Map of MPDataSetCache objects by DataSetId.
    private static boolean initialized = false;
    private final List<MPDataSetCacheSyncListener> syncListeners = new ArrayList<>();
    private final List<MPDataSetCacheListener> listeners = new ArrayList<>();

    /**
     * Singleton class, hidden constructor
     */
    private MPDataSetCacheManager()
    {
        // Config is loaded before the persisted datasets are read back in.
        AppConfig.load();
        loadCachedDataSets();
    }

    private void loadCachedDataSets()
    {
        List<MPDataSetCache> cachedDataSetsList = readDataSetsFromFile();

        // A null result means the file could not be opened, and the map then stays empty.
        if (cachedDataSetsList != null)
        {
            for (MPDataSetCache dataSet : cachedDataSetsList)
            {
                cachedDataSets.put(dataSet.getDataSetId(), dataSet);
            }
        }
    }

    /**
     * @return The singleton instance
     */
    public static MPDataSetCacheManager getInstance()
    {
        // initialize() sets up LogFileStore, which the constructor reads through, so it must come
        // first.
        if (!initialized)
        {
            throw new IllegalStateException("MPDataSetCacheManager must be initialized before calling getInstance()");
        }

        if (instance == null)
        {
            instance = new MPDataSetCacheManager();
        }
        return instance;
    }

    /**
     * Initializes the manager
     * @param context The application context
     */
    public static void initialize(Context context)
    {
        // The store is set up before the flag is raised, so getInstance() can read files.
        LogFileStore.init(context);
        initialized = true;
    }

    /**
     * @return true if the manager is initialized
     */
    public static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Add a MPDataSetCache object to be synchronized. To listen to the synchronization progress, register
     * the manager as a listener with MPDataSetCacheManager.addMPDataSetCacheListener(). A Solution with the same
     * dataset ID will only be added once.
     * @param solutionId The solution ID to add as a cached dataset
     * @param scope Details the items that will be cached for offline use.
     * @return The MPDataSetCache that was added
     */
    public MPDataSetCache addDataSetWithCachingScope (String solutionId, MPDataSetCacheScope scope)
    {
        return addDataSetWithCachingScope(solutionId, null, scope);
    }

    /**
     * Adds a MPDataSetCacheListener to the manager
     * @param listener The listener to add
     */
    public void addMPDataSetCacheListener(MPDataSetCacheListener listener)
    {
        // Duplicates are ignored, judged by equals().
        if (listeners.contains(listener))
        {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Adds a MPDataSetCacheSyncListener to the manager
     * @param listener The listener to add
     */
    public void addMPDataSetCacheSyncListener(MPDataSetCacheSyncListener listener)
    {
        if (syncListeners.contains(listener))
        {
            return;
        }
        syncListeners.add(listener);
    }

    /**
     * Returns the MPDataSetCache for the given dataset ID.
     *
     * @param id The dataset ID.
     *
     * @return the dataset Metadata.
     */
    public MPDataSetCache getDataSetByID(String id)
    {
        return cachedDataSets.get(id);
    }

    /**
     * Returns a list MPDataSetCache objects that are being managed by the manager.
     * @return A list of registered cacheable MPDataSetCaches
     */
    public List<MPDataSetCache> getManagedDataSets()
    {
        // Returns a new list, so changing it does not change the managed set. Order follows
        // HashMap iteration, not insertion order.
        List<MPDataSetCache> dataSets = new ArrayList<>();
        Iterator<Map.Entry<String, MPDataSetCache>> iterator = cachedDataSets.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry<String, MPDataSetCache> entry = iterator.next();
            dataSets.add(entry.getValue());
        }

        return dataSets;
    }

    /**
     * Estimate size required for offline caching of datasets.
     *
     * @param dataSets A list containing the datasets with their selected sync scope specified in the MPDataSetCache object
     * @param listener The listener to update when the operation has finished
     */
    public void getSyncSizesForDataSetCaches( List<MPDataSetCache> dataSets, MPDataSetCacheManagerSizeListener listener )
    {
        // Fires before any task is made. With an empty list onGettingSyncSizesDone() follows at
        // once.
        listener.onGettingSyncSizesWillStart();


        ArrayList<SyncTask> tasks = new ArrayList<>();
        for (MPDataSetCache dataSet : dataSets)
        {
            ScopingTask task = dataSet.createScopingTask();
            // Size callbacks fire only for the FINISHED status; other statuses are dropped.
            task.addStatusListener(status -> notifySizeReady(listener, dataSet, status));
            tasks.add(task);
        }

        AtomicInteger remaining = new AtomicInteger(tasks.size());
        if (tasks.isEmpty())
        {
            listener.onGettingSyncSizesDone();
        }
        for (SyncTask task : tasks)
        {
            // Registered on every task; the last one to end tells the listener it is done.
            task.onDone(null, () ->
            {
                if (remaining.decrementAndGet() == 0)
                {
                    listener.onGettingSyncSizesDone();
                }
            });
        }
    }

    /**
     * Removes the cache of the given dataset from the manager
     * @param cache The MPDataSetCache to remove the stored cache from
     */
    public void removeDataSetCache(MPDataSetCache cache)
    {
        cachedDataSets.remove(cache.getSolutionId());
        LogManager.getInstance().logEvent(LogEvent.create(LogDomain.DatasetManager, Event.DatasetRemoved).addParameter("sync_scope", scopeName(cache.getScope())));

        // The stored list is rewritten without the matching entry. If the file cannot be opened,
        // it is left as is.
        List<MPDataSetCache> dataSets = readDataSetsFromFile();

        if (dataSets != null)
        {
            synchronized (this)
            {
                MPDataSetCache toRemove = null;
                for (MPDataSetCache dataSet : dataSets)
                {
                    if (dataSet.getSolutionId().equals(cache.getSolutionId()))
                    {
                        toRemove = dataSet;
                    }
                }

                if (toRemove != null)
                {
                    dataSets.remove(toRemove);
                }
            }
            LogFileStore.writeList("datasets", null, dataSets);
        }

        // Stored data under the dataset ID is deleted even if no file entry matched.
        LogFileStore.deleteData(cache.getDataSetId());

        for (MPDataSetCacheListener listener : listeners)
        {
            // Status 1 reports a removal; 0 is used for an add.
            listener.onDataSetStatusChanged(cache, 1);
        }
    }

    /**
     * Removes the previously added listeners
     */
    public void removeListeners()
    {
        listeners.clear();
        syncListeners.clear();
    }

    /**
     * Removes the MPDataSetCacheListener from the manager's list of listeners
     * @param listener The listener to remove
     */
    public void removeMPDataSetCacheListener(MPDataSetCacheListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Removes the MPDataSetCacheSyncListener from the manager's list of listeners
     * @param listener The listener to remove
     */
    public void removeMPDataSetCacheSyncListener(MPDataSetCacheSyncListener listener)
    {
        syncListeners.remove(listener);
    }

    /**
     * Synchronized the given datasets
     * @param dataSets The datasets to synchronize
     */
    public void synchronizeDataSets(List<MPDataSetCache> dataSets)
    {
        for (MPDataSetCache dataSet : dataSets)
        {
            synchronizeDataSet(dataSet);
        }
    }

    public MPDataSetCache addDataSetWithCachingScope(String dataSetId, List<String> venues, MPDataSetCacheScope scope)
    {
        // An existing entry is returned unchanged. The given venues and scope are ignored, and
        // nothing is logged or notified.
        MPDataSetCache dataSetCache = cachedDataSets.get(dataSetId);
        if (dataSetCache != null)
        {
            return dataSetCache;
        }

        LogManager.getInstance().logEvent(LogEvent.create(LogDomain.DatasetManager, Event.DatasetAdded).addParameter("sync_scope", scopeName(scope)));
        dataSetCache = new MPDataSetCache(dataSetId, venues, scope);

        // Held in memory only; the list is written to disk when a sync finishes.
        cachedDataSets.put(dataSetId, dataSetCache);

        for (MPDataSetCacheListener listener : listeners)
        {
            listener.onDataSetStatusChanged(dataSetCache, 0);
        }

        return dataSetCache;
    }

    public void synchronizeDataSets()
    {
        synchronizeDataSets(getManagedDataSets());
    }

    private void onScopingFinished(ScopingStatus scopingStatus, MPDataSetCache cache, MPDataSetCacheItem item)
    {
        switch (scopingStatus)
        {
            case FINISHED:
                MPDebugLog.LogI("MPDataSetCacheManager", "Scoping task done");

                LogManager.getInstance().logEvent(LogEvent.create(LogDomain.DatasetManager, Event.DatasetSynchronized).addParameter("sync_scope", scopeName(cache.getScope())));

                // The item is set to status 2 before finishSync() runs.
                new ItemUpdateTask(item).onDone( () -> item.setStatus(2),
                                                 () -> finishSync(cache, item) );
                break;
            default:
                MPDebugLog.LogE("MPDataSetCacheManager", "Scoping task failed with status: " + scopingStatus);
                break;
        }
    }

    private void synchronizeDataSet(MPDataSetCache cache)
    {
        // Offline: status 3 is reported and no retry is scheduled here.
        if (!QuadaRix.getNetworkMonitor().isOnline()) // can't sync
        {
            notifySyncStatus(cache, 3);
            return;
        }

        if (HttpClient.getToken() == null)
        {
            // Once a token arrives, every managed dataset is synced again, not only this one.
            HttpClient.waitForToken(cache.getDataSetId(), (s) -> synchronizeDataSets());
            return; // waitForToken() will call synchronizeDataSets() if/when a token is received
        }

        notifySyncStatus(cache, 1);
        SyncTask scopingTask = cache.createScopingTask();
        MPDataSetCacheItem item = cache.getCacheItem();
        scopingTask.addStatusListener((scopingStatus) -> onScopingFinished(scopingStatus, cache, item));


        scopingTask.onDone(null, () ->
        {
            // Runs again while pending syncs keep being recorded during a run, and stops once
            // hasPendingSync() is false.
            if (cache.hasPendingSync())
            {
                synchronizeDataSet(cache); // a new sync request has been added while we were syncing
            }
        });
    }

    private void finishSync(MPDataSetCache cache, MPDataSetCacheItem item)
    {
        // Status and sync time (ms since epoch) are set before the write, so the stored list
        // includes them.
        item.setStatus(3);
        item.setLastSync(System.currentTimeMillis());

        // Write to disk
        LogFileStore.writeList("datasets", null, getManagedDataSets());

        // Start processing the new scope
        if (cache.needsSync()) // First check sync can be done
        {
            List<?> pendingTasks = cache.getPending();

            if (!pendingTasks.isEmpty())
            {
                // Status 2 is sent from the clear task's status listener, once per status it
                // reports. The other branches send it at once.
                CacheClearTask clear = new CacheClearTask(cache);
                clear.addStatusListener((s) -> notifySyncStatus(cache, 2));
                clear.execute(null, null);
            }
            else
            {
                notifySyncStatus(cache, 2);
            }
        }
        else
        {
            notifySyncStatus(cache, 2);
        }
        // The item takes the new scope only after status 2 may already have gone out.
        item.setScope(cache.getScope());
    }

    private static void notifySizeReady(MPDataSetCacheManagerSizeListener listener, MPDataSetCache cache, ScopingStatus status)
    {
        switch (status)
        {
            case FINISHED:
                listener.onDataSetCacheSizeReady(cache);
                listener.onDataSetCacheItemSizeReady(cache.getCacheItem());
                break;
            default:
                break;
        }
    }

    private void notifySyncStatus(MPDataSetCache cache, int status)
    {
        // Listeners must not add or remove themselves from inside the callback. Changing the list
        // while iterating throws ConcurrentModificationException.
        for (MPDataSetCacheSyncListener listener : syncListeners)
        {
            listener.onDataSetSyncStatusChanged(cache, status);
        }
    }

    /**
     * Returns null only when no stream opens. On a parse or format error the file is deleted and
     * the entries parsed so far are returned, possibly none. On an IOException the file is kept.
     */
    private List<MPDataSetCache> readDataSetsFromFile()
    {
        ArrayList<MPDataSetCache> list = new ArrayList<>();

        try (InputStream is = LogFileStore.openStream("datasets", null))
        {
            if (is == null)
            {
                MPDebugLog.LogW("MPDataSetCacheManager","readDataSetsFromFile() InputStream is null for file: " + "datasets");
                return null;
            }

            JsonArray jsonArray = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonArray();
            list.ensureCapacity(jsonArray.size());
            for (JsonElement jsonElement: jsonArray)
            {
                list.add(MPJsonParser.parse(jsonElement, MPDataSetCache.class));
            }
        }
        catch (IOException | IllegalArgumentException| IllegalStateException | JsonSyntaxException | JsonIOException e)
        {
            if (!(e instanceof IOException))
            {
                LogFileStore.deleteFile("datasets", null);
            }
            e.printStackTrace();
        }

        return list;
    }

    private String scopeName(MPDataSetCacheScope scope)
    {
        // A null scope throws NullPointerException here. Unlisted values map to "no_scope".
        switch( scope)
        {
            case FULL:
                return "full";
            case DETAILED:
                return "detailed";
            case BASIC:
                return "basic";
            default:
                return "no_scope";
        }
    }
}
