/*
 * Checks the exact sync URLs built for each kind of content. Every URL sits under one fixed base
 * and ends with v=7. The parameters come in a fixed order, solutionId first, then the language and
 * then the optional venue or role parameters, so the tests compare whole strings.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SyncUrlsTest {
    private static final String BASE = "https://api.venuedata.example/sync/";

    @Test
    public void datasetUrlEncodesValuesAndListsVenueIds() {
        // Values are URL-encoded, so a space becomes %20. With no language and a null venue list,
        // neither lr nor venueIds is written.
        assertEquals(BASE + "dataset?solutionId=my%20solution&v=7", SyncUrls.getDatasetUrl("my solution", null, null));
        // An empty venue list still writes venueIds with no value, whereas a null list leaves the
        // parameter out. Here lr comes before venueIds.
        assertEquals(BASE + "dataset?solutionId=s&lr=da&venueIds=&v=7",
                SyncUrls.getDatasetUrl("s", Collections.emptyList(), "da"));
        // Each venue id gets its own repeated venueIds parameter rather than one joined value.
        assertEquals(BASE + "dataset?solutionId=s&venueIds=a&venueIds=b&v=7",
                SyncUrls.getDatasetUrl("s", Arrays.asList("a", "b"), null));
    }

    @Test
    public void languageUrlsCarrySolutionAndLanguage() {
        String query = "?solutionId=my%20solution&lr=da&v=7";
        assertEquals(BASE + "appuserroles" + query, SyncUrls.getAppUserRolesUrl("my solution", "da"));
        assertEquals(BASE + "venues" + query, SyncUrls.getVenuesUrl("my solution", "da"));
        assertEquals(BASE + "categories" + query, SyncUrls.getCategoriesUrl("my solution", "da"));
        assertEquals(BASE + "appconfig" + query, SyncUrls.getAppConfigUrl("my solution", "da"));
        // Only the solutions URL takes no language and writes no lr parameter.
        assertEquals(BASE + "solutions?solutionId=my%20solution&v=7", SyncUrls.getSolutionsUrl("my solution"));
    }

    @Test
    public void venueUrlsAddTheVenueOnlyWhenGiven() {
        assertEquals(BASE + "graph?solutionId=s&lr=en&venueId=v%201&v=7", SyncUrls.getGraphUrl("s", "en", "v 1"));
        assertEquals(BASE + "graph?solutionId=s&lr=en&v=7", SyncUrls.getGraphUrl("s", "en", null));
        assertEquals(BASE + "routelayer?solutionId=s&lr=en&venueId=v1&v=7", SyncUrls.getRouteLayerUrl("s", "en", "v1"));
        assertEquals(BASE + "routelayer?solutionId=s&lr=en&v=7", SyncUrls.getRouteLayerUrl("s", "en", null));
        assertEquals(BASE + "buildings?solutionId=s&lr=en&venueId=v1&v=7", SyncUrls.getBuildingsUrl("s", "en", "v1"));
        assertEquals(BASE + "buildings?solutionId=s&lr=en&v=7", SyncUrls.getBuildingsUrl("s", "en", null));
        // For derived geometry the geometry types come right after solutionId, and no language is
        // sent.
        assertEquals(BASE + "derivedgeometry?solutionId=s&geometryTypes=wall&venueId=v1&v=7",
                SyncUrls.getDerivedGeometryUrl("wall", "s", "v1"));
        assertEquals(BASE + "derivedgeometry?solutionId=s&geometryTypes=wall&v=7",
                SyncUrls.getDerivedGeometryUrl("wall", "s", null));
    }

    @Test
    public void locationsUrlJoinsRoleKeys() {
        MPUserRole staff = new MPUserRole();
        staff.key = "staff";
        MPUserRole guest = new MPUserRole();
        guest.key = "guest";
        // Role keys are joined with a comma, which is encoded as %2C, and the roles come before
        // venueId.
        assertEquals(BASE + "locations?solutionId=s&lr=en&appUserRoleIds=staff%2Cguest&venueId=v1&v=7",
                SyncUrls.getLocationsUrl("s", "en", Arrays.asList(staff, guest), "v1"));
        assertEquals(BASE + "locations?solutionId=s&lr=en&appUserRoleIds=staff&v=7",
                SyncUrls.getLocationsUrl("s", "en", Collections.singletonList(staff), null));
        // An empty role list and a null one both leave appUserRoleIds out, unlike the empty venue
        // list in the dataset URL.
        assertEquals(BASE + "locations?solutionId=s&lr=en&venueId=v1&v=7",
                SyncUrls.getLocationsUrl("s", "en", Collections.emptyList(), "v1"));
        assertEquals(BASE + "locations?solutionId=s&lr=en&v=7", SyncUrls.getLocationsUrl("s", "en", null, null));
    }
}
