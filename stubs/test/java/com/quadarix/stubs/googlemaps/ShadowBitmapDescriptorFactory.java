/*
 * Its fromBitmap works without maps being initialised, unlike the Play services factory, which
 * throws otherwise.
 */
package com.quadarix.stubs.googlemaps;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the Google Play services side of play-services-maps' {@code BitmapDescriptorFactory}:
 * a descriptor with no Google image behind it (the bitmap is not kept, as nothing reads it back).
 */
@Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
public class ShadowBitmapDescriptorFactory {

    @Implementation
    protected static BitmapDescriptor fromBitmap(Bitmap image) {
        return Shadow.newInstanceOf(BitmapDescriptor.class);
    }
}
