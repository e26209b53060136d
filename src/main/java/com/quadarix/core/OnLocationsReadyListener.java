/*
 * One-method callback; both the list and the error are nullable, so implementers check each.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

import java.util.List;

/**
 * Receives the locations a query found.
 */
public interface OnLocationsReadyListener {
    void onLocationsReady(@Nullable List<MPLocation> locations, @Nullable MIError error);
}
