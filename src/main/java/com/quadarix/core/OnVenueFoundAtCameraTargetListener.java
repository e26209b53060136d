/*
 * Implemented by callers that react as the venue under the camera target changes; the single
 * argument is nullable.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Told when another venue (or none) is found at the camera target.
 */
public interface OnVenueFoundAtCameraTargetListener
{
    void onVenueFoundAtCameraTarget(@Nullable MPVenue venue);
}
