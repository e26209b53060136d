/*
 * A type-safe enum whose constants take consecutive int values from a static counter; swigValue
 * gives that number and toString gives the name.
 */
package com.alrirex.android.sdk._internal.nativesdk;

/**
 * Enum-like class whose integer value crosses into native code through Sdk.setPositioningMode.
 * Declaration order fixes the values: DEFAULT 0.
 */
public final class PositioningMode {
  public final static PositioningMode DEFAULT =
    new PositioningMode("DEFAULT");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  private PositioningMode(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * The constant initializers above run before this line and start from the field's default 0, and
   * this line then resets the counter, so a new constant declared above it gets 1.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
