/*
 * Tests the location store and search through the QuadaRix statics after a ServicesFixture sync.
 * It covers text and filter queries, lookups by id and external id, a language change and a
 * location deleted from the served data. It also covers app-supplied sources that replace the
 * default one. find wraps the async query in a wait and returns sorted ids, so results compare as
 * plain lists. The Source class lets a test set each source's status by hand and watch how
 * QuadaRix combines them.
 */
package com.quadarix.core;

import static com.quadarix.core.MPLocationSourceStatus.*;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** Location cache and search, through QuadaRix after a sync against the services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {

    /** An app's own source with a status it reports when set. */
    static class Source implements MPLocationSource {
        MPLocationSourceStatus status;
        final List<MPLocationsObserver> observers = new ArrayList<>();
        final List<MPLocation> locations = new ArrayList<>();
        /**
         * This is set when terminate is called, from whatever isTerminating reports at that
         * moment.
         */
        boolean sawTerminating;

        Source(MPLocationSourceStatus status) { this.status = status; }

        void set(MPLocationSourceStatus newStatus) {
            status = newStatus;
            // Observers are called over a copy of the list, so one may add or remove itself during
            // the call without breaking the loop.
            for (MPLocationsObserver o : new ArrayList<>(observers)) o.onStatusChanged(newStatus, this);
        }

        /**
         * This returns a copy, so callers cannot change the list a test filled.
         */
        public List<MPLocation> getLocations() { return new ArrayList<>(locations); }
        /**
         * Null observers are dropped.
         */
        public void addLocationsObserver(MPLocationsObserver o) { if (o != null) observers.add(o); }
        public void removeLocationsObserver(MPLocationsObserver o) { observers.remove(o); }
        public MPLocationSourceStatus getStatus() { return status; }
        /**
         * Every Source instance reports the same fixed id.
         */
        public int getSourceId() { return 99; }
        public void clearCache() {}
        public void terminate() { sawTerminating = QuadaRix.getInstance().isTerminating(); }
    }

    static List<String> ids(List<MPLocation> locations) {
        // The ids are sorted, so assertions do not depend on the order results arrive in.
        return locations.stream().map(MPLocation::getLocationId).sorted().collect(Collectors.toList());
    }

    static List<String> find(String text, MPFilter filter) {
        AtomicReference<List<MPLocation>> found = new AtomicReference<>();
        // A null text sends no query at all, which matches every location, and the callback's
        // error argument is ignored.
        QuadaRix.getLocationsAsync(text == null ? null : new MPQuery.Builder().setQuery(text).build(), filter, (l, e) -> found.set(l));
        // A callback with a null list leaves this wait running.
        ServicesFixture.await(() -> found.get() != null);
        return ids(found.get());
    }

    static MPFilter.Builder filter() { return new MPFilter.Builder(); }

    @Test
    public void textMatchesNamesAndAliasesWithoutRegardToCase() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            // Six locations with no query and no filter.
            assertEquals(6, find(null, null).size());
            // Matching ignores case, and both meeting rooms match.
            assertEquals(asList("loc-meeting-1", "loc-meeting-2"), find("meeting ROOM", null));
            // The cafe's name is Cafe, so canteen can only match through an alias.
            assertEquals(asList("loc-cafe"), find("canteen", null));
        }
    }

    @Test
    public void filtersNarrowByCategoryTypeAndFloorAndTakeCaps() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            // The served data spells the category in lower case, so category filters ignore case
            // too.
            assertEquals(asList("loc-reception", "loc-toilet-0", "loc-toilet-1"), find(null, filter().setCategories(asList("Facilities")).build()));
            assertEquals(emptyList(), find(null, filter().setCategories(asList("nowhere")).build()));
            assertEquals(asList("loc-toilet-0", "loc-toilet-1"), find(null, filter().setTypes(asList("Toilet")).build()));
            // Text and filter apply together: of the locations matching wc, the floor filter keeps
            // only the floor-1 toilet.
            assertEquals(asList("loc-toilet-1"), find("wc", filter().setFloorIndex(1).build()));
            // take caps the result count, here at 2 of 6.
            assertEquals(2, find(null, filter().setTake(2).build()).size());
        }
    }

    @Test
    public void externalIdsAndIdsFindTheirLocations() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            // Both toilets share the external id T001.
            assertEquals(asList("loc-toilet-0", "loc-toilet-1"), ids(QuadaRix.getLocationsByExternalIds(asList("T001"))));
            assertEquals("Cafe", QuadaRix.getLocationById("loc-cafe").getName());
            // An unknown id gives null.
            assertNull(QuadaRix.getLocationById("loc-none"));
        }
    }

    @Test
    public void aLanguageChangeAsksTheServicesAgainInIt() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            QuadaRix.setLanguage("da");
            // The new language starts a fresh locations sync with lr=da in its request.
            ServicesFixture.await(() -> services.server.getRequests().stream().anyMatch(r -> r.startsWith("/sync/locations") && r.contains("lr=da")));
            // Search is checked only after the sources are available again.
            ServicesFixture.await(() -> QuadaRix.getLocationSourcesStatus() == AVAILABLE);
            assertEquals(asList("loc-cafe"), find("cafe", null));
        }
    }

    @Test
    public void aDeletedLocationLeavesSearchIdsAndTheMapListeners() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            List<String> removed = new ArrayList<>(), added = new ArrayList<>();
            QuadaRix.getInstance().addLocationsUpdatedListener(new LocationSourceListener() {
                public void onStatusChanged(MPLocationSourceStatus s, int index) {}
                public void onLocationsAdded(List<MPLocation> l, int index) { added.addAll(ids(l)); }
                public void onLocationsRemoved(List<MPLocation> l, int index) { removed.addAll(ids(l)); }
            });
            Path file = services.data.resolve("demo/locations.json");
            JsonArray all = JsonParser.parseString(new String(Files.readAllBytes(file))).getAsJsonArray();
            // This removes the second entry of the served array, which the assertions below show
            // is the cafe.
            all.remove(1);
            Files.write(file, all.toString().getBytes());
            assertNull(QuadaRixStartTest.sync());
            assertEquals(asList("loc-cafe"), removed);
            // The five remaining locations come back as added, while only the cafe is reported as
            // removed.
            assertEquals(5, added.size());
            assertNull(QuadaRix.getLocationById("loc-cafe"));
            assertEquals(emptyList(), find("cafe", null));
            assertEquals(emptyList(), QuadaRix.getLocationsByExternalIds(asList("C001")));
            // The reloaded toilets are listed once under their shared external id.
            assertEquals(asList("loc-toilet-0", "loc-toilet-1"), ids(QuadaRix.getLocationsByExternalIds(asList("T001"))));
            // Five locations remain after the cafe is gone.
            assertEquals(5, find(null, null).size());
        }
    }

    @Test
    public void registeredSourcesGiveTheirCombinedStatus() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            Source a = new Source(AVAILABLE), b = new Source(AVAILABLE), c = new Source(NOT_INITIALIZED);
            boolean[] ready = {false};
            // The callback has run with a null error by the time setLocationSources returns, which
            // the next line checks.
            QuadaRix.setLocationSources(asList(a, b, c), e -> ready[0] = e == null);
            assertTrue(ready[0]);
            assertEquals(asList(a, b, c), QuadaRix.getLocationSources());
            // With a and b available and c unavailable, one available source makes the combined
            // status available.
            c.set(UNAVAILABLE);
            ServicesFixture.await(() -> QuadaRix.getLocationSourcesStatus() == AVAILABLE);
            // One initialising source outranks an available one.
            b.set(INITIALISING);
            ServicesFixture.await(() -> QuadaRix.getLocationSourcesStatus() == INITIALISING);
            a.set(UNAVAILABLE);
            // Unavailable, not initialised and unavailable together give unavailable.
            b.set(NOT_INITIALIZED);
            ServicesFixture.await(() -> QuadaRix.getLocationSourcesStatus() == UNAVAILABLE);
        }
    }

    @Test
    public void replacedSourcesTakeAwayTheLocationsThatTheNewOnesDoNotHoldAndCanComeBack() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            Source own = new Source(AVAILABLE);
            // The own source holds two location objects taken from the default source.
            own.locations.addAll(asList(QuadaRix.getLocationById("loc-cafe"), QuadaRix.getLocationById("loc-toilet-1")));
            // Replacing the sources drops loc-toilet-0, which the new source does not hold.
            QuadaRix.setLocationSources(asList(own), null);
            ServicesFixture.await(() -> QuadaRix.getLocationById("loc-toilet-0") == null);
            assertEquals(asList("loc-cafe", "loc-toilet-1"), find(null, null));
            assertEquals("Cafe", QuadaRix.getLocationById("loc-cafe").getName());
            // The kept toilet keeps the external id it shared with the dropped one.
            assertEquals(asList("loc-toilet-1"), ids(QuadaRix.getLocationsByExternalIds(asList("T001"))));
            // A refresh keeps the store to what the own source holds, so loc-toilet-0 stays gone.
            QuadaRix.getInternal().getLocationService().refreshSources();
            MapFixture.settle();
            assertNull(QuadaRix.getLocationById("loc-toilet-0"));
            assertEquals(asList("loc-cafe", "loc-toilet-1"), find(null, null));
            // An empty list brings the default source back with all six locations.
            QuadaRix.setLocationSources(emptyList(), null);
            assertEquals("Toilet", QuadaRix.getLocationById("loc-toilet-0").getName());
            assertEquals(6, find(null, null).size());
        }
    }

    @Test
    public void sourceIdsReplaceTheDefaultSourceAndCanBeRemoved() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            AtomicReference<Boolean> ready = new AtomicReference<>();
            // The ids restrict the sync to the given venue, which the request check below
            // confirms.
            QuadaRix.setLocationSourceIds(asList("DemoVenue"), e -> ready.set(e == null));
            ServicesFixture.await(() -> ready.get() != null);
            assertTrue(ready.get());
            assertTrue(services.server.getRequests().stream().anyMatch(r -> r.startsWith("/sync/locations") && r.contains("venueId=DemoVenue")));
            // One source replaces the default one.
            assertEquals(1, QuadaRix.getLocationSources().size());
            ServicesFixture.await(() -> QuadaRix.getLocationById("loc-cafe") != null);
            // Removing the only id leaves no sources and no locations.
            QuadaRix.removeLocationSourceIds(asList("DemoVenue"));
            ServicesFixture.await(() -> QuadaRix.getLocationById("loc-cafe") == null);
            assertEquals(emptyList(), find(null, null));
            assertEquals(emptyList(), QuadaRix.getLocationSources());
        }
    }
}
