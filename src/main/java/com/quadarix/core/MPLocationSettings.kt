package com.quadarix.core

import com.google.gson.annotations.SerializedName

/**
 * selectable is nullable, so callers must handle a missing value themselves.
 */
data class MPLocationSettings(
    /**
     * Is the selectable settings on this location.
     */
    @SerializedName("selectable") var selectable: Boolean?,
)
