/*
 * Holds a geocoding response as a list of GeocodeResult entries with one status string alongside.
 */
package com.quadarix.stdapp.apis.external.models

data class GeocodeResults (
    val results: List<GeocodeResult>,
    val status: String
)
