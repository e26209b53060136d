/*
 * Holds an immutable pixel width and height, both fixed at construction with no check on their
 * sign.
 */
package com.quadarix.core;

/**
 * The pixel size of an image kept in {@link BitmapIds}.
 */
class MPIconSize
{
    private final int width;
    private final int height;

    MPIconSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    int getWidth()
    {
        return width;
    }

    int getHeight()
    {
        return height;
    }
}
