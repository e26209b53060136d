/*
 * A holder that cannot be instantiated; its only method, load(), has an empty body, so calling it
 * changes no state.
 */
package com.quadarix.core;

/**
 * Settings the dataset manager loads before it reads the stored datasets.
 */
final class AppConfig
{
    private AppConfig() {}

    /**
     * The manager keeps no settings besides the datasets file, which it reads itself: nothing to
     * load.
     */
    static void load()
    {
    }
}
