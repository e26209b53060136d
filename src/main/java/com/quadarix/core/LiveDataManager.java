package com.quadarix.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the live data domain types a MapControl has enabled, with their update listeners.
 */
final class LiveDataManager
{
    private final MapControlSource source;
    private final MapControlCallbacks callbacks;
    private final SelectionCallbacks selectionCallbacks;
    private final WeakReference<Context> contextRef;
    private final Map<String, OnLiveLocationUpdateListener> domainListeners = new HashMap<>();

    LiveDataManager(MapControlSource source, MapControlCallbacks callbacks, SelectionCallbacks selectionCallbacks,
                    WeakReference<Context> contextRef)
    {
        this.source = source;
        this.callbacks = callbacks;
        this.selectionCallbacks = selectionCallbacks;
        this.contextRef = contextRef;
    }

    /**
     * @param enable   false leaves the domain type off
     * @param listener told of updated locations of the domain type; may be null
     */
    void enableLiveData(@NonNull String domainType, boolean enable, @Nullable OnLiveLocationUpdateListener listener)
    {
        if (!enable) {
            disableLiveData(domainType);
            return;
        }
        domainListeners.put(domainType, listener);
        // TODO: Live data — subscribe to the domain type's updates for the locations in view
    }

    void disableLiveData(@NonNull String domainType)
    {
        domainListeners.remove(domainType);
        // TODO: Live data — unsubscribe from the domain type's updates
    }

    boolean isLiveDataEnabled(@NonNull String domainType) {
        return domainListeners.containsKey(domainType);
    }

    /**
     * Called when the floor changes: the subscriptions follow the floor in view.
     */
    void onFloorUpdate()
    {
        // TODO: Live data — renew the subscriptions for the new floor
    }

    void destroy()
    {
        domainListeners.clear();
    }
}
