/*
 * Defines the statistics event-type strings. Four are general kinds (performance, exception, event
 * and count) and seven are action kinds such as click, share and stay. They are held as constants
 * on a class with one INSTANCE and a private constructor.
 */
package com.syvonix.finochat.repository.statistics;

import org.jetbrains.annotations.NotNull;

public final class EventType {
    public static final EventType INSTANCE = new EventType();
    @NotNull
    public static final String PERFORMANCE = "performance";
    @NotNull
    public static final String EXCEPTION = "exception";
    @NotNull
    public static final String EVENT = "event";
    @NotNull
    public static final String COUNT = "count";


    //event type
    @NotNull
    public static final String CLICK = "click";
    @NotNull
    public static final String SHARE = "share";
    @NotNull
    public static final String ENTER = "enter";
    @NotNull
    public static final String DONE = "done";
    @NotNull
    public static final String STAY = "stay";
    @NotNull
    public static final String FIELD = "field";
    @NotNull
    public static final String LEAVE = "leave";

    /**
     * Private, so INSTANCE stays the only object.
     */
    private EventType() {}
}
