/*
 * Holds one flag whose field initializer is true, so a config read without that field leaves
 * logging on.
 */
package com.quadarix.core;

/**
 * The usage-logging setting of a solution's app config, read by Gson. Logging is on unless the
 * config says otherwise.
 */
class LoggingConfig {

    private boolean enabled = true;

    LoggingConfig() {}

    boolean isLoggingEnabled() {
        return enabled;
    }
}
