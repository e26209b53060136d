/*
 * Names the area a LogEvent belongs to, written to its "domain" field as the snake_case SerialName
 * string. Nothing here ties a domain to particular Event constants, so any pairing is accepted.
 */
package com.quadarix.log.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class LogDomain {
    @SerialName("app_life_time")
    AppLifeTime,

    @SerialName("configuration")
    Configuration,

    @SerialName("search")
    Search,

    @SerialName("directions")
    Directions,

    @SerialName("live_data")
    LiveData,

    @SerialName("location_sources")
    LocationSources,

    @SerialName("map")
    Map,

    @SerialName("dataset_manager")
    DatasetManager,

    @SerialName("venue_sync")
    VenueSync,

    @SerialName("booking")
    Booking
}
