/*
 * Models one Mapbox autocomplete suggestion, mapping JSON keys such as mapbox_id and
 * place_formatted onto Kotlin properties.
 */
package com.quadarix.stdapp.apis.external.mapboxgeocode.models

import com.google.gson.annotations.SerializedName

/**
 * The context map holds each context entry under its JSON key, so readers look entries up by
 * string.
 */
data class AutocompleteSuggestion(
    @SerializedName("name")
    val name: String,
    @SerializedName("mapbox_id")
    val mapboxID: String,
    @SerializedName("feature_type")
    val featureType: String,
    @SerializedName("address")
    val address: String?,
    @SerializedName("full_address")
    val fullAddress: String?,
    @SerializedName("place_formatted")
    val formattedPlace: String,
    @SerializedName("context")
    val context: Map<String, AutocompleteContext>,
    @SerializedName("language")
    val language: String
)
