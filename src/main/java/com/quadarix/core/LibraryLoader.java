package com.quadarix.core;

/**
 * Loads the SDK's native libraries.
 */
class LibraryLoader {
    private LibraryLoader() {}

    /**
     * Called from the static initializers of classes that use native code. Nothing to set up:
     * loading happens in loadLibrary.
     */
    static void init() {
    }

    /**
     * Loads lib[name].so through System.loadLibrary (a library already loaded stays). False when
     * it cannot be loaded.
     */
    static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            MPDebugLog.LogE("LibraryLoader", "Could not load " + name + ": " + e.getMessage());
            return false;
        }
    }
}
