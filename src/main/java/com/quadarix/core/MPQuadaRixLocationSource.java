/*
 * Loads a solution's locations over HTTP, parses them and keeps one MPLocation per id across
 * loads. loadLocations runs fetch in the background and refresh runs it on the calling thread;
 * fetch requests and parses, then hands the answer to apply, which skips an answer identical to
 * the last one and otherwise merges it and notifies observers. Status goes from NOT_INITIALIZED
 * through INITIALISING to AVAILABLE or UNAVAILABLE by way of setStatus, which tells the observers
 * and then the internal listener. The lock on the locations map also guards lastResponse, and
 * terminate silences every later event.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's location source: the solution's locations from the services
 * (SyncUrls.getLocationsUrl, in the source's language, for the app user roles, and for the venue
 * that the source key names; the default source, with a null key, has every venue). It keeps one
 * MPLocation per id and updates it in place when it loads again; observers hear of updated and
 * deleted locations and of status changes.
 */
public class MPQuadaRixLocationSource implements MPLocationSource {
    /**
     * Shared by all instances, so each source gets a distinct id, starting at 1.
     */
    private static final AtomicInteger nextSourceId = new AtomicInteger(1);

    /**
     * Hears of the source's status changes.
     */
    public interface OnStatusChangeListener {
        void onStatusChange(MPLocationSourceStatus status, MPLocationSource source);
    }

    private final String sourceKey;
    private final int sourceId = nextSourceId.getAndIncrement();
    /**
     * Keyed by location id, in the order of the last answer; the map is also the lock for
     * lastResponse.
     */
    private final LinkedHashMap<String, MPLocation> locations = new LinkedHashMap<>();
    /**
     * Copy-on-write, so observers may add or remove themselves while a notification loop is
     * running without disturbing it.
     */
    private final List<MPLocationsObserver> observers = new CopyOnWriteArrayList<>();
    private volatile MPLocationSourceStatus status = MPLocationSourceStatus.NOT_INITIALIZED;
    private volatile OnStatusChangeListener internalStatusListener;
    private volatile String language;
    private volatile boolean terminated;
    /**
     * The raw body of the last applied answer; an identical body turns apply into a no-op.
     */
    private String lastResponse;

    /**
     * @param sourceKey the key of the source, a venue id; null is the solution's default source.
     */
    public MPQuadaRixLocationSource(WeakReference<Context> context, String sourceKey) {
        this.sourceKey = sourceKey;
        // The language is captured here; later changes arrive only through setLanguage.
        this.language = QuadaRix.getLanguage();
    }

    @Override
    public List<MPLocation> getLocations() {
        synchronized (locations) {
            // A snapshot copy, so callers can iterate it while a load rebuilds the map.
            return new ArrayList<>(locations.values());
        }
    }

