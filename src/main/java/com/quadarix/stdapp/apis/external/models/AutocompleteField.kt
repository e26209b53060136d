/*
 * Pairs an identifier with main and optional secondary display text.
 */
package com.quadarix.stdapp.apis.external.models

data class AutocompleteField(
    val id: String,
    val mainText: String,
    val secondaryText: String?
)
