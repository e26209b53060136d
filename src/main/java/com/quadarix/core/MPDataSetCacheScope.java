package com.quadarix.core;

/**
 * What an offline dataset keeps on the device. Each scope holds the documents of the one before it.
 */
public enum MPDataSetCacheScope
{
    /**
     * Solution, app config, venues, buildings with floors and categories.
     */
    BASIC,
    /**
     * BASIC plus locations, derived geometry and app user roles.
     */
    DETAILED,
    /**
     * DETAILED plus the route network: graph and route layer.
     */
    FULL
}
