package com.quadarix.core;

/**
 * Map features that a map provider can be asked to hide.
 */
public enum MPFeatureType
{
}
