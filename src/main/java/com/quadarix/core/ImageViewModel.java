package com.quadarix.core;

import android.graphics.Bitmap;

import java.util.UUID;

/**
 * Represents the data model to draw an icon image (bitmap) on the map
 */
class ImageViewModel extends MPViewModel {

    /**
     * Creates a ImageViewModel which is used to add image (bitmap) icons on the Map.
     *
     * @param anchor The coordinate anchor of the image.
     * @param icon   A bitmap image to display at that coordinate.
     */
    ImageViewModel(MPPoint anchor, Bitmap icon) {
        // A random id keeps two icons at the same anchor as distinct view models.
        mId = UUID.randomUUID().toString();
        mSource = "MIGeoJson";

        mImage = icon;
        this.mAnchor = anchor;

        propertyData = new MPViewPropertyData(new ViewStyle());
        propertyData.iconVisible = true;

        // The anchor doubles as the geometry, which places the bitmap at that point.
        geometry = anchor;
    }
}
