/*
 * Holds the address given to its constructor, whose boolean argument is not read; getCPtr returns
 * that address, or 0 for a null wrapper.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Opaque native pointer to the platform the native Sdk is built on; it only carries the address and never frees it.
 */
public class SWIGTYPE_p_alrirex__Platform {
  private transient long swigCPtr;

  public SWIGTYPE_p_alrirex__Platform(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(SWIGTYPE_p_alrirex__Platform obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
