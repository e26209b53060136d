/*
 * Each constant fixes a code and message that MIError(MIErrorEnum) copies out; the codes are
 * distinct, so a code alone identifies the error.
 */
package com.quadarix.core.errors;

/**
 * The known errors, each with its code and message.
 */
public enum MIErrorEnum {
    DATALOADER_SOLUTION_ERROR(10, "The solution for this API key could not be loaded"),
    DATALOADER_CONTENT_NETWORK_ERROR(11, "The content could not be synchronized"),
    DATALOADER_LOCATION_DATA_SOURCES_ERROR(30, "The location data sources could not be set"),
    DATALOADER_LOCATIONS_NETWORK_ERROR(31, "The locations could not be loaded");

    private final int code;
    private final String message;

    /**
     * Enum constructors are private, so the set of errors is fixed here.
     */
    MIErrorEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
