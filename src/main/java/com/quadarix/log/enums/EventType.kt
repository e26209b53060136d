/*
 * Tells ordinary events, written as "event", apart from debug entries, written as "debug".
 */
package com.quadarix.log.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EventType {
    @SerialName("event")
    LogEvent,

    @SerialName("debug")
    DebugLog,
}
