/*
 * Static functions keyed by long handles send every call into one synchronized in-memory table, so
 * the Sdk and SdkConfig wrappers can be built, configured and freed without a native library. The
 * Java object passed beside each handle is always ignored; only the handle is used.
 */
package com.alrirex.android.sdk._internal.nativesdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JNI module of the native positioning engine (a native library that can't be had
 * here). Plain Java, with only the static methods that Sdk and SdkConfig call.
 *
 * It keeps a table of native objects by handle (configs, SDKs and routes; feature and radio sensor
 * configs and callbacks are the handles stored on them): new_* gives a fresh non-zero handle,
 * delete_* frees it, each setter stores its value and each getter hands back what was stored (zero
 * or null where nothing was). Sdk_version() answers the stand-in's own version; the other calls are
 * recorded on their object's entry. Nothing here positions.
 */
public class alrirexJNI {
  private static final Table table = new Table();

  /** Handle -> (field name -> value); the calls recorded on an object are kept under "calls". */
  private static final class Table {
    private final Map<Long, Map<String, Object>> objects = new HashMap<>();
    private long next = 1;

    synchronized long create(String kind) {
      Map<String, Object> entry = new HashMap<>();
      entry.put("kind", kind);
      entry.put("calls", new ArrayList<List<Object>>());
      objects.put(next, entry);
      return next++;
    }

    synchronized void free(long handle) {
      objects.remove(handle);
    }

    synchronized void set(long handle, String field, Object value) {
      Map<String, Object> entry = objects.get(handle);
      if (entry != null)
        entry.put(field, value);
    }

    synchronized Object get(long handle, String field) {
      Map<String, Object> entry = objects.get(handle);
      return (entry == null) ? null : entry.get(field);
    }

    long handle(long handle, String field) {
      Object value = get(handle, field);
      // Every handle field is stored as a boxed long by the setters here, so the cast holds. A
      // missing entry or field gives 0.
      return (value == null) ? 0 : (Long) value;
    }

    @SuppressWarnings("unchecked")
    synchronized void record(long handle, String call, Object... args) {
      Map<String, Object> entry = objects.get(handle);
      if (entry != null) {
        List<Object> recorded = new ArrayList<>();
        recorded.add(call);
        recorded.addAll(Arrays.asList(args));
        ((List<List<Object>>) entry.get("calls")).add(recorded);
      }
    }
  }

  // Life cycle.

  public static long new_Sdk_Config() {
    return table.create("Sdk::Config");
  }

  public static void delete_Sdk_Config(long jarg1) {
    table.free(jarg1);
  }

  public static long new_SdkConfig() {
    return table.create("SdkConfig");
  }

  public static void delete_SdkConfig(long jarg1) {
    table.free(jarg1);
  }

  public static long new_Sdk(long jarg1, long jarg2, Sdk.Config jarg2_) {
    long sdk = table.create("Sdk");
    table.set(sdk, "platform", jarg1);
    table.set(sdk, "config", jarg2);
    return sdk;
  }

  public static void delete_Sdk(long jarg1) {
    table.free(jarg1);
  }

  public static String Sdk_version() {
    return "alrirexJNI stand-in 1.0";
  }

  // Sdk::Config fields.

  public static void Sdk_Config_backend_set(long jarg1, Sdk.Config jarg1_, String jarg2) {
    table.set(jarg1, "backend", jarg2);
  }

  public static String Sdk_Config_backend_get(long jarg1, Sdk.Config jarg1_) {
    return (String) table.get(jarg1, "backend");
  }

  public static void Sdk_Config_key_set(long jarg1, Sdk.Config jarg1_, String jarg2) {
    table.set(jarg1, "key", jarg2);
  }

  public static String Sdk_Config_key_get(long jarg1, Sdk.Config jarg1_) {
    return (String) table.get(jarg1, "key");
  }

  public static void Sdk_Config_manualBinlog_set(long jarg1, Sdk.Config jarg1_, int jarg2) {
    table.set(jarg1, "manualBinlog", jarg2);
  }

  public static int Sdk_Config_manualBinlog_get(long jarg1, Sdk.Config jarg1_) {
    Object value = table.get(jarg1, "manualBinlog");
    return (value == null) ? 0 : (Integer) value;
  }

  // SdkConfig fields.

  public static void SdkConfig_featureConfig_set(long jarg1, SdkConfig jarg1_, long jarg2, FeatureConfig jarg2_) {
    table.set(jarg1, "featureConfig", jarg2);
  }

  public static long SdkConfig_featureConfig_get(long jarg1, SdkConfig jarg1_) {
    return table.handle(jarg1, "featureConfig");
  }

  public static void SdkConfig_radioSensorConfig_set(long jarg1, SdkConfig jarg1_, long jarg2, RadioSensorConfig jarg2_) {
    table.set(jarg1, "radioSensorConfig", jarg2);
  }

