/*
 * Each registration in QuadaRixInternal is called at most once and then dropped.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Called when QuadaRix has started; error is null on success.
 */
public interface OnQuadaRixReadyListener {
    void onQuadaRixReady(@Nullable MIError error);
}
