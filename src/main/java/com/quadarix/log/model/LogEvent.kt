/*
 * Models one log entry for kotlinx.serialization: parameters, logType, name, domain and an
 * ISO-8601 date string are written, while the transient logPackageId never is. Entries come from
 * the companion factories and are filled in through chaining setters that mutate the instance and
 * return it. The date defaults to the clock reading at construction time and is stored as text, so
 * the Instant accessors convert on every call.
 */
package com.quadarix.log.model

import com.quadarix.log.enums.Event
import com.quadarix.log.enums.EventType
import com.quadarix.log.enums.LogDomain
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Represent a piece of information about an event that is relevant for the log use case
 *
 */
@Serializable
data class LogEvent(
    @SerialName("parameters")
    val eventParameters: MutableMap<String, String> = HashMap(),
    @Transient
    internal var logPackageId: String = "",
    @SerialName("logType")
    var eventType: EventType = EventType.LogEvent,
    @SerialName("name")
    var event: Event? = null,
    var domain: LogDomain? = null,
    var date: String = Clock.System.now().toString()
) {
    /**
     * Instant.parse throws if date has been set to a string that is not ISO-8601, for example
     * after decoding hand-written JSON.
     */
    fun getDateInstant(): Instant {
        return Instant.parse(date)
    }

    fun setDateInstant(value: Instant) {
        date = value.toString()
    }

    fun setDomain(domain: LogDomain): LogEvent {
        this.domain = domain
        return this
    }

    fun setEvent(event: Event): LogEvent {
        this.event = event
        return this
    }

    fun addParameter(key: String, value: String): LogEvent {
        eventParameters[key] = value
        return this
    }

    companion object {
        /**
         * Creates an "empty" event with all default values.
         */
        @JvmStatic
        fun create(): LogEvent {
            return LogEvent()
        }

        @JvmStatic
        fun create(domain: LogDomain, event: Event): LogEvent {
            return LogEvent(event = event, domain = domain)
        }

        @JvmStatic
        fun createDebug(domain: LogDomain, event: Event): LogEvent {
            return LogEvent(eventType = EventType.DebugLog, event = event, domain = domain)
        }

        /**
         * The default Json instance throws on keys this class does not declare, and absent fields
         * take their defaults, so a missing date becomes the decoding time.
         */
        @JvmStatic
        fun createFromJson(json: String): LogEvent {
            return Json.decodeFromString<LogEvent>(json)
        }
    }
}
