/*
 * Serialises a map-click event with kotlinx.serialization and reads it back. The test checks the
 * JSON names the event writes and that every field, the timestamp included, survives the round
 * trip.
 */
package com.quadarix.log.model

import com.quadarix.log.enums.Event
import com.quadarix.log.enums.EventType
import com.quadarix.log.enums.LogDomain
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogEventTest {

    @Test
    fun eventKeepsSerialNamesAndValuesThroughJson() {
        val event = LogEvent.create(LogDomain.Map, Event.MapClicked).addParameter("floor", "1")

        // encodeDefaults also writes fields that still hold their default values, which the
        // contains checks below could otherwise miss.
        val json = Json { encodeDefaults = true }.encodeToString(LogEvent.serializer(), event)
        assertTrue(json, json.contains("\"logType\":\"event\""))
        assertTrue(json, json.contains("\"name\":\"map_clicked\""))
        assertTrue(json, json.contains("\"domain\":\"map\""))
        assertTrue(json, json.contains("\"parameters\":{\"floor\":\"1\"}"))

        val read = LogEvent.createFromJson(json)
        assertEquals(EventType.LogEvent, read.eventType)
        assertEquals(Event.MapClicked, read.event)
        assertEquals(LogDomain.Map, read.domain)
        assertEquals(mapOf("floor" to "1"), read.eventParameters)
        assertEquals(event.getDateInstant(), read.getDateInstant())
    }
}
