/*
 * The three MOVE_STARTED values tell a gesture, an API animation and a developer animation apart.
 */
package com.quadarix.core.models;

/**
 * Camera events a map provider reports.
 */
public enum MPCameraEvent
{
    MOVE_STARTED_GESTURE,
    MOVE_STARTED_API_ANIMATION,
    MOVE_STARTED_DEVELOPER_ANIMATION,
    ON_MOVE,
    MOVE_CANCELLED,
    IDLE
}
