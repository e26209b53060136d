/*
 * Solution data filled in from the services; the getters cover absent parts with fresh defaults
 * instead of returning null.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The solution an API key gives: its languages, location types and settings.
 */
public class MPSolution {
    String id;
    String name;
    String defaultLanguage;
    List<MPPOIType> poiTypes;
    MPSolutionConfig config;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public List<MPPOIType> getPoiTypes() {
        // The empty list is new on each call, so adding to it stores no types.
        return poiTypes != null ? poiTypes : new ArrayList<>();
    }

    public MPSolutionConfig getConfig() {
        // With no config, each call builds a new default MPSolutionConfig, so the 3D flags then
        // read its defaults and changes made to it are not kept.
        return config != null ? config : new MPSolutionConfig();
    }

    public boolean is3DWallsEnabled() {
        return getConfig().enable3DWalls;
    }

    public boolean is3DExtrusionsEnabled() {
        return getConfig().enable3DExtrusions;
    }
}
