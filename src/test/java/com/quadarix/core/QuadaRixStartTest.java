/*
 * Tests that run the SDK's start, content sync and shutdown through ServicesFixture, which serves
 * the demo data from a local server and pumps the main looper. Each test opens its own fixture in
 * try-with-resources, so close() terminates the SDK and stops the server even when an assertion
 * fails. The sync helper and the fixture's await turn the SDK's callback calls into blocking ones,
 * so each assertion sees the state after the callback has run.
 */
package com.quadarix.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.quadarix.core.errors.MIError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Start of the SDK, content sync and terminate, against the services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuadaRixStartTest {

    /**
     * Runs synchronizeContent and blocks until its listener fires, then returns the error it got.
     * The error is wrapped in a one-element array so that a successful sync, whose error is null,
     * still leaves a non-null reference for the wait to see; storing the bare error would leave
     * the reference null and the wait would time out.
     */
    static MIError sync() {
        AtomicReference<MIError[]> result = new AtomicReference<>();
        QuadaRix.synchronizeContent(e -> result.set(new MIError[]{e}));
        ServicesFixture.await(() -> result.get() != null);
        return result.get()[0];
    }

    @Test
    public void aKnownKeyStartsTheSdkAndReadyListenersRun() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            QuadaRix.initialize(RuntimeEnvironment.getApplication(), "demo", null);
            boolean[] ran = {false, false};
            QuadaRix.addOnQuadaRixReadyListener(e -> ran[0] = e == null);
            // The start has not completed yet, so the listener is held rather than run; the await
            // below pumps the looper until it fires with no error.
            assertFalse(ran[0]);
            ServicesFixture.await(() -> ran[0]);
            assertTrue(QuadaRix.isInitialized() && QuadaRix.isReady());
            assertFalse(StateChecks.hasInitializationFailed());
            assertEquals("demo", QuadaRix.getAPIKey());
            assertEquals("en", QuadaRix.getLanguage());
            assertEquals("Demo solution", QuadaRix.getSolution().getName());
            assertEquals("demo", HttpClient.getToken());
            QuadaRix.addOnQuadaRixReadyListener(e -> ran[1] = e == null);
            assertTrue("runs at once when ready", ran[1]);
        }
    }

    @Test
    public void anUnknownKeyFailsTheStartAndTheSync() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            MIError error = services.initialize("unknown");
            assertNotNull(error);
            assertTrue(StateChecks.hasInitializationFailed());
            assertFalse(QuadaRix.isReady());
            MIError[] late = {null};
            QuadaRix.addOnQuadaRixReadyListener(e -> late[0] = e);
            // A listener added after a failed start is called at once with the very error object
            // the start produced.
            assertSame(error, late[0]);
            assertNotNull(sync());
        }
    }

    @Test
    public void syncLoadsTheContentAndAFailedRequestReachesTheListener() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            QuadaRixInternal sdk = QuadaRix.getInstance();
            assertTrue(sdk.hasSynchronizeContentBeenCalled() && !sdk.isSynchronizingContent());
            assertEquals("Cafe", QuadaRix.getLocationById("loc-cafe").getName());
            MPBuilding building = QuadaRix.getBuildings().getBuilding("building-1");
            assertEquals(asList(building), QuadaRix.getBuildings().getBuildingsInVenue("venue-1"));
            assertTrue(building.hasFloorIndex(1));
            assertTrue(sdk.getDerivedFloorplans().has("floor-1"));

            // With the categories file gone, the sync cannot load all the demo data, and the test
            // expects that failure to arrive as an error in the listener rather than as a silent
            // success.
            Files.delete(services.data.resolve("demo/categories.json"));
            assertNotNull(sync());
        }
    }

    @Test
    public void terminateEndsTheSdk() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            LocationSearchTest.Source source = new LocationSearchTest.Source(MPLocationSourceStatus.AVAILABLE);
            QuadaRix.setLocationSources(asList(source), null);
            QuadaRix.onApplicationTerminate();
            assertTrue("terminating while the cache ends", source.sawTerminating);
            // After terminate the SDK is neither terminating nor initialized, and location lookups
            // give null, so no loaded content outlives the terminate call.
            assertFalse(QuadaRix.getInstance().isTerminating() || QuadaRix.isInitialized());
            assertNull(QuadaRix.getInstance().getLocationService());
            assertNull(QuadaRix.getLocationById("loc-cafe"));
        }
    }
}
