/*
 * One-method callback whose location argument is annotated as never null.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

/**
 * Told when live data has updated a location.
 */
public interface OnLiveLocationUpdateListener
{
    void onLiveLocationUpdate(@NonNull MPLocation location);
}
