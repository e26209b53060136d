/*
 * Enumerates detail kinds using lowercase wire names, which Gson and toString share. fromString
 * maps those same names back and returns null for any other value, including null.
 */
package com.quadarix.core

import com.google.gson.annotations.SerializedName

enum class MPDetailType {
    @SerializedName("text")
    Text,

    @SerializedName("phone")
    Phone,

    @SerializedName("url")
    URL,

    @SerializedName("email")
    Email,

    @SerializedName("openinghours")
    OpeningHours;

    override fun toString(): String {
        return when (this) {
            Text -> "text"
            Phone -> "phone"
            URL -> "url"
            Email -> "email"
            OpeningHours -> "openinghours"
        }
    }

    companion object {
        /**
         * Matching is case-sensitive, so "Text" yields null.
         */
        fun fromString(value: String?): MPDetailType? {
            return when (value) {
                "text" -> Text
                "phone" -> Phone
                "url" -> URL
                "email" -> Email
                "openinghours" -> OpeningHours
                else -> null
            }
        }
    }
}
