/*
 * Holds the address given to its constructor, whose boolean argument is not read; getCPtr returns
 * that address, so a missing callback wrapper is passed on as 0.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Opaque native pointer to the external route callback; it only carries the address and never frees it.
 */
public class SWIGTYPE_p_std__functionT_void_funsigned_long_alrirex__Route_const_RF_t {
  private transient long swigCPtr;

  public SWIGTYPE_p_std__functionT_void_funsigned_long_alrirex__Route_const_RF_t(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(SWIGTYPE_p_std__functionT_void_funsigned_long_alrirex__Route_const_RF_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
