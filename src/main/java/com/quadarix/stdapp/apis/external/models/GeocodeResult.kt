/*
 * Holds a geocoded place's identifier, address text and coordinates.
 */
package com.quadarix.stdapp.apis.external.models

import com.quadarix.core.models.MPLatLng

data class GeocodeResult(
    val id: String,
    val address: String,
    val geometry: MPLatLng
)
