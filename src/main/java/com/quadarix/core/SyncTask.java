/*
 * Runs one dataset job per instance and passes its single end status to everyone waiting on it.
 * The first onDone() call starts the subclass's run() outside the monitor. run() must end by
 * calling finish(), which stores the status, copies and empties both waiting lists under the
 * monitor, then calls them outside it. Listeners and callbacks added after the end run at once on
 * the caller's thread. fetchAll() is a helper for run(): it counts the HTTP answers down and calls
 * finish() from the last one.
 */
package com.quadarix.core;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Base of the dataset tasks. A task starts on its first onDone() call, runs once, and ends with a
 * ScopingStatus: the status listeners hear it first, then the done callbacks run in the order
 * given. Listeners and callbacks added after the end run at once.
 */
abstract class SyncTask
{
    /**
     * Both lists are guarded by the task's monitor and only grow while status is null.
     */
    private final List<Consumer<ScopingStatus>> statusListeners = new ArrayList<>();
    private final List<Runnable> doneCallbacks = new ArrayList<>();
    /**
     * Set under the monitor by the first onDone() call, so onDone() starts run() at most once even
     * when called from several threads.
     */
    private boolean started = false;
    private ScopingStatus status = null;

    void addStatusListener(Consumer<ScopingStatus> listener)
    {
        ScopingStatus endStatus;
        synchronized (this)
        {
            if (status == null)
            {
                statusListeners.add(listener);
                return;
            }
            endStatus = status;
        }
        // Called outside the monitor, so the listener can call back into the task.
        listener.accept(endStatus);
    }

    /**
     * Adds callbacks for the end of the task, first before second; either may be null. Starts the
     * task if it has not started.
     */
    void onDone(Runnable first, Runnable second)
    {
        boolean start;
        boolean done;
        synchronized (this)
        {
            done = status != null;
            if (!done)
            {
                if (first != null)
                {
                    doneCallbacks.add(first);
                }
                if (second != null)
                {
                    doneCallbacks.add(second);
                }
            }
            start = !started;
            started = true;
        }

        // The end is already known, so the callbacks run right away on this thread, first then
        // second.
        if (done)
        {
            if (first != null)
            {
                first.run();
            }
            if (second != null)
            {
                second.run();
            }
        }
        else if (start)
        {
            // run() may call finish() before it returns; the callbacks just queued then run within
            // this call.
            run();
        }
    }

    /**
     * @return true from creation until the task has ended
     */
    synchronized boolean isRunning()
    {
        return status == null;
    }

    /**
     * Does the work, then calls finish() once, on any thread.
     */
    protected abstract void run();

    protected void finish(ScopingStatus endStatus)
    {
        List<Consumer<ScopingStatus>> listeners;
        List<Runnable> callbacks;
        synchronized (this)
        {
            // The status is set in the same locked block that empties the lists. A listener added
            // at the same moment is therefore either copied here or sees the status and runs at
            // once.
            status = endStatus;
            listeners = new ArrayList<>(statusListeners);
            callbacks = new ArrayList<>(doneCallbacks);
            statusListeners.clear();
            doneCallbacks.clear();
        }

        for (Consumer<ScopingStatus> listener : listeners)
        {
            listener.accept(endStatus);
        }
        for (Runnable callback : callbacks)
        {
            callback.run();
        }
    }

    /**
     * Gets every document (name to URL) from the services and hands each answered body to
     * onDocument, possibly from several threads. When all have answered the task finishes:
     * FAILED if a request failed, except a document the services do not have (404) other than
     * the solution itself, else FINISHED.
     */
    protected void fetchAll(Map<String, String> documents, BiConsumer<String, String> onDocument)
    {
        if (documents.isEmpty())
        {
            finish(ScopingStatus.FINISHED);
            return;
        }

        AtomicInteger remaining = new AtomicInteger(documents.size());
        AtomicBoolean failed = new AtomicBoolean(false);
        for (Map.Entry<String, String> document : documents.entrySet())
        {
            String name = document.getKey();
            HttpRequest request = new HttpRequest.HttpRequestBuilder(document.getValue()).build();
            HttpClient.enqueue(request, (req, responseData, statusCode, statusMessage) ->
            {
                // A 404 is accepted for every document except SOLUTION. Any other code, or a 200
                // with a null body, marks the task FAILED. With three documents where only a
                // non-solution one answers 404, the task still ends FINISHED.
                if (statusCode == HttpURLConnection.HTTP_OK && responseData != null)
                {
                    onDocument.accept(name, responseData);
                }
                else if (statusCode != HttpURLConnection.HTTP_NOT_FOUND || name.equals(ScopingTask.SOLUTION))
                {
                    MPDebugLog.LogW("SyncTask", "Getting " + name + " failed with status: " + statusCode);
                    failed.set(true);
                }

                // Only the last answer brings the counter to 0, so finish() runs once however many
                // threads answer.
                if (remaining.decrementAndGet() == 0)
                {
                    finish(failed.get() ? ScopingStatus.FAILED : ScopingStatus.FINISHED);
                }
            });
        }
    }
}
