package com.syvonix.lib.applet.modules.report.model

/** The event-specific body of a report event. */
abstract class EventPayload
