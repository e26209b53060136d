package com.quadarix.core

import com.google.gson.annotations.SerializedName

/**
 * Values are filled by Gson. The setters are private, so outside code cannot change them.
 */
class MPDailyOpeningHours {
    /**
     * Whether the location is closed for the whole day or has operating hours.
     */
    @SerializedName("closedAllDay")
    var closedAllDay: Boolean? = null
        private set

    /**
     * Opening time of the day.
     */
    @SerializedName("startTime")
    var startTime: String? = null
        private set

    /**
     * Closing time of the day.
     */
    @SerializedName("endTime")
    var endTime: String? = null
        private set

    /**
     * A null closedAllDay counts as open. A null start or end time prints as "null".
     */
    override fun toString(): String {
        if (closedAllDay == true) {
            return "Closed all day"
        }
        return StringBuilder("Open from ").append(startTime)
            .append(" to ").append(endTime).toString()
    }
}
