/*
 * Describes one context entry of a Mapbox suggestion; SerializedName maps the snake_case JSON
 * keys, and only name is non-nullable.
 */
package com.quadarix.stdapp.apis.external.mapboxgeocode.models

import com.google.gson.annotations.SerializedName

data class AutocompleteContext(
    @SerializedName("name")
    val name: String,
    @SerializedName("country_code")
    val countryCode: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("address_number")
    val addressNumber: String?,
    @SerializedName("street_name")
    val streetName: String?
)
