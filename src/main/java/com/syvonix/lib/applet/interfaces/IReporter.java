/*
 * Logging sink for events, errors, warnings and debug messages, each keyed by an event ID, with
 * detail variants that carry an extra label or parameter.
 */
package com.syvonix.lib.applet.interfaces;

public interface IReporter {
    void logEvent(String eventId, String result);

    void logEventDetail(String eventId, String label, String extraParam);

    void logError(String eventId, String errorMsg);

    void logErrorDetail(String eventId, String errorMsg, String extraParam);

    void logWarning(String eventId, String label, String msg);

    void logDebug(String eventId, String label, String msg);
}
