/*
 * Robolectric shadow keeping three UiSettings flags in plain fields, each starting true; setters
 * only store values that getters return.
 */
package com.quadarix.stubs.googlemaps;

import com.google.android.gms.maps.UiSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the Google Play services renderer behind play-services-maps' {@code UiSettings}:
 * keeps the settings the code reads and writes, with Google's defaults.
 */
@Implements(value = UiSettings.class, isInAndroidSdk = false)
public class ShadowUiSettings {

    private boolean compassEnabled = true;
    private boolean indoorLevelPickerEnabled = true;
    private boolean mapToolbarEnabled = true;

    @Implementation
    protected boolean isCompassEnabled() {
        return compassEnabled;
    }

    @Implementation
    protected void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    @Implementation
    protected boolean isIndoorLevelPickerEnabled() {
        return indoorLevelPickerEnabled;
    }

    @Implementation
    protected void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }

    @Implementation
    protected boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    @Implementation
    protected void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
