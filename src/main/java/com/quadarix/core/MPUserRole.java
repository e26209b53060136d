/*
 * A user role, identified only by its key string.
 */
package com.quadarix.core;

/**
 * An app user role; locations can be limited to some roles.
 */
public class MPUserRole {
    String key;

    public String getKey() {
        return key;
    }
}
