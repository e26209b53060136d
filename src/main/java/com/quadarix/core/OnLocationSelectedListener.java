/*
 * Implementers get one call per change and must accept a null argument.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Told when a location is selected, or with null when the selection is cleared.
 */
public interface OnLocationSelectedListener
{
    void onLocationSelected(@Nullable MPLocation location);
}
