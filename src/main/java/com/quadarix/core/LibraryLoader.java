package com.quadarix.core;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the SDK's native libraries, each once.
 */
class LibraryLoader {
    private static final Set<String> loaded = new HashSet<>();

    private LibraryLoader() {}

    /**
     * Called from the static initializers of classes that use native code, so the loader is set
     * up before them. Loading itself happens in loadLibrary.
     */
    static synchronized void init() {
        // The record of loaded libraries is created with this class.
    }

    /**
     * Loads lib[name].so through System.loadLibrary. False when it cannot be loaded.
     */
    static synchronized boolean loadLibrary(String name) {
        if (loaded.contains(name)) {
            return true;
        }
        try {
            System.loadLibrary(name);
            loaded.add(name);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            MPDebugLog.LogE("LibraryLoader", "Could not load " + name + ": " + e.getMessage());
            return false;
        }
    }
}
