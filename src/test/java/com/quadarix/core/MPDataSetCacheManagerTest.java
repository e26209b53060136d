/*
 * Checks MPDataSetCacheManager: initialize must come before getInstance, and adding a data set id
 * twice keeps one cache. The managed set is saved to a "datasets" file at the store root and read
 * back at the next start. Synchronizing writes the data set's documents into the key's data
 * folder, and sync sizes can be estimated before syncing. newProcess resets the manager's static
 * fields by reflection before every test, and some tests call it mid-way to act as a restart. Sync
 * listeners report the status codes the tests expect: 1 then 2 for a sync that succeeds, then 3
 * for a sync attempted offline. Cache listeners report 0 when a data set is added and 1 when it is
 * removed.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MPDataSetCacheManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, because await polls this list while listener calls may be adding to it.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();

    /** The manager's statics outlive a test in the same JVM: each test starts like a new process. */
    @Before
    public void newProcess() throws Exception {
        // The private static field names must match the manager's; if one is renamed,
        // getDeclaredField throws and every test fails here.
        Field instance = MPDataSetCacheManager.class.getDeclaredField("instance");
        Field initialized = MPDataSetCacheManager.class.getDeclaredField("initialized");
        Field dataSets = MPDataSetCacheManager.class.getDeclaredField("cachedDataSets");
        for (Field field : Arrays.asList(instance, initialized, dataSets)) {
            field.setAccessible(true);
        }
        // A null instance makes the next getInstance build a new manager, and false makes it throw
        // until initialize runs again.
        instance.set(null, null);
        initialized.set(null, false);
        ((Map<?, ?>) dataSets.get(null)).clear();
    }

    /**
     * Each call registers one more sync listener, and all of them write into the same statuses
     * list.
     */
    private MPDataSetCacheManager manager() {
        MPDataSetCacheManager.initialize(app);
        MPDataSetCacheManager manager = MPDataSetCacheManager.getInstance();
        manager.addMPDataSetCacheSyncListener((cache, status) -> statuses.add(status));
        return manager;
    }

    /**
     * Returns as soon as any 2 is in statuses, so a second call in the same test would not wait;
     * each test syncs once.
     */
    private MPDataSetCache sync(MPDataSetCacheManager manager, MPDataSetCacheScope scope) {
        MPDataSetCache cache = manager.addDataSetWithCachingScope("demo", scope);
        manager.synchronizeDataSets();
        ServicesFixture.await(() -> statuses.contains(2));
        return cache;
    }

    private static File dataDir() {
        // The documents for "demo" live in the folder that getDataDirectory names for the key.
        return LogFileStore.getDirectory(LogFileStore.getDataDirectory("demo"));
    }

    @Test
    public void startsAfterInitializeReadsABrokenFileAsEmptyAndAddsADataSetOnce() {
        assertThrows(IllegalStateException.class, MPDataSetCacheManager::getInstance);
        assertFalse(MPDataSetCacheManager.isInitialized());
        MPDataSetCacheManager.initialize(app);
        assertTrue(MPDataSetCacheManager.isInitialized());
        // A null folder puts "datasets" at the store root, where getInstance reads it. Unparsable
        // text is expected to yield no data sets and the file to be deleted.
        File file = LogFileStore.writeText("datasets", null, "not json");

        MPDataSetCacheManager manager = MPDataSetCacheManager.getInstance();
        assertTrue(manager.getManagedDataSets().isEmpty());
        assertFalse(file.exists());

        List<Integer> changes = new ArrayList<>();
        manager.addMPDataSetCacheListener((cache, status) -> changes.add(status));
        MPDataSetCache cache = manager.addDataSetWithCachingScope("demo", MPDataSetCacheScope.BASIC);
        // Adding the same id again, even with another scope, returns the existing cache, adds no
        // second entry and reports no second change.
        assertSame(cache, manager.addDataSetWithCachingScope("demo", MPDataSetCacheScope.FULL));
        assertEquals(Collections.singletonList(cache), manager.getManagedDataSets());
        assertSame(cache, manager.getDataSetByID("demo"));
        assertEquals(Collections.singletonList(0), changes);
    }

    @Test
    public void basicSyncWaitsForTheTokenStoresItsDocumentsAndIsReadBackAtTheNextStart() throws Exception {
        try (ServicesFixture s = new ServicesFixture()) {
            QuadaRix.initialize(app, "demo", null);
            MPDataSetCache cache = sync(manager(), MPDataSetCacheScope.BASIC);

            // Exactly two reports, 1 before 2, and no 3, for an online sync.
            assertEquals(Arrays.asList(1, 2), statuses);
            TreeSet<String> names = new TreeSet<>();
            long bytes = 0;
            for (File file : dataDir().listFiles()) {
                names.add(file.getName());
                bytes += file.length();
            }
            // A BASIC sync stores exactly these five documents.
            assertEquals(new TreeSet<>(Arrays.asList("solutions.json", "appconfig.json", "venues.json", "buildings.json",
                    "categories.json")), names);
            // The cache's sync size equals the summed byte lengths of the stored files.
            assertEquals(bytes, cache.getSyncSize());

            // Acts as a restart: the next manager reads the scope and size back from the
            // "datasets" file.
            newProcess();
            MPDataSetCache read = manager().getDataSetByID("demo");
            assertEquals(MPDataSetCacheScope.BASIC, read.getScope());
            assertEquals(bytes, read.getSyncSize());
            // Each saved entry is an array element holding a "cacheItem" object whose "lastSync"
            // the sync set to a positive value.
            JsonObject item = JsonParser.parseString(LogFileStore.readText("datasets", null))
                    .getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("cacheItem");
            assertTrue(item.get("lastSync").getAsLong() > 0);
        }
    }

    @Test
    public void fullScopeSizesExceedBasicOnes() throws Exception {
        try (ServicesFixture s = new ServicesFixture()) {
            assertNull(s.initialize("demo"));
            MPDataSetCacheManager manager = manager();
            MPDataSetCache basic = manager.addDataSetWithCachingScope("demo", MPDataSetCacheScope.BASIC);
            // Built directly and never added to the manager; it is used only to estimate the FULL
            // size.
            MPDataSetCache full = new MPDataSetCache("demo", null, MPDataSetCacheScope.FULL);
            List<String> heard = new CopyOnWriteArrayList<>();
            MPDataSetCacheManagerSizeListener listener = new MPDataSetCacheManagerSizeListener() {
                public void onGettingSyncSizesWillStart() { heard.add("start"); }
                public void onGettingSyncSizesDone() { heard.add("done"); }
                public void onDataSetCacheSizeReady(MPDataSetCache cache) { heard.add(cache.getScope().name()); }
                public void onDataSetCacheItemSizeReady(MPDataSetCacheItem item) { heard.add("item"); }
            };
            // With an empty list, start and done arrive before the call returns, with nothing in
            // between, since no await precedes the check.
            manager.getSyncSizesForDataSetCaches(Collections.emptyList(), listener);
            assertEquals(Arrays.asList("start", "done"), heard);
            heard.clear();
            manager.getSyncSizesForDataSetCaches(Arrays.asList(basic, full), listener);
            ServicesFixture.await(() -> heard.contains("done"));
            // The extra pause lets any late "done" or item callback arrive, so the counts below
            // would catch a duplicate.
            Thread.sleep(200);

            // Done is heard once, after both sizes.
            assertEquals("start", heard.get(0));
            assertEquals("done", heard.get(heard.size() - 1));
            assertEquals(1, Collections.frequency(heard, "done"));
            assertTrue(heard.containsAll(Arrays.asList("BASIC", "FULL")));
            // One item size per cache in the list.
            assertEquals(2, Collections.frequency(heard, "item"));
            assertTrue(basic.getSyncSize() > 0);
            // For the same key, FULL reports more bytes than BASIC.
            assertTrue(full.getSyncSize() > basic.getSyncSize());
        }
    }

    @Test
    public void offlineSyncReportsThreeAndAnOfflineStartUsesTheStoredDataSet() throws Exception {
        try (ServicesFixture s = new ServicesFixture()) {
            assertNull(s.initialize("demo"));
            MPDataSetCacheManager manager = manager();
            sync(manager, MPDataSetCacheScope.DETAILED);

            // A null active network makes the device look offline; the sync then reports 3 before
            // returning, since the check follows at once.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            manager.synchronizeDataSets();
            assertEquals(Arrays.asList(1, 2, 3), statuses);

            QuadaRix.onApplicationTerminate();
            // Counts "/sync/" requests made while online, so the offline restart can be shown to
            // add none.
            long online = s.server.getRequests().stream().filter(r -> r.startsWith("/sync/")).count();
            s.start();
            // The single venue comes from the stored data set, not from a new sync.
            assertEquals(1, QuadaRix.getVenues().getVenues().size());
            assertEquals(online, s.server.getRequests().stream().filter(r -> r.startsWith("/sync/")).count());
        }
    }

    @Test
    public void venueDataSetSyncedOnlineServesAnOfflineStart() throws Exception {
        try (ServicesFixture s = new ServicesFixture()) {
            assertNull(s.initialize("demo"));
            MPDataSetCacheManager manager = manager();
            // The overload limited to "venue-1"; sync then adds "demo" again, which returns this
            // same cache.
            manager.addDataSetWithCachingScope("demo", Collections.singletonList("venue-1"), MPDataSetCacheScope.DETAILED);
            sync(manager, MPDataSetCacheScope.DETAILED);

            QuadaRix.onApplicationTerminate();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // With the server closed and no network, the buildings and locations below can only
            // come from the stored copy.
            s.server.close();
            s.start();
            assertEquals(1, QuadaRix.getBuildings().getBuildingsInVenue("venue-1").size());
            assertEquals(6, QuadaRix.getLocationSources().get(0).getLocations().size());
        }
    }

    @Test
    public void removingADataSetDeletesItsDataAndEntry() throws Exception {
        try (ServicesFixture s = new ServicesFixture()) {
            assertNull(s.initialize("demo"));
            MPDataSetCacheManager manager = manager();
            List<Integer> changes = new CopyOnWriteArrayList<>();
            manager.addMPDataSetCacheListener((cache, status) -> changes.add(status));
            MPDataSetCache cache = sync(manager, MPDataSetCacheScope.BASIC);
            assertTrue(dataDir().list().length > 0);

            // Removal empties the managed list, writes "[]" to the file, clears the data folder
            // and reports change 1.
            manager.removeDataSetCache(cache);
            assertTrue(manager.getManagedDataSets().isEmpty());
            assertEquals("[]", LogFileStore.readText("datasets", null));
            assertEquals(0, dataDir().list().length);
            assertEquals(Arrays.asList(0, 1), changes);
        }
    }
}
