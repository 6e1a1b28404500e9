/*
 * Converts stored StatisticsEvent records into the Event and Stat models, and holds the shared
 * day-level date format. toEvent carries over the id, type, name, timestamp, referrer and params.
 * toStat keeps only the type, name and params, and turns the timestamp into a yyyy-MM-dd string.
 */
package com.syvonix.finochat.repository.statistics;

import com.syvonix.finochat.model.db.StatisticsEvent;
import com.syvonix.finochat.model.statistics.Event;
import com.syvonix.finochat.model.statistics.Stat;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class StatisticsConstansKt {

    /**
     * Built once when the class loads, using the default locale at that moment. It is shared by
     * toStat and getDateFormat. It formats in the default time zone, so the same timestamp can
     * fall on different days in different zones.
     */
    @NotNull
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @NotNull
    public static final SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    @NotNull
    public static final Event toEvent(@NotNull StatisticsEvent statisticsEvent) {
        Intrinsics.checkParameterIsNotNull(statisticsEvent, "$this$toEvent");
        // event_id and referrer are passed on without a check and may be null in the Event. A null
        // type, name, timestamp or params throws instead.
        String event_id = statisticsEvent.getEvent_id();
        String event_type = statisticsEvent.getEvent_type();
        Intrinsics.checkExpressionValueIsNotNull(event_type, "event_type");
        String event_name = statisticsEvent.getEvent_name();
        Intrinsics.checkExpressionValueIsNotNull(event_name, "event_name");
        Long timestamp = statisticsEvent.getTimestamp();
        Intrinsics.checkExpressionValueIsNotNull(timestamp, "timestamp");
        // Unboxed only after the check above, so a null timestamp never reaches this line.
        long longValue = timestamp;
        String referrer = statisticsEvent.getReferrer();
        Map<String, Object> params = statisticsEvent.getParams();
        Intrinsics.checkExpressionValueIsNotNull(params, "params");
        return new Event(event_id, event_type, event_name, longValue, referrer, params);
    }

    @NotNull
    public static final Stat toStat(@NotNull StatisticsEvent statisticsEvent) {
        Intrinsics.checkParameterIsNotNull(statisticsEvent, "$this$toStat");
        String event_type = statisticsEvent.getEvent_type();
        Intrinsics.checkExpressionValueIsNotNull(event_type, "event_type");
        String event_name = statisticsEvent.getEvent_name();
        Intrinsics.checkExpressionValueIsNotNull(event_name, "event_name");
        SimpleDateFormat format = dateFormat;
        // Declared as Object so that both the record's Long and the Integer fallback below can be
        // held in one variable.
        Object timestamp = statisticsEvent.getTimestamp();
        // a missing timestamp is formatted as the epoch
        if (timestamp == null) {
            // DateFormat.format(Object) accepts any Number and treats its value as milliseconds,
            // so an Integer works as well as a Long here.
            timestamp = 0;
        }

        // For example, a timestamp of 86,400,000 ms (one day) gives the day after the epoch when
        // the default zone is UTC.
        String date = format.format(timestamp);
        Intrinsics.checkExpressionValueIsNotNull(date, "dateFormat.format(timestamp\n        ?: 0)");
        Map<String, Object> params = statisticsEvent.getParams();
        Intrinsics.checkExpressionValueIsNotNull(params, "params");
        return new Stat(event_type, event_name, date, params);
    }
}
