package com.quadarix.core;

/**
 * Settings the dataset manager loads before it reads the stored datasets.
 */
final class AppConfig
{
    private AppConfig() {}

    static void load()
    {
        // TODO: Offline datasets
    }
}