  public static long SdkConfig_radioSensorConfig_get(long jarg1, SdkConfig jarg1_) {
    return table.handle(jarg1, "radioSensorConfig");
  }

  // Sdk callbacks.

  public static void Sdk_onHeadingChange_set(long jarg1, Sdk jarg1_, long jarg2) {
    table.set(jarg1, "onHeadingChange", jarg2);
  }

  public static long Sdk_onHeadingChange_get(long jarg1, Sdk jarg1_) {
    return table.handle(jarg1, "onHeadingChange");
  }

  public static void Sdk_onLocation_set(long jarg1, Sdk jarg1_, long jarg2) {
    table.set(jarg1, "onLocation", jarg2);
  }

  public static long Sdk_onLocation_get(long jarg1, Sdk jarg1_) {
    return table.handle(jarg1, "onLocation");
  }

  public static void Sdk_onOrientationChange_set(long jarg1, Sdk jarg1_, long jarg2) {
    table.set(jarg1, "onOrientationChange", jarg2);
  }

  public static long Sdk_onOrientationChange_get(long jarg1, Sdk jarg1_) {
    return table.handle(jarg1, "onOrientationChange");
  }

  public static void Sdk_onAvailability_set(long jarg1, Sdk jarg1_, long jarg2) {
    table.set(jarg1, "onAvailability", jarg2);
  }

  public static long Sdk_onAvailability_get(long jarg1, Sdk jarg1_) {
    return table.handle(jarg1, "onAvailability");
  }

  public static void Sdk_onRegionChange_set(long jarg1, Sdk jarg1_, long jarg2) {
    table.set(jarg1, "onRegionChange", jarg2);
  }

  public static long Sdk_onRegionChange_get(long jarg1, Sdk jarg1_) {
    return table.handle(jarg1, "onRegionChange");
  }

  public static void Sdk_onRoute_set(long jarg1, Sdk jarg1_, long jarg2) {
    table.set(jarg1, "onRoute", jarg2);
  }

  public static long Sdk_onRoute_get(long jarg1, Sdk jarg1_) {
    return table.handle(jarg1, "onRoute");
  }

  public static void Sdk_onRequestWayfinding_set(long jarg1, Sdk jarg1_, long jarg2) {
    table.set(jarg1, "onRequestWayfinding", jarg2);
  }

  public static long Sdk_onRequestWayfinding_get(long jarg1, Sdk jarg1_) {
    return table.handle(jarg1, "onRequestWayfinding");
  }

  public static void Sdk_onExternalRoute_set(long jarg1, Sdk jarg1_, long jarg2) {
    table.set(jarg1, "onExternalRoute", jarg2);
  }

  public static long Sdk_onExternalRoute_get(long jarg1, Sdk jarg1_) {
    return table.handle(jarg1, "onExternalRoute");
  }

  public static void Sdk_onArUpdate_set(long jarg1, Sdk jarg1_, long jarg2) {
    table.set(jarg1, "onArUpdate", jarg2);
  }

  public static long Sdk_onArUpdate_get(long jarg1, Sdk jarg1_) {
    return table.handle(jarg1, "onArUpdate");
  }

  public static void Sdk_onArCameraToWorldMatrix_set(long jarg1, Sdk jarg1_, long jarg2) {
    table.set(jarg1, "onArCameraToWorldMatrix", jarg2);
  }

  public static long Sdk_onArCameraToWorldMatrix_get(long jarg1, Sdk jarg1_) {
    return table.handle(jarg1, "onArCameraToWorldMatrix");
  }

  // Sdk getters of values nothing here sets.

  public static String Sdk_traceId(long jarg1, Sdk jarg1_) {
    return (String) table.get(jarg1, "traceId");
  }

  public static boolean Sdk_isRadioScanCallbackEnabled(long jarg1, Sdk jarg1_) {
    return Boolean.TRUE.equals(table.get(jarg1, "radioScanCallbackEnabled"));
  }

  public static boolean Sdk_isArLoggingEnabled(long jarg1, Sdk jarg1_) {
    return Boolean.TRUE.equals(table.get(jarg1, "arLoggingEnabled"));
  }

  // Sdk calls, recorded on the Sdk's entry.

  public static void Sdk_start(long jarg1, Sdk jarg1_) {
    table.record(jarg1, "start");
  }

  public static void Sdk_setLocationOutputThresholds(long jarg1, Sdk jarg1_, float jarg2, float jarg3) {
    table.record(jarg1, "setLocationOutputThresholds", jarg2, jarg3);
  }

  public static void Sdk_setOrientationOutputThresholds(long jarg1, Sdk jarg1_, float jarg2, float jarg3) {
    table.record(jarg1, "setOrientationOutputThresholds", jarg2, jarg3);
  }

  public static void Sdk_setFloorLock(long jarg1, Sdk jarg1_, boolean jarg2, int jarg3) {
    table.record(jarg1, "setFloorLock", jarg2, jarg3);
  }

