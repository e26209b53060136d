/*
 * Wraps a native SDK instance behind a long handle and forwards each call to native code, passing
 * the handle and the wrapper itself. The public two-argument constructor allocates the native
 * object and marks it owned. Calling delete, being finalized or calling swigRelease ends that
 * ownership and leaves the handle at zero. Callbacks are stored natively and are set and read
 * through paired accessors. The nested Availability and Config types map native enum codes and
 * configuration fields, and static helpers compute geometry and build routes without needing an
 * instance.
 */
package com.alrirex.android.sdk._internal.nativesdk;

import com.alrirex.android.sdk._internal.Texts;

public class Sdk {
  /**
   * Address of the native object, and the value every instance method passes to native code; it is
   * zero once the wrapper is deleted or released.
   */
  private transient long swigCPtr;
  /**
   * True only while this wrapper is responsible for freeing the native object; delete frees it
   * only when this flag is set.
   */
  public transient boolean swigCMemOwn;

  /**
   * Wraps an existing handle as given; with cMemoryOwn false, delete and finalize never free the
   * native object from this side.
   */
  public Sdk(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns the raw handle for use in native calls; a null wrapper maps to 0.
   */
  public static long getCPtr(Sdk obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands ownership of the native object to the caller. The flag is cleared before delete, so
   * delete only zeroes the handle instead of freeing it, and the original handle is returned. A
   * null argument returns 0, and a wrapper that does not own its memory throws.
   */
  public static long swigRelease(Sdk obj) {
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

  /**
   * Frees the native object when the wrapper is collected, if it still owns it; because delete
   * zeroes the handle, an earlier explicit delete makes this call do nothing.
   */
  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Synchronized so an explicit call and finalization cannot both free the same handle. The flag
   * is cleared before the native free so a second pass skips it, and the handle is zeroed whether
   * or not it was owned, so later instance calls pass 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        alrirexJNI.delete_Sdk(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String traceId() {
    // Every instance method passes this alongside the handle, which keeps the wrapper reachable
    // for the whole native call so finalization cannot free the object partway through.
    return alrirexJNI.Sdk_traceId(swigCPtr, this);
  }

  /**
   * Fixed set of constants standing for native enum values; each carries a name and the integer
   * code that crosses the native boundary.
   */
  public final static class Availability {
    /**
     * Codes follow declaration order through the shared counter: UNAVAILABLE 0, AVAILABLE 1,
     * LIMITED 2, OUT_OF_SERVICE 3.
     */
    public final static Availability UNAVAILABLE =
      new Availability("UNAVAILABLE");
    public final static Availability AVAILABLE =
      new Availability("AVAILABLE");
    public final static Availability LIMITED =
      new Availability("LIMITED");
    public final static Availability OUT_OF_SERVICE =
      new Availability("OUT_OF_SERVICE");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Maps a native code back to its constant. When the code equals its array position, the direct
     * index hit is taken, so 2 gives LIMITED at once. Otherwise a linear scan searches the table,
     * and an unknown code such as 7 throws IllegalArgumentException.
     */
    public static Availability swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException(
        Texts.join("No enum ", Availability.class, " with value ", swigValue));
    }

    /**
     * Takes the next code from the shared counter and advances it, so declaration order fixes each
     * value.
     */
    private Availability(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    /**
     * Sets an explicit code and restarts the counter just after it, so a following name-only
     * constant continues from there.
     */
    private Availability(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue + 1;
    }

    /**
     * Reuses another constant's code, making an alias, and continues the counter after that code.
     */
    private Availability(String swigName, Availability swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue + 1;
    }

    /**
     * Lookup table for swigToEnum, in declaration order; a constant left out of it could never be
     * returned by that lookup.
     */
    private static Availability[] swigValues =
      {UNAVAILABLE, AVAILABLE, LIMITED, OUT_OF_SERVICE};
    /**
     * The constants above are built before this initializer runs, while the counter still holds
     * its default 0; they take codes 0 through 3, and this line then resets the counter to 0.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Stores the callback in the native object. Its handle is read with getCPtr, so a null callback
   * passes 0; the other callback setters below follow the same pattern.
   */
  public void setOnHeadingChange(SWIGTYPE_p_std__functionT_void_fdouble_constF_t callback) {
    alrirexJNI.Sdk_onHeadingChange_set(swigCPtr, this, SWIGTYPE_p_std__functionT_void_fdouble_constF_t.getCPtr(callback));
  }

  /**
   * Always returns a new wrapper with the ownership flag true and never returns null. The getters
   * that test for a zero handle differ: they return null in that case and otherwise a wrapper with
   * the flag false.
   */
  public SWIGTYPE_p_std__functionT_void_fdouble_constF_t getOnHeadingChange() {
    return new SWIGTYPE_p_std__functionT_void_fdouble_constF_t(alrirexJNI.Sdk_onHeadingChange_get(swigCPtr, this), true);
  }

  public void setOnLocation(SWIGTYPE_p_std__functionT_void_findooratlas__Location_const_RF_t callback) {
    alrirexJNI.Sdk_onLocation_set(swigCPtr, this, SWIGTYPE_p_std__functionT_void_findooratlas__Location_const_RF_t.getCPtr(callback));
  }

  public SWIGTYPE_p_std__functionT_void_findooratlas__Location_const_RF_t getOnLocation() {
    long cPtr = alrirexJNI.Sdk_onLocation_get(swigCPtr, this);
    // A zero handle yields null; otherwise the wrapper gets the ownership flag false, the
    // convention this class uses for handles it is not to free.
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__functionT_void_findooratlas__Location_const_RF_t(cPtr, false);
  }

  public void setOnOrientationChange(SWIGTYPE_p_std__functionT_void_fstd__arrayT_double_4_t_const_RF_t callback) {
    alrirexJNI.Sdk_onOrientationChange_set(swigCPtr, this, SWIGTYPE_p_std__functionT_void_fstd__arrayT_double_4_t_const_RF_t.getCPtr(callback));
  }

  public SWIGTYPE_p_std__functionT_void_fstd__arrayT_double_4_t_const_RF_t getOnOrientationChange() {
    long cPtr = alrirexJNI.Sdk_onOrientationChange_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__functionT_void_fstd__arrayT_double_4_t_const_RF_t(cPtr, false);
  }

  public void setOnAvailability(SWIGTYPE_p_std__functionT_void_findooratlas__Sdk__Availability_constF_t callback) {
    alrirexJNI.Sdk_onAvailability_set(swigCPtr, this, SWIGTYPE_p_std__functionT_void_findooratlas__Sdk__Availability_constF_t.getCPtr(callback));
  }

  public SWIGTYPE_p_std__functionT_void_findooratlas__Sdk__Availability_constF_t getOnAvailability() {
    // Like the heading getter, this wraps the native result with ownership true and never returns
    // null.
    return new SWIGTYPE_p_std__functionT_void_findooratlas__Sdk__Availability_constF_t(alrirexJNI.Sdk_onAvailability_get(swigCPtr, this), true);
  }

  public void setOnRegionChange(SWIGTYPE_p_std__functionT_void_findooratlas__Region_const_R_bool_constF_t callback) {
    alrirexJNI.Sdk_onRegionChange_set(swigCPtr, this, SWIGTYPE_p_std__functionT_void_findooratlas__Region_const_R_bool_constF_t.getCPtr(callback));
  }

  public SWIGTYPE_p_std__functionT_void_findooratlas__Region_const_R_bool_constF_t getOnRegionChange() {
    return new SWIGTYPE_p_std__functionT_void_findooratlas__Region_const_R_bool_constF_t(alrirexJNI.Sdk_onRegionChange_get(swigCPtr, this), true);
  }

  public void setOnRoute(SWIGTYPE_p_std__functionT_void_findooratlas__Route_const_RF_t callback) {
    alrirexJNI.Sdk_onRoute_set(swigCPtr, this, SWIGTYPE_p_std__functionT_void_findooratlas__Route_const_RF_t.getCPtr(callback));
  }

  public SWIGTYPE_p_std__functionT_void_findooratlas__Route_const_RF_t getOnRoute() {
    long cPtr = alrirexJNI.Sdk_onRoute_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__functionT_void_findooratlas__Route_const_RF_t(cPtr, false);
  }

  public void setOnRequestWayfinding(SWIGTYPE_p_std__functionT_void_funsigned_long_bool_double_double_intF_t callback) {
    alrirexJNI.Sdk_onRequestWayfinding_set(swigCPtr, this, SWIGTYPE_p_std__functionT_void_funsigned_long_bool_double_double_intF_t.getCPtr(callback));
  }

  public SWIGTYPE_p_std__functionT_void_funsigned_long_bool_double_double_intF_t getOnRequestWayfinding() {
    return new SWIGTYPE_p_std__functionT_void_funsigned_long_bool_double_double_intF_t(alrirexJNI.Sdk_onRequestWayfinding_get(swigCPtr, this), true);
  }

  public void setOnExternalRoute(SWIGTYPE_p_std__functionT_void_funsigned_long_alrirex__Route_const_RF_t callback) {
    alrirexJNI.Sdk_onExternalRoute_set(swigCPtr, this, SWIGTYPE_p_std__functionT_void_funsigned_long_alrirex__Route_const_RF_t.getCPtr(callback));
  }

  public SWIGTYPE_p_std__functionT_void_funsigned_long_alrirex__Route_const_RF_t getOnExternalRoute() {
    long cPtr = alrirexJNI.Sdk_onExternalRoute_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__functionT_void_funsigned_long_alrirex__Route_const_RF_t(cPtr, false);
  }

  public void setOnArUpdate(SWIGTYPE_p_std__functionT_void_findooratlas__ArTransforms_const_RF_t callback) {
    alrirexJNI.Sdk_onArUpdate_set(swigCPtr, this, SWIGTYPE_p_std__functionT_void_findooratlas__ArTransforms_const_RF_t.getCPtr(callback));
  }

  public SWIGTYPE_p_std__functionT_void_findooratlas__ArTransforms_const_RF_t getOnArUpdate() {
    long cPtr = alrirexJNI.Sdk_onArUpdate_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__functionT_void_findooratlas__ArTransforms_const_RF_t(cPtr, false);
  }

  public void setOnArCameraToWorldMatrix(SWIGTYPE_p_std__functionT_void_funsigned_long_std__arrayT_float_16_t_const_RF_t callback) {
    alrirexJNI.Sdk_onArCameraToWorldMatrix_set(swigCPtr, this, SWIGTYPE_p_std__functionT_void_funsigned_long_std__arrayT_float_16_t_const_RF_t.getCPtr(callback));
  }

  public SWIGTYPE_p_std__functionT_void_funsigned_long_std__arrayT_float_16_t_const_RF_t getOnArCameraToWorldMatrix() {
    long cPtr = alrirexJNI.Sdk_onArCameraToWorldMatrix_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__functionT_void_funsigned_long_std__arrayT_float_16_t_const_RF_t(cPtr, false);
  }

  /**
   * Static: the answer comes from the native library without any Sdk instance or handle.
   */
  public static String version() {
    return alrirexJNI.Sdk_version();
  }

  public void start() {
    alrirexJNI.Sdk_start(swigCPtr, this);
  }

  /**
   * Both values go straight to native code as floats; the Java side does no range check.
   */
  public void setLocationOutputThresholds(float distance, float interval) {
    alrirexJNI.Sdk_setLocationOutputThresholds(swigCPtr, this, distance, interval);
  }

  public void setOrientationOutputThresholds(float degree, float interval) {
    alrirexJNI.Sdk_setOrientationOutputThresholds(swigCPtr, this, degree, interval);
  }

  public void setFloorLock(boolean isLocked, int floorNumber) {
    alrirexJNI.Sdk_setFloorLock(swigCPtr, this, isLocked, floorNumber);
  }

  public void setIndoorLock(boolean isIndoor) {
    alrirexJNI.Sdk_setIndoorLock(swigCPtr, this, isIndoor);
  }

  public void requestWayfinding(boolean isIndoor, double latitude, double longitude, int floor) {
    alrirexJNI.Sdk_requestWayfinding(swigCPtr, this, isIndoor, latitude, longitude, floor);
  }

  public Route requestWayfindingRoute(LatLngFloor from, LatLngFloor to) {
    // Both endpoints are passed as a handle plus a wrapper, and the native result is wrapped with
    // ownership true.
    return new Route(alrirexJNI.Sdk_requestWayfindingRoute(swigCPtr, this, LatLngFloor.getCPtr(from), from, LatLngFloor.getCPtr(to), to), true);
  }

  public void logExternalRoute(Route route) {
    alrirexJNI.Sdk_logExternalRoute(swigCPtr, this, Route.getCPtr(route), route);
  }

  /**
   * Each overload calls its own native entry point; the one-argument form below leaves realtime to
   * the native side.
   */
  public boolean replayFile(String path, boolean realtime) {
    return alrirexJNI.Sdk_replayFile__SWIG_0(swigCPtr, this, path, realtime);
  }

  public boolean replayFile(String path) {
    return alrirexJNI.Sdk_replayFile__SWIG_1(swigCPtr, this, path);
  }

  public boolean isRadioScanCallbackEnabled() {
    return alrirexJNI.Sdk_isRadioScanCallbackEnabled(swigCPtr, this);
  }

  public void setArPlanes(ArPlaneList planes) {
    alrirexJNI.Sdk_setArPlanes(swigCPtr, this, ArPlaneList.getCPtr(planes), planes);
  }

  public void setLocation(Location newLoc, boolean isAr) {
    alrirexJNI.Sdk_setLocation__SWIG_0(swigCPtr, this, Location.getCPtr(newLoc), newLoc, isAr);
  }

  public void setLocation(Location newLoc) {
    alrirexJNI.Sdk_setLocation__SWIG_1(swigCPtr, this, Location.getCPtr(newLoc), newLoc);
  }

  public void setGroundTruth(Location location) {
    alrirexJNI.Sdk_setGroundTruth(swigCPtr, this, Location.getCPtr(location), location);
  }

  public void setPositioningMode(PositioningMode mode) {
    // Only the enum's integer code crosses to native code; a null mode throws NullPointerException
    // here, before any native call.
    alrirexJNI.Sdk_setPositioningMode(swigCPtr, this, mode.swigValue());
  }

  public void setArCameraMatrix(FloatArray16 mtx) {
    alrirexJNI.Sdk_setArCameraMatrix(swigCPtr, this, FloatArray16.getCPtr(mtx), mtx);
  }

  public static double distance(Wgs84 p1, Wgs84 p2) {
    return alrirexJNI.Sdk_distance(Wgs84.getCPtr(p1), p1, Wgs84.getCPtr(p2), p2);
  }

  public static boolean geofenceContainsPoint(Geofence fence, Wgs84 point, int floor) {
    // Like distance and bearing, this needs no Sdk instance; the fence and the point each go as a
    // handle plus a wrapper, and a null one passes 0.
    return alrirexJNI.Sdk_geofenceContainsPoint(Geofence.getCPtr(fence), fence, Wgs84.getCPtr(point), point, floor);
  }

  public static double bearing(Wgs84 p1, Wgs84 p2) {
    return alrirexJNI.Sdk_bearing(Wgs84.getCPtr(p1), p1, Wgs84.getCPtr(p2), p2);
  }

  public static Route routeFromJson(String json) {
    // Parses the JSON natively and wraps the resulting route with ownership true.
    return new Route(alrirexJNI.Sdk_routeFromJson(json), true);
  }

  public static Route routeFromLatLngFloors(SWIGTYPE_p_std__vectorT_alrirex__LatLngFloor_t pooses) {
    return new Route(alrirexJNI.Sdk_routeFromLatLngFloors(SWIGTYPE_p_std__vectorT_alrirex__LatLngFloor_t.getCPtr(pooses)), true);
  }

  public boolean isArLoggingEnabled() {
    return alrirexJNI.Sdk_isArLoggingEnabled(swigCPtr, this);
  }

  public void logArCameraToWorldMatrix(FloatArray16 matrix) {
    alrirexJNI.Sdk_logArCameraToWorldMatrix(swigCPtr, this, FloatArray16.getCPtr(matrix), matrix);
  }

  public boolean addDynamicGeofence(Geofence geofence) {
    return alrirexJNI.Sdk_addDynamicGeofence(swigCPtr, this, Geofence.getCPtr(geofence), geofence);
  }

  public void removeDynamicGeofence(String geofenceId) {
    alrirexJNI.Sdk_removeDynamicGeofence(swigCPtr, this, geofenceId);
  }

  public void addExternalBias(Bias bias) {
    alrirexJNI.Sdk_addExternalBias(swigCPtr, this, Bias.getCPtr(bias), bias);
  }

  public byte[] finishRecordingBinaryLog() {
    // Returns the recorded log as a Java byte array produced by the native call.
    return alrirexJNI.Sdk_finishRecordingBinaryLog(swigCPtr, this);
  }

  /**
   * Native configuration handed to the Sdk constructor. It has the same handle and ownership
   * lifecycle as the outer class, so delete, finalize and swigRelease behave the same way on its
   * own handle.
   */
  public static class Config {
    private transient long swigCPtr;
    public transient boolean swigCMemOwn;

    public Config(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    public static long getCPtr(Config obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    public static long swigRelease(Config obj) {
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
          alrirexJNI.delete_Sdk_Config(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public void setBackend(String backend) {
      // Backend and key are stored in and read back from the native object, not kept in Java
      // fields.
      alrirexJNI.Sdk_Config_backend_set(swigCPtr, this, backend);
    }

    public String getBackend() {
      return alrirexJNI.Sdk_Config_backend_get(swigCPtr, this);
    }

    public void setKey(String key) {
      alrirexJNI.Sdk_Config_key_set(swigCPtr, this, key);
    }

    public String getKey() {
      return alrirexJNI.Sdk_Config_key_get(swigCPtr, this);
    }

    public void setManualBinlog(ManualBinlog value) {
      // A null value throws NullPointerException before the native call.
      alrirexJNI.Sdk_Config_manualBinlog_set(swigCPtr, this, value.swigValue());
    }

    public ManualBinlog getManualBinlog() {
      // An unknown native code makes swigToEnum throw IllegalArgumentException.
      return ManualBinlog.swigToEnum(alrirexJNI.Sdk_Config_manualBinlog_get(swigCPtr, this));
    }

    /**
     * Allocates a fresh native config and takes ownership of it.
     */
    public Config() {
      this(alrirexJNI.new_Sdk_Config(), true);
    }

    /**
     * Same constant scheme as Availability: DISABLED 0, DEFAULT 1, FULL 2, assigned in declaration
     * order.
     */
    public final static class ManualBinlog {
      public final static ManualBinlog DISABLED =
        new ManualBinlog("DISABLED");
      public final static ManualBinlog DEFAULT =
        new ManualBinlog("DEFAULT");
      public final static ManualBinlog FULL =
        new ManualBinlog("FULL");

      public final int swigValue() {
        return swigValue;
      }

      public String toString() {
        return swigName;
      }

      /**
       * Takes the direct index when the code equals its position, so 1 gives DEFAULT; otherwise it
       * scans the table, and if no constant matches it throws.
       */
      public static ManualBinlog swigToEnum(int swigValue) {
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
          return swigValues[swigValue];
        for (int i = 0; i < swigValues.length; i++)
          if (swigValues[i].swigValue == swigValue)
            return swigValues[i];
        throw new IllegalArgumentException(
          Texts.join("No enum ", ManualBinlog.class, " with value ", swigValue));
      }

      private ManualBinlog(String swigName) {
        this.swigName = swigName;
        this.swigValue = swigNext++;
      }

      private ManualBinlog(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
        swigNext = swigValue + 1;
      }

      private ManualBinlog(String swigName, ManualBinlog swigEnum) {
        this.swigName = swigName;
        this.swigValue = swigEnum.swigValue;
        swigNext = this.swigValue + 1;
      }

      private static ManualBinlog[] swigValues =
        {DISABLED, DEFAULT, FULL};
      private static int swigNext = 0;
      private final int swigValue;
      private final String swigName;
    }

  }

  /**
   * Creates the native Sdk from the platform and config handles and owns the result; the config
   * wrapper is also passed so it stays reachable during construction.
   */
  public Sdk(SWIGTYPE_p_alrirex__Platform platform, Config config) {
    this(alrirexJNI.new_Sdk(SWIGTYPE_p_alrirex__Platform.getCPtr(platform), Config.getCPtr(config), config), true);
  }

}
