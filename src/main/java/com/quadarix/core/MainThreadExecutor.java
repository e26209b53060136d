/*
 * Static helpers that send work either to the Android main looper, through a Handler created when
 * first needed, or to a shared cached pool of daemon threads. execute always defers the task.
 * runOnMainThread runs it inline when the caller is already on the main thread. runInBackground
 * hands the task to the pool.
 */
package com.quadarix.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main looper or on a background pool.
 */
class MainThreadExecutor {
    private static Handler mainHandler;
    /**
     * Daemon threads do not keep the process alive; the cached pool reuses idle threads and starts
     * new ones with no upper limit.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "QuadaRix-background");
        thread.setDaemon(true);
        return thread;
    });

    private MainThreadExecutor() {}

    private static synchronized Handler getMainHandler() {
        // Synchronized creation on first use; the handler is built again if its looper is not the
        // main looper.
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Queues the task on the main looper, also when called from the main thread.
     */
    static void execute(Runnable task) {
        getMainHandler().post(task);
    }

    /**
     * Runs the task now when on the main thread, else queues it on the main looper.
     */
    static void runOnMainThread(Runnable task) {
        if (isOnMainThread()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    static void runInBackground(Runnable task) {
        background.execute(task);
    }
}
