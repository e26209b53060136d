/*
 * Holds session and device metadata for kotlinx.serialization, with three properties renamed in
 * the encoded form. create copies device fields from a PlatformData plus the given version. The
 * start time and id stay null until startSession is called.
 */
package com.quadarix.log.model

import com.quadarix.log.getUUID
import kotlinx.datetime.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so create can build a bare instance and fill it in place.
 */
@Serializable
data class SessionData(
    @SerialName("sessionStartDate")
    var sessionStart: String? = null,
    var sessionId: String? = null,
    var deviceBrand: String? = null,
    var deviceModel: String? = null,
    var deviceType: String? = null,
    @SerialName("deviceOS")
    var deviceOperatingSystem: String? = null,
    @SerialName("deviceOSVersion")
    var deviceOperatingSystemVersion: String? = null,
    var hostApplicationName: String? = null,
    var component: String? = null,
    var componentVersion: String? = null
) {

    fun startSession() {
        // Each call overwrites both the ISO-8601 start instant and the id, beginning a fresh
        // session.
        sessionStart = Clock.System.now().toString()
        sessionId = getUUID()
    }

    companion object {
        @JvmStatic
        fun create(platform: PlatformData, componentVersion: String?): SessionData {
            return SessionData().apply {
                deviceBrand = platform.deviceBrand
                deviceModel = platform.deviceModel
                deviceType = platform.deviceType
                deviceOperatingSystem = platform.deviceOS
                deviceOperatingSystemVersion = platform.deviceOSVersion
                hostApplicationName = platform.hostApplicationName
                component = platform.component
                // The parameter shares the property's name, so this. is what targets the property.
                this.componentVersion = componentVersion
            }
        }
    }
}
