package com.quadarix.stubs.googlemaps;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the Google Play services image behind play-services-maps' {@code BitmapDescriptor}:
 * keeps the bitmap it was made from.
 */
@Implements(value = BitmapDescriptor.class, isInAndroidSdk = false)
public class ShadowBitmapDescriptor {

    Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }
}
