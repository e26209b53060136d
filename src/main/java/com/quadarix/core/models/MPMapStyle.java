package com.quadarix.core.models;

import androidx.annotation.NonNull;

/**
 * A style of the map's tile layer: the folder its tiles are served from, and its display name.
 */
public class MPMapStyle
{
    @NonNull private final String folder;
    @NonNull private final String displayName;

    public MPMapStyle(@NonNull String folder, @NonNull String displayName)
    {
        this.folder = folder;
        this.displayName = displayName;
    }

    @NonNull
    public String getFolder() {
        return folder;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }
}
