/*
 * Exercises the Java wrapper around SDK objects held by handle. It covers property round-trips on
 * Sdk.Config and enum lookup by value. It also checks how a wrapper's ownership of its handle
 * decides whether the handle can be released or deleted. The tests delete the objects they own.
 */
package com.alrirex.android.sdk._internal.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * The generated wrapper against the alrirexJNI stand-in.
 */
public class SdkWrapperTest {

  @Test
  public void configReadsBackKeyAndManualBinlog() {
    Sdk.Config config = new Sdk.Config();
    config.setKey("key-1");
    config.setManualBinlog(Sdk.Config.ManualBinlog.FULL);
    assertEquals("key-1", config.getKey());
    assertEquals(Sdk.Config.ManualBinlog.FULL, config.getManualBinlog());
    config.delete();
  }

  @Test
  public void swigToEnumRefusesUnknownValue() {
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
      () -> Sdk.Config.ManualBinlog.swigToEnum(7));
    // The message names the enum class and the rejected value, here 7.
    assertEquals("No enum class " + Sdk.Config.ManualBinlog.class.getName() + " with value 7", e.getMessage());
  }

  @Test
  public void ownership() {
    Sdk.Config owner = new Sdk.Config();
    // false marks the wrapper as borrowing owner's handle, so releasing it must throw rather than
    // hand out a handle it does not own.
    Sdk.Config borrowed = new Sdk.Config(Sdk.Config.getCPtr(owner), false);
    assertThrows(RuntimeException.class, () -> Sdk.Config.swigRelease(borrowed));
    owner.delete();

    Sdk.Config owned = new Sdk.Config();
    long handle = Sdk.Config.getCPtr(owned);
    assertNotEquals(0, handle);
    // swigRelease returns the handle and zeroes the wrapper's own copy, leaving the caller in
    // charge of it.
    assertEquals(handle, Sdk.Config.swigRelease(owned));
    assertEquals(0, Sdk.Config.getCPtr(owned));

    Sdk.Config config = new Sdk.Config();
    config.delete();
    // A second delete must not fail, and the handle stays zero.
    config.delete();
    assertEquals(0, Sdk.Config.getCPtr(config));
  }

  @Test
  public void callbacksAndFeatureConfigReadBack() {
    Sdk.Config config = new Sdk.Config();
    Sdk sdk = new Sdk(null, config);
    assertNull(sdk.getOnLocation());
    // The getter must return a wrapper around the same handle that was set, 42 here.
    sdk.setOnLocation(new SWIGTYPE_p_std__functionT_void_findooratlas__Location_const_RF_t(42, true));
    assertEquals(42, SWIGTYPE_p_std__functionT_void_findooratlas__Location_const_RF_t.getCPtr(sdk.getOnLocation()));
    sdk.delete();
    config.delete();

    SdkConfig sdkConfig = new SdkConfig();
    sdkConfig.setFeatureConfig(new FeatureConfig(43, false));
    assertEquals(43, FeatureConfig.getCPtr(sdkConfig.getFeatureConfig()));
    sdkConfig.delete();
  }

}
