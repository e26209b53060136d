/*
 * Collects log events into packages of bounded size and serialises each package to JSON for
 * upload.
 */
package com.quadarix.log.model

import com.quadarix.log.getUUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The events of one session sent to the services in a single upload.
 *
 * toJson writes kotlinx JSON (the serial names of LogEvent and SessionData). A stored package is
 * written and read back by Gson through the Java field names; every property has a default, so
 * Gson builds it through the no-argument constructor and reads it back to an equal package.
 */
@Serializable
data class LogPackage @JvmOverloads constructor(
    val session: SessionData? = null,
    val apiKey: String = "",
    val packageId: String = getUUID(),
    val events: MutableList<LogEvent> = ArrayList()
) {
    /**
     * Adds the event and marks it as belonging to this package.
     */
    fun addEvent(event: LogEvent) {
        // The event is stamped before it joins the list. An event added twice is stored twice,
        // both times with this id.
        event.logPackageId = packageId
        events.add(event)
    }

    /**
     * True once the package holds MAX_EVENTS events.
     */
    fun needsNewPackage(): Boolean {
        // Uses >= rather than ==, so a package built from a longer list, say 25 events, also
        // reports that it is full.
        return events.size >= MAX_EVENTS
    }

    /**
     * The upload body: all properties, defaults included.
     */
    fun toJson(): String {
        return json.encodeToString(serializer(), this)
    }

    companion object {
        /**
         * Number of events that fills a package.
         */
        const val MAX_EVENTS = 20

        /**
         * Without encodeDefaults, kotlinx would leave out properties equal to their defaults, such
         * as an empty apiKey or an empty events list.
         */
        private val json = Json { encodeDefaults = true }
    }
}
