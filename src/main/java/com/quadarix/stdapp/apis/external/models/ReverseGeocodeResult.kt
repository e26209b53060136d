/*
 * Pairs a long and a short address string, and either one may be null.
 */
package com.quadarix.stdapp.apis.external.models

data class ReverseGeocodeResult(
    val longAddress : String?,
    val shortAddress : String?
)
