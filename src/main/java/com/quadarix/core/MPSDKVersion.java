/*
 * Holds the SDK version string as a constant; the private constructor prevents instances.
 */
package com.quadarix.core;

/**
 * The version of this SDK, as reported in usage-log sessions.
 */
public final class MPSDKVersion {

    private static final String SDK_VERSION = "1.0.0";

    private MPSDKVersion() {}

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
