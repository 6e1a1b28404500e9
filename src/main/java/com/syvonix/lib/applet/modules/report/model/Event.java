/*
 * Holds one immutable report event: its type, name, timestamp, applet id and version, a sequence
 * number, a gray flag, and a payload whose type the caller chooses. The constructor sets every
 * field exactly once, and the getters return the stored values without changing them.
 */
package com.syvonix.lib.applet.modules.report.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public class Event<Payload> {
    @NotNull
    private final String event_type;
    @NotNull
    private final String event_name;
    private final long timestamp;
    @NotNull
    private final String applet_id;
    @NotNull
    private final String applet_ver;
    private final int applet_sequence;
    private final boolean is_gray;
    /**
     * Payload is the class's type parameter and may be null, since the constructor never checks
     * it.
     */
    private final Payload payload;

    /**
     * The four string arguments go through Intrinsics.checkParameterIsNotNull with their own names before any field is set;
     * timestamp, sequence, gray flag and payload get no such call.
     */
    public Event(@NotNull String event_type, @NotNull String event_name, long timestamp, @NotNull String applet_id, @NotNull String applet_ver, int applet_sequence, boolean is_gray, Payload payload) {
        Intrinsics.checkParameterIsNotNull(event_type, "event_type");
        Intrinsics.checkParameterIsNotNull(event_name, "event_name");
        Intrinsics.checkParameterIsNotNull(applet_id, "applet_id");
        Intrinsics.checkParameterIsNotNull(applet_ver, "applet_ver");
        this.event_type = event_type;
        this.event_name = event_name;
        this.timestamp = timestamp;
        this.applet_id = applet_id;
        this.applet_ver = applet_ver;
        this.applet_sequence = applet_sequence;
        this.is_gray = is_gray;
        this.payload = payload;
    }

    @NotNull
    public String getApplet_id() {
        return applet_id;
    }

    public int getApplet_sequence() {
        return applet_sequence;
    }

    @NotNull
    public String getApplet_ver() {
        return applet_ver;
    }

    @NotNull
    public String getEvent_name() {
        return event_name;
    }

    @NotNull
    public String getEvent_type() {
        return event_type;
    }

    public Payload getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The getter keeps the field's own name rather than a get prefix, so callers use is_gray() for
     * this flag.
     */
    public boolean is_gray() {
        return is_gray;
    }
}
