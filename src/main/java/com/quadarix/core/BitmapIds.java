/*
 * A process-wide singleton with two jobs. Static, class-locked state gives each Bitmap object a
 * stable "bitmap-N" id. Instance maps, guarded by the instance lock, keep named images and their
 * sizes. load() fills those maps from URLs on a background thread, and resolve() swaps a large
 * image for a quarter-size copy that it makes once and then caches. lookup() holds the instance
 * lock while it calls getIdFor, which also takes the class lock, so the locks are always taken in
 * that order.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives every bitmap an id, and keeps named images (2D models, label graphics) with their sizes.
 * Thread-safe: view models are built from a parallel stream.
 */
final class BitmapIds
{
    /**
     * Below this zoom an image larger than {@link #MAX_UNSCALED_SIZE} on a side is drawn from its
     * quarter-size variant, named with {@link #SCALED_SUFFIX}.
     */
    static final float SCALING_ZOOM = 19.0f;
    static final int MAX_UNSCALED_SIZE = 1024;
    static final String SCALED_SUFFIX = "0.25";

    private static final BitmapIds INSTANCE = new BitmapIds();

    // Bitmap keeps Object's identity equals, so each bitmap object gets its own id.
    private static final Map<Bitmap, String> ids = new WeakHashMap<>();
    /**
     * Incremented only inside getIdFor under the class lock; the first id given out is 1.
     */
    private static int lastId;

    private final Map<String, Bitmap> images = new HashMap<>();
    private final Map<String, MPIconSize> sizes = new HashMap<>();
    /**
     * URLs whose background fetch is in flight. It is a concurrent set because load() itself is
     * not synchronized.
     */
    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    private BitmapIds() {}

    static BitmapIds getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return The id of the bitmap, "bitmap-1", "bitmap-2" … in the order bitmaps are first seen;
     * the same bitmap always gets the same id. Null for a null bitmap.
     */
    static synchronized String getIdFor(Bitmap bitmap)
    {
        if (bitmap == null) {
            return null;
        }
        String id = ids.get(bitmap);
        if (id == null) {
            id = "bitmap-" + (++lastId);
            ids.put(bitmap, id);
        }
        return id;
    }

    /**
     * Keeps the image under the key, with its size, replacing what the key held.
     */
    synchronized void put(String key, Bitmap image)
    {
        images.put(key, image);
        // The image must be non-null, since its width and height are read here to build the stored
        // size.
        sizes.put(key, new MPIconSize(image.getWidth(), image.getHeight()));
    }

    synchronized boolean contains(String key)
    {
        return images.containsKey(key);
    }

    /**
     * @return The size of the image kept under the key, or null if there is none.
     */
    synchronized MPIconSize getSize(String key)
    {
        return sizes.get(key);
    }

    /**
     * @return The image kept under the key with its id; the icon is null if the key holds none.
     */
    synchronized IconResult lookup(String key)
    {
        Bitmap image = images.get(key);
        // For a key with no image getIdFor returns null, so the result holds a null icon and a
        // null id.
        return new IconResult(image, getIdFor(image));
    }

    /**
     * @return The image kept under the URL, as {@link #lookup} gives it. The first call for a URL
     * starts loading it through {@link HttpClient} in the background; until it has loaded the icon
     * is null. A failed load is tried again on the next call.
     */
    IconResult load(String url)
    {
        IconResult result = lookup(url);
        // add returns false while a fetch for the URL is already running, so at most one
        // background load per URL runs at a time.
        if (result.getIcon() == null && loading.add(url)) {
            MainThreadExecutor.runInBackground(() -> {
                byte[] bytes = HttpClient.getBytes(url);
                // decodeByteArray gives null for bytes it cannot decode, which is handled like a
                // failed download: nothing is stored.
                Bitmap image = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                if (image != null) {
                    put(url, image);
                }
                // Runs after success and after failure alike, so a URL that failed to load can be
                // fetched again by a later load() call.
                loading.remove(url);
            });
        }
        return result;
    }

    /**
     * @return The image to draw for the key at this zoom: the image itself, or its quarter-size
     * variant when {@link #needsScaling} says so (made on first use and kept under the suffixed
     * key). Null if the key holds no image.
     */
    synchronized Bitmap resolve(String key, float zoom)
    {
        Bitmap image = images.get(key);
        if (image == null || !needsScaling(zoom, image.getHeight(), image.getWidth())) {
            return image;
        }
        // The variant's key is built from the original key and SCALED_SUFFIX by PathUtils, and the
        // variant is stored under that key next to the original.
        String scaledKey = PathUtils.appendSuffix(new StringBuilder(), key, SCALED_SUFFIX);
        Bitmap scaled = images.get(scaledKey);
        if (scaled == null) {
            // Each side is divided by 4 with a floor of one pixel. For example, 2048×1536 becomes
            // 512×384, and 4000×2 becomes 1000×1 rather than 1000×0.
            scaled = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / 4), Math.max(1, image.getHeight() / 4), true);
            put(scaledKey, scaled);
        }
        return scaled;
    }

    /**
     * @return True when an image of this size is drawn from its quarter-size variant at this
     * zoom: below zoom {@link #SCALING_ZOOM}, with a side over {@link #MAX_UNSCALED_SIZE} pixels.
     */
    static boolean needsScaling(float zoom, int height, int width)
    {
        // Examples: at zoom 18, a 1500×800 image needs scaling. At zoom 19 it does not, and a
        // 1024×1024 image never does, because the test is strictly greater than 1024. Argument
        // order does not matter, since only the larger side counts.
        return zoom < SCALING_ZOOM && Math.max(height, width) > MAX_UNSCALED_SIZE;
    }
}
