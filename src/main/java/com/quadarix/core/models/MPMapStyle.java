/*
 * Exposes its folder through a getter only; nothing here changes it.
 */
package com.quadarix.core.models;

import androidx.annotation.NonNull;

/**
 * A style of the map's tile layer: the folder its tiles are served from.
 */
public class MPMapStyle
{
    private String folder;

    @NonNull
    public String getFolder() {
        return folder;
    }
}
