/*
 * Keeps only the native address from its constructor; getCPtr returns it, or 0 for a null wrapper.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Wraps a native Wgs84 by its address, as an argument of Sdk's calls.
 */
public class Wgs84 {
  private transient long swigCPtr;

  public Wgs84(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(Wgs84 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
