/*
 * Holds the address given to its constructor, whose boolean argument is not read; getCPtr returns
 * that address, or 0 for a null wrapper.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Opaque native pointer to a native list of LatLngFloor points; it only carries the address and never frees it.
 */
public class SWIGTYPE_p_std__vectorT_alrirex__LatLngFloor_t {
  private transient long swigCPtr;

  public SWIGTYPE_p_std__vectorT_alrirex__LatLngFloor_t(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(SWIGTYPE_p_std__vectorT_alrirex__LatLngFloor_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
