/*
 * Predicate that keeps a room summary when StringExtKt.isMatched accepts its room name against the
 * search text captured when the filter is built.
 */
package com.syvonix.finochatmessage.select.ui;

import com.syvonix.finochat.components.text.StringExtKt;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.Intrinsics;

final class RoomNameFilter<T> implements Predicate<RoomSummary>
{

    @Override
    public final boolean test(@NotNull RoomSummary it)
    {
        Intrinsics.checkParameterIsNotNull(it, "it");
        // The text goes through toString on each test, so one filter serves every summary of a
        // search.
        return StringExtKt.isMatched(it.getRoomName(), this.text.toString());
    }



    RoomNameFilter(final CharSequence text)
    {
        this.text = text;
    }

    final CharSequence text;
}
