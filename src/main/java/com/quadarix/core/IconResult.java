package com.quadarix.core;

import android.graphics.Bitmap;

/**
 * An icon bitmap and the id it is known by in {@link BitmapIds}.
 */
class IconResult
{
    private final Bitmap icon;
    private final String id;

    IconResult(Bitmap icon, String id)
    {
        this.icon = icon;
        this.id = id;
    }

    Bitmap getIcon()
    {
        return icon;
    }

    String getId()
    {
        return id;
    }
}
