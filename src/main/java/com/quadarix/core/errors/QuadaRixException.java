/*
 * Unchecked, so callers need not declare it; it carries a message and no cause.
 */
package com.quadarix.core.errors;

/**
 * Thrown when the SDK is used in a way or state it does not support.
 */
public class QuadaRixException extends RuntimeException {
    public QuadaRixException(String message) {
        super(message);
    }
}
