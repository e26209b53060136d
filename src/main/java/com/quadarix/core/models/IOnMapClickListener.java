/*
 * Callback given the clicked point as an MPLatLng.
 */
package com.quadarix.core.models;

/**
 * Hears clicks on the map that hit no selectable feature.
 */
public interface IOnMapClickListener
{
    void onMapClick(MPLatLng latLng);
}
