/*
 * Holds static guards that API methods call first. Each one either reports the SDK's state as a
 * boolean, logging or running a callback when the check fails, or throws a QuadaRixException.
 */
package com.quadarix.core;

import com.quadarix.core.errors.QuadaRixException;

/**
 * Checks of the SDK's state that API entry points make before they run.
 */
class StateChecks {
    private StateChecks() {}

    /**
     * True when QuadaRix.initialize was called and resolving the solution failed.
     */
    static boolean hasInitializationFailed() {
        return QuadaRix.getInternal().getState() == QuadaRixState.DATA_SYNCHRONIZATION_ERROR;
    }

    /**
     * Logs the message when QuadaRix is not initialized.
     */
    static boolean isInitialized(String message) {
        // Returns false rather than throwing, so callers can quietly skip their work.
        if (QuadaRix.isInitialized()) {
            return true;
        }
        MPDebugLog.LogE("StateChecks", message);
        return false;
    }

    /**
     * Runs onNotInitialized when QuadaRix is not initialized.
     */
    static boolean isInitialized(Runnable onNotInitialized) {
        if (QuadaRix.isInitialized()) {
            return true;
        }
        // The callback runs on the calling thread before false is returned.
        onNotInitialized.run();
        return false;
    }

    /**
     * Off the main thread this is logged; in developer mode it throws.
     */
    static void checkMainThread() {
        // Outside developer mode, a wrong thread is only logged and the call continues.
        if (!MainThreadExecutor.isOnMainThread()) {
            MPDebugLog.LogE("StateChecks", "Must be called on the main thread");
            if (MPDebugLog.isDeveloperMode()) {
                throw new QuadaRixException(MPDebugLog.sGeneralTag + "ERROR: Must be called on the main thread");
            }
        }
    }

    /**
     * True when QuadaRix is ready and a map control is registered.
     */
    static boolean isMapReady() {
        // Both conditions are needed: being ready alone does not mean a map exists.
        return QuadaRix.isReady() && QuadaRix.getInternal().hasMapControlInstances();
    }

    /**
     * Throws when QuadaRix is not initialized.
     */
    static void checkState() {
        // Unlike isInitialized, this check throws in every mode.
        if (!QuadaRix.isInitialized()) {
            throw new QuadaRixException(MPDebugLog.sGeneralTag + "ERROR: Must be called AFTER calling QuadaRix.initialize()");
        }
    }
}
