/*
 * Groups seven device, OS and host-application strings into one immutable value with generated
 * equality and copy.
 */
package com.quadarix.log.model

data class PlatformData(
        val deviceOS: String,
        val deviceOSVersion: String,
        val hostApplicationName: String,
        val deviceBrand: String,
        val deviceModel: String,
        val deviceType: String,
        val component: String
)
