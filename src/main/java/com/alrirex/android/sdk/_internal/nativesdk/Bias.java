/*
 * Keeps only the native address from its constructor; getCPtr returns it, or 0 for a null wrapper.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Wraps a native Bias by its address, as an argument of Sdk's calls.
 */
public class Bias {
  private transient long swigCPtr;

  public Bias(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(Bias obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
