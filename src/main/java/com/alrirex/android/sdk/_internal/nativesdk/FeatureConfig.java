/*
 * Keeps only the native address from its constructor; getCPtr returns it for native calls, and
 * returns 0 for a null wrapper.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Wraps a native FeatureConfig by its address. SdkConfig hands it back as a non-owning wrapper of
 * its member.
 */
public class FeatureConfig {
  private transient long swigCPtr;

  public FeatureConfig(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(FeatureConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
