/*
 * Lists the occurrences a log entry can name. Each constant carries a SerialName, so
 * kotlinx.serialization writes and reads the snake_case string instead of the Kotlin constant
 * name. LogEvent stores one of these in its "name" field. Renaming a constant leaves the JSON
 * unchanged, but editing a SerialName string changes what is written and what createFromJson
 * accepts.
 */
package com.quadarix.log.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Event {
    @SerialName("sdk_loaded")
    SdkLoaded,

    @SerialName("quadarix_instantiated")
    QuadarixInstantiated,

    @SerialName("entered_foreground")
    EnteredForeground,

    @SerialName("entered_background")
    EnteredBackground,

    @SerialName("language_changed")
    LanguageChanged,

    @SerialName("offline_mode_changed")
    OfflineModeChanged,

    @SerialName("search_performed")
    SearchPerformed,

    /**
     * Offline searching has its own constant rather than a parameter on SearchPerformed, so
     * readers tell the two apart by name alone.
     */
    @SerialName("offline_search_performed")
    OfflineSearchPerformed,

    @SerialName("directions_requested")
    DirectionsRequested,

    @SerialName("offline_directions_requested")
    OfflineDirectionsRequested,

    @SerialName("directions_rendered")
    DirectionsRendered,

    @SerialName("subscription_started")
    SubscriptionStarted,

    @SerialName("subscription_stopped")
    SubscriptionStopped,

    /**
     * Enabling and disabling are separate constants, as they are for convenience.
     */
    @SerialName("livedata_enabled_for_map")
    LivedataEnabledForMap,

    @SerialName("livedata_disabled_for_map")
    LivedataDisabledForMap,

    @SerialName("map_clicked")
    MapClicked,

    @SerialName("clustering_enabled")
    ClusteringEnabled,

    @SerialName("location_sources_registered")
    LocationSourcesRegistered,

    @SerialName("dataset_added")
    DatasetAdded,

    @SerialName("dataset_removed")
    DatasetRemoved,

    @SerialName("dataset_synchronized")
    DatasetSynchronized,

    @SerialName("venues_added")
    VenuesAdded,

    @SerialName("venues_removed")
    VenuesRemoved,

    @SerialName("convenience_enabled")
    ConvenienceEnabled,

    @SerialName("convenience_disabled")
    ConvenienceDisabled,

    @SerialName("location_booking")
    LocationBooking,

    @SerialName("location_booking_cancelled")
    LocationBookingCancelled,
}
