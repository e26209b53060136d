/*
 * Fluent options: each setter returns this so calls chain, and the converter later reads the
 * template and the fade flag.
 */
package com.quadarix.core.models;

/**
 * Options for a tile overlay: where its tiles come from and how it is drawn.
 */
public class MPTileOverlayOptions
{
    private String tileUrlTemplate;
    /**
     * Tiles fade in unless setFadeIn(false) is called.
     */
    private boolean fadeIn = true;

    public MPTileOverlayOptions() {}

    /**
     * @param tileUrlTemplate URL of a tile with the placeholders {x}, {y} and {z}
     */
    public MPTileOverlayOptions setTileUrlTemplate(String tileUrlTemplate)
    {
        // Stored as given; the placeholders are filled only when tiles are requested.
        this.tileUrlTemplate = tileUrlTemplate;
        return this;
    }

    public String getTileUrlTemplate() {
        return tileUrlTemplate;
    }

    public MPTileOverlayOptions setFadeIn(boolean fadeIn)
    {
        this.fadeIn = fadeIn;
        return this;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }
}
