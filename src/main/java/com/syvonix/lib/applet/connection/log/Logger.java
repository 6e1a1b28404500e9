/*
 * Logging contract with four levels, where each message may take format arguments and error may
 * also carry a throwable.
 */
package com.syvonix.lib.applet.connection.log;

public interface Logger {
    void info(String message, Object... arguments);

    void error(Throwable throwable, String message, Object... arguments);

    void warn(String message, Object... arguments);

    void debug(String message, Object... arguments);

    void logError(String message, Object... arguments); // logs an error without a throwable
}
