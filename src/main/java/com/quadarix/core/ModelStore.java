/*
 * Process-wide cache of model file text keyed by URL: find returns what has already loaded and, on
 * a miss, queues a single HTTP request whose callback stores a 200 answer.
 */
package com.quadarix.core;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the 3D models display rules name, by key (the model's URL), loading each through
 * {@link HttpClient} the first time it is asked for.
 */
final class ModelStore
{
    private static final ModelStore INSTANCE = new ModelStore();

    private final Map<String, String> models = new ConcurrentHashMap<>();
    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    private ModelStore() {}

    static ModelStore getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return The model file's content, or null until it has loaded. The first call for a key
     * starts the load; a failed load is tried again on the next call.
     */
    String find(String key)
    {
        String model = models.get(key);
        // loading.add returns false while a request for the key is in flight, so repeated misses
        // start no second request.
        if (model == null && key != null && loading.add(key)) {
            HttpRequest request = new HttpRequest.HttpRequestBuilder(key).build();
            HttpClient.enqueue(request, (req, responseData, statusCode, errorMessage) -> {
                if (statusCode == 200 && responseData != null) {
                    models.put(key, responseData);
                }
                // Removed on every outcome; after a failure the model stays absent, so the next
                // find starts a new request.
                loading.remove(key);
            });
        }
        return model;
    }
}
