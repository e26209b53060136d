/*
 * Immutable wrapper that passes style JSON on unchanged; the text is neither parsed nor checked
 * here.
 */
package com.quadarix.core.models;

/**
 * A map style given as the provider's style JSON.
 */
public class MPMapStyleOptions
{
    private final String json;

    public MPMapStyleOptions(String json)
    {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
