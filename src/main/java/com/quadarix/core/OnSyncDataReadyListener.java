/*
 * Each registration is called once when a synchronization ends, then removed from the queue.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Called when a content synchronization has finished; error is null on success.
 */
public interface OnSyncDataReadyListener {
    void onSyncDataReady(@Nullable MIError error);
}
