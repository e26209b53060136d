/*
 * Static wrapper over android.util.Log that puts sGeneralTag before every tag, plus two
 * process-wide debug flags read through isDeveloperMode and isRenderAll.
 */
package com.quadarix.core;

import android.util.Log;

/**
 * The SDK's log, with its debug switches.
 */
class MPDebugLog {
    /**
     * The trailing space separates the prefix from the tag: tag "Cache" logs as "QuadaRix Cache".
     */
    static String sGeneralTag = "QuadaRix ";
    static boolean sDeveloperMode = false;
    static boolean sRenderAll = false;

    private MPDebugLog() {}

    /**
     * In developer mode misuse of the API throws instead of only being logged.
     */
    static boolean isDeveloperMode() {
        return sDeveloperMode;
    }

    /**
     * When set, every location in view is rendered, without culling or clustering.
     */
    static boolean isRenderAll() {
        return sRenderAll;
    }

    static void LogE(String tag, String msg) {
        // String.valueOf turns a null message into "null", so logging a null never throws here.
        Log.e(sGeneralTag + tag, String.valueOf(msg));
    }

    static void LogW(String tag, String msg) {
        Log.w(sGeneralTag + tag, String.valueOf(msg));
    }

    static void LogI(String tag, String msg) {
        Log.i(sGeneralTag + tag, String.valueOf(msg));
    }
}
