/*
 * Stores only the address from its constructor; getCPtr returns it, and a null Route is turned
 * into address 0.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Wraps a native route by its address. Sdk hands routes back as owning wrappers, but alrirexJNI has
 * no call that frees a route, so there is no delete() here.
 */
public class Route {
  private transient long swigCPtr;

  public Route(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(Route obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
