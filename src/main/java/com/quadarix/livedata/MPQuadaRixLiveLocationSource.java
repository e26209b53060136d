/*
 * Subclasses the core location source without adding behaviour of its own.
 */
package com.quadarix.livedata;

import android.content.Context;

import com.quadarix.core.MPQuadaRixLocationSource;

import java.lang.ref.WeakReference;

/**
 * The location source the SDK registers for the solution's locations; a source id other than
 * null names a further source of the solution.
 */
public class MPQuadaRixLiveLocationSource extends MPQuadaRixLocationSource {
    /**
     * The weakly held context and the source id go to the parent unchanged.
     */
    public MPQuadaRixLiveLocationSource(WeakReference<Context> context, String sourceId) {
        super(context, sourceId);
    }
}
