/*
 * Wraps an MIQuery from the search library; the Builder copies its text into the wrapped query at
 * build time, and the no-argument constructor leaves the text unset.
 */
package com.quadarix.core;

import com.mapspeople.micommon.MIQuery;

/**
 * The text of a location search. An empty query matches every location.
 */
public class MPQuery {
    final MIQuery nativeQuery = new MIQuery();

    public MPQuery() {}

    public static class Builder {
        private String query;

        /**
         * Matched against location names and aliases, without regard to case.
         */
        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public MPQuery build() {
            final MPQuery result = new MPQuery();
            // A null query text is passed on as null.
            result.nativeQuery.text = query;
            return result;
        }
    }
}
