/*
 * A no-argument callback for operations that finish without returning a value.
 */
package com.quadarix.core;

/**
 * Told when an operation has been applied.
 */
public interface MPSuccessListener
{
    void onSuccess();
}
