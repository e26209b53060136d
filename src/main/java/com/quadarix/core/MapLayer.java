/*
 * Immutable once constructed; the bitmap may be null, and the alignment is stored as given.
 */
package com.quadarix.core;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * One layer of an {@link MPIcon}: a bitmap and where it sits around the icon's centre.
 */
public class MapLayer
{
    private final Bitmap icon;
    private final MPAlign alignment;

    public MapLayer(@Nullable Bitmap icon, MPAlign alignment)
    {
        this.icon = icon;
        this.alignment = alignment;
    }

    /**
     * @return The layer's bitmap, or null when the layer has none.
     */
    @Nullable
    public Bitmap getIcon()
    {
        return icon;
    }

    public MPAlign getAlignment()
    {
        return alignment;
    }
}
