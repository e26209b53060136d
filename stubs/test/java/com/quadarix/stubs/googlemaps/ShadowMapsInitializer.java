package com.quadarix.stubs.googlemaps;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the Google Play services side of play-services-maps' {@code MapsInitializer}: there
 * is no renderer to load, so initialising succeeds at once (0, SUCCESS).
 */
@Implements(value = MapsInitializer.class, isInAndroidSdk = false)
public class ShadowMapsInitializer {

    @Implementation
    protected static int initialize(Context context, MapsInitializer.Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        // The callback never runs; Google's initializer reports the chosen renderer to it.
        return 0;
    }
}
