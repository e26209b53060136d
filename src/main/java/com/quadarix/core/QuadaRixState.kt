/*
 * Lists the API's lifecycle states and gives each one a debug name. Each state has an integer
 * code, from -1 for a synchronization error up to 7 for READY.
 */
package com.quadarix.core

enum class QuadaRixState(val state: Int) {
    /**
     * If the QuadaRixState is any of these, the QuadaRix API has not finished initializing yet
     * NOT_INITIALIZED = 0;
     * INITIALIZING = 1;
     * INITIALIZING_RESOLVING_GATEWAY = 2;
     * INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING = 3;
     * NO_DATA_SYNCHRONIZED = 4.
     */
    DATA_SYNCHRONIZATION_ERROR(-1),
    NOT_INITIALIZED(0),
    INITIALIZING(1),
    INITIALIZING_RESOLVING_GATEWAY(2),
    INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING(3),
    NO_DATA_SYNCHRONIZED(4),
    APPUSERROLES_SYNCHRONIZING(5),
    DATA_SYNCHRONIZING(6),
    READY(7);

    companion object {
        @JvmStatic
        fun getStateNameDebug(state: QuadaRixState): String {
            // The when has no else branch, so adding a constant breaks compilation until it gets a
            // name here. Each name is "STATE_" followed by the constant's name.
            return when (state) {
                NOT_INITIALIZED -> "STATE_NOT_INITIALIZED"
                INITIALIZING -> "STATE_INITIALIZING"
                INITIALIZING_RESOLVING_GATEWAY -> "STATE_INITIALIZING_RESOLVING_GATEWAY"
                INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING -> "STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING"
                NO_DATA_SYNCHRONIZED -> "STATE_NO_DATA_SYNCHRONIZED"
                APPUSERROLES_SYNCHRONIZING -> "STATE_APPUSERROLES_SYNCHRONIZING"
                DATA_SYNCHRONIZING -> "STATE_DATA_SYNCHRONIZING"
                READY -> "STATE_READY"
                DATA_SYNCHRONIZATION_ERROR -> "STATE_DATA_SYNCHRONIZATION_ERROR"
            }
        }
    }
}
