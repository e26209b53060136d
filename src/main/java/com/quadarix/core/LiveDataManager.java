/*
 * Watches live data for the locations on screen. enableLiveData registers a domain type with its
 * listener and starts a main-thread Handler loop that every REFRESH_INTERVAL_MS asks the
 * LocationCache to refresh its sources on a background thread. When the cache reports a change,
 * report compares each in-scope location's position and live string with the baseline in watched,
 * tells the listeners of changed ones and redraws once. watch rebuilds that baseline whenever the
 * set of domain types or the floor changes, and stop or destroy end the loop.
 */
package com.quadarix.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps the live data domain types a MapControl has enabled, with their update listeners. While
 * any is enabled, the live location sources are refreshed at a steady interval; each location of
 * an enabled domain type on the current building and floor whose position or live values changed
 * is reported to that domain's listener, and the map is redrawn.
 */
final class LiveDataManager
{
    /**
     * Delay between refresh ticks, 5 s; each tick posts the next one before doing any work, so the
     * cadence holds even when a tick is skipped.
     */
    static final long REFRESH_INTERVAL_MS = 5000;

    private final MapControlSource source;
    private final MapControlCallbacks callbacks;
    /**
     * Domain type to listener; the key set alone decides which locations are in scope, so a type
     * enabled with a null listener is still watched but tells no one.
     */
    private final Map<String, OnLiveLocationUpdateListener> domainListeners = new HashMap<>();

    // Main thread only: the state last seen of each watched location, by location id.
    private final Map<String, String> watched = new HashMap<>();
    /**
     * Bound to the main looper, so refreshTask and the state it touches run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = this::refresh;
    /**
     * True from the first enable until stop; it keeps refreshTask from being posted twice and
     * makes a posted tick or an in-flight result do nothing after stop.
     */
    private boolean scheduled;
    /**
     * Set while a background refresh runs, so a tick that arrives before it finishes does not
     * start a second one.
     */
    private boolean refreshing;
    /**
     * Once set, nothing schedules refreshes again, even if enableLiveData is called later.
     */
    private boolean destroyed;

    LiveDataManager(MapControlSource source, MapControlCallbacks callbacks, SelectionCallbacks selectionCallbacks,
                    WeakReference<Context> contextRef)
    {
        this.source = source;
        this.callbacks = callbacks;
    }

    /**
     * @param enable   true from MapControl, the only caller
     * @param listener told of updated locations of the domain type; may be null
     */
    void enableLiveData(@NonNull String domainType, boolean enable, @Nullable OnLiveLocationUpdateListener listener)
    {
        // Enabling a type that is already enabled replaces its listener.
        domainListeners.put(domainType, listener);
        // Rebaselines with the new type included, so its current values are the starting point and
        // only later changes are reported.
        watch();
        if (!scheduled && !destroyed) {
            scheduled = true;
            handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
        }
    }

    /**
     * With no domain type left, refreshing stops.
     */
    void disableLiveData(@NonNull String domainType)
    {
        domainListeners.remove(domainType);
        // Rebaselines without the removed type, so its locations drop out of watched.
        watch();
        if (domainListeners.isEmpty()) {
            stop();
        }
    }

    /**
     * Called when the floor changes: from now on the locations of the new building and floor are
     * watched.
     */
    void onFloorUpdate()
    {
        watch();
    }

    void destroy()
    {
        destroyed = true;
        domainListeners.clear();
        stop();
    }

    private void stop()
    {
        scheduled = false;
        // Cancels a tick that is already posted; clearing scheduled as well covers a tick or
        // background result that is already under way.
        handler.removeCallbacks(refreshTask);
        watched.clear();
    }

