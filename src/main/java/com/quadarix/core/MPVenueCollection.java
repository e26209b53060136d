/*
 * Gives read-only access to the solution's venues, a lookup by id and a filter by bounds; each
 * lookup and filter is a linear scan of the list given to the constructor.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The venues of the solution.
 */
public class MPVenueCollection {
    private final List<MPVenue> venues;

    MPVenueCollection(List<MPVenue> venues) {
        this.venues = venues;
    }

    public List<MPVenue> getVenues() {
        // A read-only view of the same list, so later changes to the backing list show through it.
        return Collections.unmodifiableList(venues);
    }

    public MPVenue getVenue(String venueId) {
        for (final MPVenue venue : venues) {
            // Venues with a null id are skipped, so a null venueId never matches and the result is
            // null.
            if (venue.getVenueId() != null && venue.getVenueId().equals(venueId)) {
                return venue;
            }
        }
        return null;
    }

    /**
     * The venues whose bounds meet the given bounds.
     */
    public List<MPVenue> getVenuesInBounds(MPLatLngBounds bounds) {
        final List<MPVenue> result = new ArrayList<>();
        for (final MPVenue venue : venues) {
            final MPLatLngBounds venueBounds = venue.getBounds();
            // A venue with no area has null bounds and is never returned.
            if (venueBounds != null && venueBounds.intersects(bounds)) {
                result.add(venue);
            }
        }
        return result;
    }
}
