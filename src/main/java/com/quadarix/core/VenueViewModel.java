/*
 * Builds a point-only view model: the venue position is both anchor and geometry, and only
 * visibility, a marker and a centred label are set.
 */
package com.quadarix.core;

/**
 * View model of a venue's badge: a marker at the venue's position labelled with its
 * administrative id.
 */
class VenueViewModel extends MPViewModel
{
    VenueViewModel(MPVenue venue, String source)
    {
        mId = venue.getAdministrativeId();
        mSource = source;
        mAnchor = venue.getPosition();
        geometry = mAnchor;

        propertyData = new MPViewPropertyData(new ViewStyle());
        propertyData.visible = true;
        propertyData.markerVisible = true;
        propertyData.labelText = venue.getAdministrativeId();
        propertyData.labelAnchor = "center";
    }
}