    /**
     * Schedules the next refresh, then refreshes the sources in the background (they ask the
     * services again); a refresh still running is not started twice.
     */
    private void refresh()
    {
        if (destroyed || !scheduled) {
            return;
        }
        // Posted before the checks below, so the loop keeps running while the location service is
        // missing or a refresh is still busy.
        handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
        LocationCache cache = QuadaRix.getInstance().getLocationService();
        // A null location service only skips this tick.
        if (refreshing || cache == null) {
            return;
        }
        refreshing = true;
        MainThreadExecutor.runInBackground(() -> {
            boolean changed = cache.refreshSourcesAndCheck();
            // The result is handled through MainThreadExecutor.execute, where refreshing is reset
            // and report runs only if the sources changed and live data was not stopped in the
            // meantime.
            MainThreadExecutor.execute(() -> {
                refreshing = false;
                if (changed && scheduled) {
                    report();
                }
            });
        });
    }

    /**
     * Tells each domain's listener of its watched locations whose state changed, then redraws.
     */
    private void report()
    {
        List<MPLocation> changed = new ArrayList<>();
        for (MPLocation location : inScope()) {
            String now = stateOf(location);
            // put records the new state and returns the old one; a location seen for the first
            // time has no old state, so it is only recorded and not reported.
            String before = watched.put(location.getLocationId(), now);
            // For example, a location stored as "55.6,12.5|A" that now gives "55.7,12.5|A" is
            // reported; an unchanged string is not.
            if (before != null && !before.equals(now)) {
                changed.add(location);
            }
        }
        if (changed.isEmpty()) {
            return;
        }
        for (MPLocation location : changed) {
            // Iterates a copy of the entries so that a listener that enables or disables a domain
            // type during its callback does not break the loop; each listener hears only of
            // locations that carry live data of its own type, and a location with two enabled
            // types reaches both listeners.
            for (Map.Entry<String, OnLiveLocationUpdateListener> entry : new ArrayList<>(domainListeners.entrySet())) {
                if (entry.getValue() != null && location.getLiveData(entry.getKey()) != null) {
                    entry.getValue().onLiveLocationUpdate(location);
                }
            }
        }
        // One redraw after all listeners have been told, and none when nothing changed.
        callbacks.redraw();
    }

    /**
     * Takes the state of the locations now in scope as the one changes are told against.
     */
    private void watch()
    {
        watched.clear();
        for (MPLocation location : inScope()) {
            watched.put(location.getLocationId(), stateOf(location));
        }
    }

    /**
     * @return the locations of an enabled domain type on the current floor, and in the current
     * building when there is one
     */
    private List<MPLocation> inScope()
    {
        List<MPLocation> result = new ArrayList<>();
        MapState state = source.getMapState();
        MPBuilding building = state.getCurrentBuilding();
        int floorIndex = state.getCurrentFloorIndex();
        List<MPLocation> locations;
        // Copied while holding the list's own lock, so the loop below reads a snapshot that code
        // locking the same list cannot change underneath it.
        synchronized (callbacks.getLocationArrayList()) {
            locations = new ArrayList<>(callbacks.getLocationArrayList());
        }
        for (MPLocation location : locations) {
            // The floor index must always match; the building check applies only when there is a
            // current building, so without one the locations of every building on that floor index
            // count. For example, on floor 1 of building "B", a floor-1 location of building "C"
            // is skipped.
            if (location.getFloorIndex() != floorIndex
                    || (building != null && !Objects.equals(building.getAdministrativeId(), location.getBuilding()))) {
                continue;
            }
            for (String domainType : domainListeners.keySet()) {
                if (location.getLiveData(domainType) != null) {
                    result.add(location);
                    // Stops at the first enabled type found, so a location is added once however
                    // many types it carries.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The location's position and live values, as a string to compare.
     */
    private static String stateOf(MPLocation location)
    {
        MPPoint point = location.getPoint();
        // A missing point gives an empty position part, so only the live values are compared; the
        // "|" keeps the position part and the live part apart.
        return (point != null ? point.getLat() + "," + point.getLng() : "") + "|" + location.live;
    }
}
