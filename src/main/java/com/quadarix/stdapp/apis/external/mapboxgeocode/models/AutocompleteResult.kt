/*
 * Wraps the list of suggestions that an autocomplete response returns.
 */
package com.quadarix.stdapp.apis.external.mapboxgeocode.models

internal data class AutocompleteResult(
    val suggestions: List<AutocompleteSuggestion>
)
