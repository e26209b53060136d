/*
 * Holds the native address given to its constructor; getCPtr returns that address, or 0 when the
 * wrapper is null.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Wraps a native Location by its address, as an argument of Sdk's calls.
 */
public class Location {
  private transient long swigCPtr;

  public Location(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(Location obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
