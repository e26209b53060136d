/*
 * The error argument is nullable, and the single method lets callers pass a lambda.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Called when an operation has finished; error is null on success.
 */
public interface OnResultReadyListener {
    void onResultReady(@Nullable MIError error);
}
