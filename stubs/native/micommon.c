/* Stand-in for the native search library libmicommon.so: an empty library, so that
 * LibraryLoader.loadLibrary("micommon") loads a real one. Its search is done in Java
 * by the stand-in classes in stubs/java/com/mapspeople/micommon. */