  public static void Sdk_setIndoorLock(long jarg1, Sdk jarg1_, boolean jarg2) {
    table.record(jarg1, "setIndoorLock", jarg2);
  }

  public static void Sdk_requestWayfinding(long jarg1, Sdk jarg1_, boolean jarg2, double jarg3, double jarg4, int jarg5) {
    table.record(jarg1, "requestWayfinding", jarg2, jarg3, jarg4, jarg5);
  }

  public static long Sdk_requestWayfindingRoute(long jarg1, Sdk jarg1_, long jarg2, LatLngFloor jarg2_, long jarg3, LatLngFloor jarg3_) {
    long route = table.create("Route");
    table.set(route, "from", jarg2);
    table.set(route, "to", jarg3);
    table.record(jarg1, "requestWayfindingRoute", jarg2, jarg3, route);
    return route;
  }

  public static void Sdk_logExternalRoute(long jarg1, Sdk jarg1_, long jarg2, Route jarg2_) {
    table.record(jarg1, "logExternalRoute", jarg2);
  }

  /** Records the call; returns false, since nothing is replayed here. */
  public static boolean Sdk_replayFile__SWIG_0(long jarg1, Sdk jarg1_, String jarg2, boolean jarg3) {
    table.record(jarg1, "replayFile", jarg2, jarg3);
    return false;
  }

  /** Records the call; returns false, since nothing is replayed here. */
  public static boolean Sdk_replayFile__SWIG_1(long jarg1, Sdk jarg1_, String jarg2) {
    table.record(jarg1, "replayFile", jarg2);
    return false;
  }

  public static void Sdk_setArPlanes(long jarg1, Sdk jarg1_, long jarg2, ArPlaneList jarg2_) {
    table.record(jarg1, "setArPlanes", jarg2);
  }

  public static void Sdk_setLocation__SWIG_0(long jarg1, Sdk jarg1_, long jarg2, Location jarg2_, boolean jarg3) {
    table.record(jarg1, "setLocation", jarg2, jarg3);
  }

  public static void Sdk_setLocation__SWIG_1(long jarg1, Sdk jarg1_, long jarg2, Location jarg2_) {
    table.record(jarg1, "setLocation", jarg2);
  }

  public static void Sdk_setGroundTruth(long jarg1, Sdk jarg1_, long jarg2, Location jarg2_) {
    table.record(jarg1, "setGroundTruth", jarg2);
  }

  public static void Sdk_setPositioningMode(long jarg1, Sdk jarg1_, int jarg2) {
    table.record(jarg1, "setPositioningMode", jarg2);
  }

  public static void Sdk_setArCameraMatrix(long jarg1, Sdk jarg1_, long jarg2, FloatArray16 jarg2_) {
    table.record(jarg1, "setArCameraMatrix", jarg2);
  }

  public static void Sdk_logArCameraToWorldMatrix(long jarg1, Sdk jarg1_, long jarg2, FloatArray16 jarg2_) {
    table.record(jarg1, "logArCameraToWorldMatrix", jarg2);
  }

  /** Records the geofence on the Sdk's entry; true when that entry exists. */
  public static boolean Sdk_addDynamicGeofence(long jarg1, Sdk jarg1_, long jarg2, Geofence jarg2_) {
    table.record(jarg1, "addDynamicGeofence", jarg2);
    // True whenever the Sdk handle is still in the table, whatever the geofence handle holds.
    return table.get(jarg1, "kind") != null;
  }

  public static void Sdk_removeDynamicGeofence(long jarg1, Sdk jarg1_, String jarg2) {
    table.record(jarg1, "removeDynamicGeofence", jarg2);
  }

  public static void Sdk_addExternalBias(long jarg1, Sdk jarg1_, long jarg2, Bias jarg2_) {
    table.record(jarg1, "addExternalBias", jarg2);
  }

  /** Records the call; no log is recorded here, so the log is empty. */
  public static byte[] Sdk_finishRecordingBinaryLog(long jarg1, Sdk jarg1_) {
    table.record(jarg1, "finishRecordingBinaryLog");
    return new byte[0];
  }

  // Static Sdk calls. Points and geofences are not objects of the table, so nothing is measured:
  // the answers are zero and false.

  public static double Sdk_distance(long jarg1, Wgs84 jarg1_, long jarg2, Wgs84 jarg2_) {
    return 0;
  }

  public static double Sdk_bearing(long jarg1, Wgs84 jarg1_, long jarg2, Wgs84 jarg2_) {
    return 0;
  }

  public static boolean Sdk_geofenceContainsPoint(long jarg1, Geofence jarg1_, long jarg2, Wgs84 jarg2_, int jarg3) {
    return false;
  }

  public static long Sdk_routeFromJson(String jarg1) {
    long route = table.create("Route");
    table.set(route, "json", jarg1);
    return route;
  }

  public static long Sdk_routeFromLatLngFloors(long jarg1) {
    long route = table.create("Route");
    table.set(route, "latLngFloors", jarg1);
    return route;
  }

}
