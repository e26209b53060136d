/*
 * Holds the native address given to its constructor; getCPtr returns that address, or 0 when the
 * wrapper is null.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Wraps a native LatLngFloor by its address, as an argument of Sdk's calls.
 */
public class LatLngFloor {
  private transient long swigCPtr;

  public LatLngFloor(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(LatLngFloor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
