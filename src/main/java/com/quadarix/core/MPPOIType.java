/*
 * A location type whose name is its only data, read through getName.
 */
package com.quadarix.core;

/**
 * A location (point of interest) type, named in lower case.
 */
public class MPPOIType {
    String name;

    public String getName() {
        return name;
    }
}
