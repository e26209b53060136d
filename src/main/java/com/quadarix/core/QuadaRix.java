/*
 * Static facade over the QuadaRixInternal singleton: every public method forwards to it. The
 * location queries go through its LocationCache and answer with null, an empty list or an error
 * when no cache exists, which is the case before the solution has resolved and after terminate.
 */
package com.quadarix.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry point: start it with initialize(context, apiKey, listener), synchronize the
 * content, then find venues, buildings and locations.
 */
public class QuadaRix {
    private QuadaRix() {}

    /**
     * Starts the SDK for the API key. The listener hears on the main thread when the solution has
     * resolved, or the error when it could not.
     */
    public static void initialize(@NonNull Context context, @NonNull String apiKey, @Nullable OnQuadaRixReadyListener listener) {
        QuadaRixInternal.getInstance().initialize(context, apiKey, listener);
    }

    /**
     * Runs the listener once QuadaRix is ready (at once when it is), or with the error when the
     * start failed.
     */
    public static void addOnQuadaRixReadyListener(@NonNull OnQuadaRixReadyListener listener) {
        getInternal().addOnQuadaRixReadyListener(listener);
    }

    /**
     * Loads the solution's content; the listener hears when it is there.
     */
    public static void synchronizeContent(@Nullable OnSyncDataReadyListener listener) {
        // Always a full synchronization, so content that is already loaded is fetched again.
        getInternal().synchronizeContent(true, listener);
    }

    /**
     * True once initialize was called, until onApplicationTerminate.
     */
    public static boolean isInitialized() {
        return getInternal().isInitialized();
    }

    /**
     * True once the solution has resolved.
     */
    public static boolean isReady() {
        return getInternal().isReady();
    }

    /**
     * The API key, or an empty string before initialize.
     */
    @NonNull
    public static String getAPIKey() {
        final String key = getInternal().getAPIKey();
        return key != null ? key : "";
    }

    @Nullable
    public static String getLanguage() {
        // Null until the solution has resolved, and null again after terminate.
        return getInternal().getLanguage();
    }

    /**
     * Changes the language of the content; the locations are loaded again in it.
     */
    public static void setLanguage(@NonNull String language) {
        getInternal().setLanguage(language);
    }

    @Nullable
    public static Context getContext() {
        // Null before the first initialize; terminate leaves it set.
        return getInternal().getContext();
    }

    @Nullable
    public static MPSolution getSolution() {
        return getInternal().getSolution();
    }

    @Nullable
    public static MPVenueCollection getVenues() {
        // Null until the first synchronization has applied content, and null again after
        // terminate.
        return getInternal().getVenues();
    }

    @Nullable
    public static MPBuildingCollection getBuildings() {
        return getInternal().getBuildings();
    }

    @Nullable
    public static MPLocation getLocationById(@Nullable String locationId) {
        // Null when no cache exists; otherwise the cache's lookup decides the result for an
        // unknown or null id.
        final LocationCache cache = getInternal().getLocationService();
        return cache != null ? cache.getLocation(locationId) : null;
    }

    /**
     * Finds the locations matching the query and filter (null for none). The listener is called on
     * the main thread when this is called from it, else in the background.
     */
    public static void getLocationsAsync(@Nullable MPQuery query, @Nullable MPFilter filter, @NonNull OnLocationsReadyListener listener) {
        final LocationCache cache = getInternal().getLocationService();
        // Without a cache, the listener is called at once on the calling thread with an empty list
        // and a data-sources error, not through the main-thread handoff.
        if (cache == null) {
            listener.onLocationsReady(new ArrayList<>(), new MIError(MIErrorEnum.DATALOADER_LOCATION_DATA_SOURCES_ERROR));
            return;
        }
        cache.queryLocationsAsync(query, filter, listener);
    }

    /**
     * The locations with these external ids, in the order of the ids.
     */
    @NonNull
    public static List<MPLocation> getLocationsByExternalIds(@NonNull List<String> externalIds) {
        final LocationCache cache = getInternal().getLocationService();
        return cache != null ? cache.getLocationsByExternalIds(externalIds) : new ArrayList<>();
    }

    /**
     * Uses the app's own location sources instead of the SDK's; the listener hears when they are
     * ready.
     */
    public static void setLocationSources(@NonNull List<MPLocationSource> sources, @Nullable OnResultReadyListener listener) {
        // The null id list tells the internal method that these are app sources;
        // setLocationSourceIds passes null sources instead.
        getInternal().setLocationSources(sources, null, listener);
    }

    /**
     * Uses the solution's location sources with these ids (a venue id each) in place of the
     * default source; the listener hears when they are ready.
     */
    public static void setLocationSourceIds(@NonNull List<String> sourceIds, @Nullable OnResultReadyListener listener) {
        // With null sources the internal method takes the ids; if sources are already registered,
        // the ids are added as live sources.
        getInternal().setLocationSources(null, sourceIds, listener);
    }

    /**
     * Removes the sources with these ids that setLocationSourceIds added; their locations go.
     */
    public static void removeLocationSourceIds(@NonNull List<String> sourceIds) {
        final LocationCache cache = getInternal().getLocationService();
        // Before the start has built a cache there is nothing to remove, so the call does nothing.
        if (cache != null) {
            cache.removeSources(sourceIds);
        }
    }

    /**
     * The registered location sources.
     */
    @NonNull
    public static List<MPLocationSource> getLocationSources() {
        final LocationCache cache = getInternal().getLocationService();
        // Gives a fresh empty list when there is no cache or the cache has no sources.
        return cache != null && cache.hasSources() ? cache.getSources() : new ArrayList<>();
    }

    /**
     * The combined status of the registered location sources.
     */
    @Nullable
    public static MPLocationSourceStatus getLocationSourcesStatus() {
        final LocationCache cache = getInternal().getLocationService();
        // Null when no cache exists.
        return cache != null ? cache.getStatus() : null;
    }

    static NetworkMonitor getNetworkMonitor() {
        // Null before the first initialize, which creates the monitor; terminate keeps it.
        return getInternal().getNetworkMonitor();
    }

    /**
     * The running SDK instance (the same as getInternal()).
     */
    @NonNull
    public static QuadaRixInternal getInstance() {
        // Both accessors return the lazily created singleton, which terminate resets but never
        // replaces.
        return QuadaRixInternal.getInstance();
    }

    @NonNull
    public static QuadaRixInternal getInternal() {
        return QuadaRixInternal.getInstance();
    }

    /**
     * Ends the SDK; call when the application terminates.
     */
    public static void onApplicationTerminate() {
        // Raises the internal generation, so answers still in flight from the ended run are
        // dropped.
        getInternal().terminate();
    }
}
