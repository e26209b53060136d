/*
 * One-method callback; the list argument is annotated non-null and may hold several locations.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Told about locations that changed in their sources, before the map is updated with them.
 */
public interface OnWillUpdateLocationsOnMap
{
    void onWillUpdateLocationsOnMap(@NonNull List<MPLocation> locations);
}
