/*
 * Works out which documents a dataset's scope needs and how big they are, so a later download
 * knows what to fetch. run turns the dataset's scope and venue list into an ordered map of stored
 * name to URL using getDocuments, getDocumentUrls and getUrl. It puts that map on the dataset's
 * cache item, then fetches every document and adds each body's UTF-8 byte length to the item's
 * sync size. A task built as deferred skips all of this and only reports DEFERRED.
 */
package com.quadarix.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Finds what a dataset's scope covers: gets each document of the scope from the services and
 * sums their sizes in bytes. On FINISHED the dataset's item holds the size and the documents
 * (name to URL) that an ItemUpdateTask then downloads.
 */
class ScopingTask extends SyncTask
{
    /**
     * Also used as a switch label in getUrl, which is why it is a compile-time constant.
     */
    static final String SOLUTION = "solutions";

    /**
     * Document names (the services' sync kinds) of each scope, each scope adding to the one before.
     */
    private static final List<String> BASIC_DOCUMENTS = Arrays.asList(SOLUTION, "appconfig", "venues", "buildings", "categories");
    /**
     * Added only for the DETAILED and FULL scopes.
     */
    private static final List<String> DETAILED_DOCUMENTS = Arrays.asList("locations", "derivedgeometry", "appuserroles");
    /**
     * Added only for the FULL scope.
     */
    private static final List<String> FULL_DOCUMENTS = Arrays.asList("graph", "routelayer");

    /**
     * Documents fetched per venue when the dataset names its venues.
     */
    private static final List<String> VENUE_DOCUMENTS = Arrays.asList("buildings", "locations", "derivedgeometry", "graph", "routelayer");

    private final MPDataSetCache cache;
    private final boolean deferred;

    /**
     * @param deferred true for a task that does nothing and ends with DEFERRED
     */
    ScopingTask(MPDataSetCache cache, boolean deferred)
    {
        this.cache = cache;
        this.deferred = deferred;
    }

    /**
     * The deferred check comes first, so a deferred task never reads the cache or the services.
     */
    @Override
    protected void run()
    {
        if (deferred)
        {
            finish(ScopingStatus.DEFERRED);
            return;
        }

        // Example: scope DETAILED with venues v1 and v2 gives solutions, appconfig, venues,
        // buildings_v1, buildings_v2, categories, locations_v1, locations_v2, derivedgeometry_v1,
        // derivedgeometry_v2, appuserroles.
        Map<String, String> documents = getDocumentUrls(cache);
        // A lambda cannot reassign a local variable, so the running total lives in an AtomicLong.
        // Each fetched document raises it, and the new total is written to the item.
        AtomicLong size = new AtomicLong(0);
        MPDataSetCacheItem item = cache.getCacheItem();
        // The document map is stored before any fetch starts, so the item lists the documents even
        // while the sizes are still being added up.
        item.setDocuments(documents);
        fetchAll(documents, (name, data) ->
        {
            // Sizes are UTF-8 byte counts, not character counts. For example, "é" adds 2, not 1.
            item.setSyncSize(size.addAndGet(data.getBytes(StandardCharsets.UTF_8).length));
        });
    }

    /**
     * @return the document names of the scope; none for null
     */
    static List<String> getDocuments(MPDataSetCacheScope scope)
    {
        List<String> documents = new ArrayList<>();
        if (scope == null)
        {
            return documents;
        }
        documents.addAll(BASIC_DOCUMENTS);
        if (scope == MPDataSetCacheScope.DETAILED || scope == MPDataSetCacheScope.FULL)
        {
            documents.addAll(DETAILED_DOCUMENTS);
        }
        if (scope == MPDataSetCacheScope.FULL)
        {
            documents.addAll(FULL_DOCUMENTS);
        }
        return documents;
    }

    /**
     * @return the dataset's documents, stored name (without ".json") to URL. A document fetched
     * per venue is named "&lt;name&gt;_&lt;venueId&gt;".
     */
    static Map<String, String> getDocumentUrls(MPDataSetCache cache)
    {
        // LinkedHashMap keeps the scope's order, basic documents first, so later fetches and
        // downloads follow that order.
        Map<String, String> urls = new LinkedHashMap<>();
        List<String> venues = cache.getVenues();
        for (String name : getDocuments(cache.getScope()))
        {
            // A venue list that is null or empty counts as no venues. Each per-venue document then
            // gets one unsuffixed entry for the whole solution.
            if (venues != null && !venues.isEmpty() && VENUE_DOCUMENTS.contains(name))
            {
                for (String venueId : venues)
                {
                    urls.put(name + "_" + venueId, getUrl(name, cache.getSolutionId(), venueId));
                }
            }
            else
            {
                urls.put(name, getUrl(name, cache.getSolutionId(), null));
            }
        }
        return urls;
    }

    private static String getUrl(String name, String solutionId, String venueId)
    {
        // Falls back to "en" when no language is set.
        String language = QuadaRix.getLanguage() != null ? QuadaRix.getLanguage() : "en";
        switch (name)
        {
            case SOLUTION:
                return SyncUrls.getSolutionsUrl(solutionId);
            case "appconfig":
                return SyncUrls.getAppConfigUrl(solutionId, language);
            case "venues":
                return SyncUrls.getVenuesUrl(solutionId, language);
            case "buildings":
                return SyncUrls.getBuildingsUrl(solutionId, language, venueId);
            case "categories":
                return SyncUrls.getCategoriesUrl(solutionId, language);
            case "locations":
                return SyncUrls.getLocationsUrl(solutionId, language, null, venueId);
            case "derivedgeometry":
                return SyncUrls.getDerivedGeometryUrl(QuadaRixInternal.DERIVED_TYPES, solutionId, venueId);
            case "appuserroles":
                return SyncUrls.getAppUserRolesUrl(solutionId, language);
            case "graph":
                return SyncUrls.getGraphUrl(solutionId, language, venueId);
            default:
                // Any name not matched above, which in practice is "routelayer", gets the route
                // layer URL.
                return SyncUrls.getRouteLayerUrl(solutionId, language, venueId);
        }
    }
}
