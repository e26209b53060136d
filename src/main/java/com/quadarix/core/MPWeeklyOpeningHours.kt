/*
 * Holds each weekday's daily opening hours as filled from JSON by Gson. The setters are private,
 * so outside code can read the days but cannot assign them.
 */
package com.quadarix.core

import com.google.gson.annotations.SerializedName

class MPWeeklyOpeningHours {
    /**
     * Monday opening hours
     */
    @SerializedName("monday")
    var monday: MPDailyOpeningHours? = null
        private set

    /**
     * Tuesday opening hours
     */
    @SerializedName("tuesday")
    var tuesday: MPDailyOpeningHours? = null
        private set

    /**
     * Wednesday opening hours
     */
    @SerializedName("wednesday")
    var wednesday: MPDailyOpeningHours? = null
        private set

    /**
     * Thursday opening hours
     */
    @SerializedName("thursday")
    var thursday: MPDailyOpeningHours? = null
        private set

    /**
     * Friday opening hours
     */
    @SerializedName("friday")
    var friday: MPDailyOpeningHours? = null
        private set

    /**
     * Saturday opening hours
     */
    @SerializedName("saturday")
    var saturday: MPDailyOpeningHours? = null
        private set

    /**
     * Sunday opening hours
     */
    @SerializedName("sunday")
    var sunday: MPDailyOpeningHours? = null
        private set

    /**
     * Days print from Monday to Sunday through MPDailyOpeningHours.toString, and an unset day
     * appends "null". For example, if only Monday is set and closed all day, the result is
     * "WeeklyOpeningHours: { Closed all day, null, null, null, null, null, null }".
     */
    override fun toString(): String {
        return StringBuilder(
            "WeeklyOpeningHours: { "
        )
            .append(monday).append(", ")
            .append(tuesday).append(", ")
            .append(wednesday).append(", ")
            .append(thursday).append(", ")
            .append(friday).append(", ")
            .append(saturday).append(", ")
            .append(sunday).append(' ')
            .toString() + "}"
    }
}
