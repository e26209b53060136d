/*
 * Wraps a native config object holding a feature config and a radio sensor config behind a long
 * handle. The no-argument constructor allocates and owns the native object, and delete, finalize
 * or swigRelease end that ownership and zero the handle.
 */
package com.alrirex.android.sdk._internal.nativesdk;

public class SdkConfig {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public SdkConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SdkConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(SdkConfig obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        alrirexJNI.delete_SdkConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setFeatureConfig(FeatureConfig value) {
    alrirexJNI.SdkConfig_featureConfig_set(swigCPtr, this, FeatureConfig.getCPtr(value), value);
  }

  public FeatureConfig getFeatureConfig() {
    long cPtr = alrirexJNI.SdkConfig_featureConfig_get(swigCPtr, this);
    // Returns a wrapper over the embedded native value with the ownership flag false, or null when
    // the native call yields 0; the setters pass the argument's handle, which is 0 for null.
    return (cPtr == 0) ? null : new FeatureConfig(cPtr, false);
  }

  public void setRadioSensorConfig(RadioSensorConfig value) {
    alrirexJNI.SdkConfig_radioSensorConfig_set(swigCPtr, this, RadioSensorConfig.getCPtr(value), value);
  }

  public RadioSensorConfig getRadioSensorConfig() {
    long cPtr = alrirexJNI.SdkConfig_radioSensorConfig_get(swigCPtr, this);
    return (cPtr == 0) ? null : new RadioSensorConfig(cPtr, false);
  }

  public SdkConfig() {
    // Allocates a new native config and owns it.
    this(alrirexJNI.new_SdkConfig(), true);
  }

}