    @Override
    public void addLocationsObserver(MPLocationsObserver observer) {
        // An observer that is already registered is not added twice, so it hears each event once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeLocationsObserver(MPLocationsObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    @Override
    public MPLocationSourceStatus getStatus() {
        return status;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    /**
     * Forgets the last answer, so the next load counts as a change.
     */
    @Override
    public void clearCache() {
        synchronized (locations) {
            lastResponse = null;
        }
    }

    /**
     * Stops the source: observers are dropped and answers still on their way are ignored.
     */
    @Override
    public void terminate() {
        // Set first, so a fetch that is already in flight drops its answer and setStatus stays
        // silent from now on.
        terminated = true;
        observers.clear();
        internalStatusListener = null;
        // Assigned directly, not through setStatus, so no one is told, and nothing changes it
        // afterwards because setStatus ignores every call once the source is terminated.
        status = MPLocationSourceStatus.NOT_INITIALIZED;
    }

    /**
     * The listener (null clears it) hears every status change, after the observers.
     */
    public void setInternalOnStatusChangeListener(OnStatusChangeListener listener) {
        internalStatusListener = listener;
    }

    /**
     * A new language loads the locations again, unless the source has not loaded yet. Every
     * location is then reported updated, also when the answer is the same.
     */
    public void setLanguage(String language) {
        // Only a non-null language that differs from the current one counts as a change.
        final boolean changed = language != null && !language.equals(this.language);
        this.language = language;
        // Before the first load there is nothing to reload. clearCache runs first so that apply
        // cannot skip the new answer as unchanged.
        if (changed && status != MPLocationSourceStatus.NOT_INITIALIZED) {
            clearCache();
            loadLocations(null);
        }
    }

    /**
     * Loads the locations in the background; the listener (may be null) hears the result.
     */
    public void loadLocations(OnResultReadyListener listener) {
        // Set on the caller's thread before the background work starts, so observers see
        // INITIALISING at once.
        setStatus(MPLocationSourceStatus.INITIALISING);
        MainThreadExecutor.runInBackground(() -> {
            final boolean loaded = fetch() != null;
            if (listener != null && !terminated) {
                // Success passes null; any failure, including a missing solution or unreadable
                // JSON, is reported as a network error.
                listener.onResultReady(loaded ? null : new MIError(MIErrorEnum.DATALOADER_LOCATIONS_NETWORK_ERROR));
            }
        });
    }

    /**
     * Loads the locations on the calling thread and tells whether they changed.
     */
    public boolean refresh() {
        final Boolean changed = fetch();
        // A failed request and an unchanged answer both give false.
        return changed != null && changed;
    }

    /**
     * Removes the locations from the source and tells the observers they are deleted.
     */
    public void removeLocations(List<MPLocation> removed) {
        final List<MPLocation> deleted = new ArrayList<>();
        synchronized (locations) {
            for (final MPLocation location : removed) {
                // Removed by id; only ids that are still held are reported, as the objects the
                // caller passed in.
                if (locations.remove(location.getLocationId()) != null) {
                    deleted.add(location);
                }
            }
        }
        // Nothing is sent when none of the given locations was held.
        if (!deleted.isEmpty()) {
            for (final MPLocationsObserver observer : observers) {
                observer.onLocationsDeleted(deleted, this);
            }
        }
    }

    /**
     * Requests the locations and applies them. Null when the request failed, else whether
     * anything changed.
     */
    private Boolean fetch() {
        final MPSolution solution = QuadaRix.getSolution();
        // Without a solution there is no URL to build, so the source turns UNAVAILABLE.
        if (solution == null || terminated) {
            setStatus(MPLocationSourceStatus.UNAVAILABLE);
            return null;
        }
        final String url = SyncUrls.getLocationsUrl(solution.getId(), language, QuadaRix.getInternal().getAppUserRoles(), sourceKey);
        // Runs on whatever thread called fetch: a background thread for loadLocations, the
        // caller's thread for refresh.
        final String body = HttpClient.get(url);
        // A source terminated during the request drops the answer without a status change.
        if (terminated) {
            return null;
        }
        // A null body is treated as a failed request.
        if (body == null) {
            setStatus(MPLocationSourceStatus.UNAVAILABLE);
            return null;
        }
        final List<MPLocation> parsed;
        try {
            parsed = MPJsonParser.parseList(body, MPLocation.class);
        } catch (JsonParseException | IllegalStateException e) {
            MPDebugLog.LogE("MPQuadaRixLocationSource", "Locations could not be read: " + e.getMessage());
            setStatus(MPLocationSourceStatus.UNAVAILABLE);
            return null;
        }
        // Status turns AVAILABLE after the observers have heard the changes, and also when the
        // answer was unchanged.
        final boolean changed = apply(body, parsed);
        setStatus(MPLocationSourceStatus.AVAILABLE);
        return changed;
    }

    private boolean apply(String response, List<MPLocation> parsed) {
        final List<MPLocation> updated = new ArrayList<>(parsed.size());
        final List<MPLocation> deleted;
        synchronized (locations) {
            // Compared as raw text, so a body that differs only in whitespace still counts as a
            // change.
            if (response.equals(lastResponse)) {
                return false;
            }
            lastResponse = response;
            // Works on a copy of the old map: each id found in the answer is taken out of the
            // copy, so whatever is left at the end is the deleted set.
            final LinkedHashMap<String, MPLocation> previous = new LinkedHashMap<>(locations);
            locations.clear();
            // Example: holding a and b, the answer [b, c] gives map order b, c, updated [b, c]
            // with b the same object as before, and deleted [a].
            for (final MPLocation location : parsed) {
                final MPLocation existing = previous.remove(location.getLocationId());
                if (existing != null) {
                    // Reusing the old object keeps its numeric and source ids and any map keyed by
                    // it.
                    existing.update(location);
                    locations.put(existing.getLocationId(), existing);
                    updated.add(existing);
                } else {
                    // If one id appears twice in an answer, the later parsed object replaces the
                    // earlier one in the map and both are reported updated.
                    locations.put(location.getLocationId(), location);
                    updated.add(location);
                }
            }
            deleted = new ArrayList<>(previous.values());
        }
        // Notified outside the lock, so observers do not hold up getLocations on other threads.
        // Every location in the answer is reported updated, whether or not it changed.
        for (final MPLocationsObserver observer : observers) {
            if (!deleted.isEmpty()) {
                observer.onLocationsDeleted(deleted, this);
            }
            observer.onLocationsUpdated(updated, this);
        }
        return true;
    }

    private void setStatus(MPLocationSourceStatus newStatus) {
        // A repeated status is not sent again, and a terminated source sends nothing.
        if (status == newStatus || terminated) {
            return;
        }
        status = newStatus;
        for (final MPLocationsObserver observer : observers) {
            observer.onStatusChanged(newStatus, this);
        }
        // Read once into a local, so a concurrent terminate that clears the field cannot null it
        // between the check and the call.
        final OnStatusChangeListener listener = internalStatusListener;
        if (listener != null) {
            listener.onStatusChange(newStatus, this);
        }
    }
}
