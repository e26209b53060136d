/*
 * Holds the native address given to its constructor; getCPtr returns that address, or 0 when the
 * wrapper is null.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Wraps a native FloatArray16 by its address, as an argument of Sdk's calls.
 */
public class FloatArray16 {
  private transient long swigCPtr;

  public FloatArray16(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(FloatArray16 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
