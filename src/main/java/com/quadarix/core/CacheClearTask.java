/*
 * Deletes the files of one dataset whose base names appear in the list of pending documents that
 * the cache gives at construction. run() lists the dataset's data directory through LogFileStore
 * and strips each file name down to its document name. It deletes every match and then always ends
 * with ScopingStatus.FINISHED, even when the directory could not be listed. execute() only hands
 * its two runnables to SyncTask.onDone.
 */
package com.quadarix.core;

import java.io.File;
import java.util.List;

/**
 * Deletes the stored documents that a dataset's previous scope had and its new scope does not
 * (MPDataSetCache.getPending()), then ends with FINISHED.
 */
class CacheClearTask extends SyncTask
{
    private final MPDataSetCache cache;
    private final List<String> pending;

    CacheClearTask(MPDataSetCache cache)
    {
        this.cache = cache;
        // The list is fetched once, here, and that list is what run() checks every file name
        // against.
        this.pending = cache.getPending();
    }

    /**
     * Starts the task; the same as onDone(first, second).
     */
    void execute(Runnable first, Runnable second)
    {
        onDone(first, second);
    }

    @Override
    protected void run()
    {
        String dir = LogFileStore.getDataDirectory(cache.getDataSetId());
        File[] files = LogFileStore.getDirectory(dir).listFiles();
        // listFiles gives null when the directory is missing or cannot be read; then nothing is
        // deleted, but the task still finishes.
        if (files != null)
        {
            for (File file : files)
            {
                // Stored names are "<name>.json" or "<name>_<venueId>.json".
                String name = file.getName().replaceFirst("(_.*)?\\.json$", "");
                if (pending.contains(name))
                {
                    LogFileStore.delete(file.getName(), dir);
                }
            }
        }
        finish(ScopingStatus.FINISHED);
    }
}
