package com.quadarix.stubs.googlemaps;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the Google Play services side of play-services-maps' {@code BitmapDescriptorFactory}:
 * a descriptor that keeps its bitmap (see {@link ShadowBitmapDescriptor}).
 */
@Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
public class ShadowBitmapDescriptorFactory {

    @Implementation
    protected static BitmapDescriptor fromBitmap(Bitmap image) {
        BitmapDescriptor descriptor = Shadow.newInstanceOf(BitmapDescriptor.class);
        ((ShadowBitmapDescriptor) Shadow.extract(descriptor)).bitmap = image;
        return descriptor;
    }
}
