package com.quadarix.core

import com.google.gson.annotations.SerializedName

class MPLabelGraphic(
    backgroundImage: String,

    /**
     * 2D Array of the horizontal fixed content areas x and y positions.
     */
    @SerializedName("stretchX") val stretchX: Array<IntArray>,

    /**
     * 2D Array of the vertical fixed content areas x and y positions.
     */
    @SerializedName("stretchY") val stretchY: Array<IntArray>,

    /**
     * Displays the safe area for the text.
     */
    @SerializedName("content") val content: IntArray
) {

    /**
     * The image URL of the background. Setting it notifies the image changed listeners.
     */
    @SerializedName("backgroundImage")
    var backgroundImage: String = backgroundImage
        set(value) {
            // Listeners run on every assignment, even if the value is unchanged, on the assigning
            // thread.
            field = value
            getListeners().forEach { it.onResult() }
        }

    /**
     * @see addImageChangedListener
     */
    private var listeners: MutableList<MPReadyListener>? = null

    /**
     * The list is created on first use, so instances built without the initializer still get one.
     */
    private fun getListeners(): MutableList<MPReadyListener> {
        if (listeners == null) {
            listeners = mutableListOf<MPReadyListener>()
        }
        return listeners ?: mutableListOf()
    }

    /**
     * Adds a listener which is called when the label image changes.
     *
     * @param listener The [MPReadyListener] to be called when the image changes
     */
    fun addImageChangedListener(listener: MPReadyListener) {
        getListeners().add(listener)
    }

    /**
     * Removes a listener which was added by the [addImageChangedListener] method.
     *
     * @param listener The [MPReadyListener] to remove
     */
    fun removeImageChangedListener(listener: MPReadyListener) {
        getListeners().remove(listener)
    }

    /**
     * Arrays are compared by content rather than by reference. Listeners are not part of equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (this.javaClass != other?.javaClass) {
            return false
        }

        other as MPLabelGraphic

        if (this.backgroundImage != other.backgroundImage) {
            return false
        } else if (!this.stretchX.contentDeepEquals(other.stretchX)) {
            return false
        } else if (!this.stretchY.contentDeepEquals(other.stretchY)) {
            return false
        } else if (!this.content.contentEquals(other.content)) {
            return false
        }

        return true
    }

    /**
     * Uses the same content-based fields as equals, so equal graphics hash the same.
     */
    override fun hashCode(): Int {
        var result = backgroundImage.hashCode()
        result = result * 31 + this.stretchX.contentDeepHashCode()
        result = result * 31 + this.stretchY.contentDeepHashCode()
        result = result * 31 + this.content.contentHashCode()

        return result
    }
}
