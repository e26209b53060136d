/*
 * Holds the settings for an autocomplete request: the input text and API key are required, and
 * every other option stays null unless set. Instances can only be made through the nested Builder,
 * because the constructor is private. Each Builder setter stores one value and returns the same
 * builder, so calls can be chained before build.
 */
package com.quadarix.stdapp.apis.external.models

import com.quadarix.core.MPPoint

internal data class AutocompleteParams private constructor(
    val input: String,
    val apiKey: String,
    val position: MPPoint?,
    val radius: Int?,
    val language: String?,
    val types: String?,
    val components: List<String>?,
    val strictBounds: Boolean?
) {
    // Make constructor private and use builder
    data class Builder(private val input: String, private val apiKey: String) {

        /**
         * Every optional field starts as null, so an option that is never set reaches the built
         * params as null.
         */
        private var position: MPPoint? = null
        private var radius: Int? = null
        private var language: String? = null
        private var types: String? = null
        private var components: List<String>? = null
        private var strictBounds: Boolean? = null

        fun position(position: MPPoint) = apply { this.position = position }
        fun radius(radius: Int) = apply { this.radius = radius }
        fun language(language: String) = apply { this.language = language }
        fun types(types: String) = apply { this.types = types }
        fun components(components: List<String>) = apply { this.components = components }
        fun strictBounds(strictBounds: Boolean) = apply { this.strictBounds = strictBounds }
        /**
         * Copies the builder's current values, so a later setter call does not change params that
         * were already built.
         */
        fun build() = AutocompleteParams(input, apiKey, position, radius, language, types, components, strictBounds)
    }
}
