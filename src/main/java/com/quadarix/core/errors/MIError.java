/*
 * Holds an SDK error as a plain code and message. An MIErrorEnum constant is copied into them, and
 * the message stays null when only a code is given.
 */
package com.quadarix.core.errors;

import androidx.annotation.NonNull;

/**
 * An error reported by the SDK: a numeric code and an optional message.
 */
public class MIError {
    private final int code;
    private final String message;

    public MIError(int code) {
        this(code, null);
    }

    public MIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public MIError(MIErrorEnum error) {
        this(error.getCode(), error.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        // For example MIError(11) without a message, or MIError(10, text) with one.
        return "MIError(" + code + (message != null ? ", " + message : "") + ")";
    }
}
