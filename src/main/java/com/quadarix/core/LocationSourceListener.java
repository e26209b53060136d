/*
 * Receives a source's status changes and added or removed locations, each with an index.
 */
package com.quadarix.core;

import java.util.List;

interface LocationSourceListener {

    void onStatusChanged(MPLocationSourceStatus newStatus, int index);

    void onLocationsAdded(List<MPLocation> locations, int index);

    void onLocationsRemoved(List<MPLocation> locations, int index);

}
