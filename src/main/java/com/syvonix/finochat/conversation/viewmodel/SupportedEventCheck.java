/*
 * Decides whether a live event should mark the conversation summaries dirty. The event needs a
 * room id and must either be accepted by RoomSummary.isSupportedEvent or have one of six listed
 * types. invoke returns the same answer as a boxed Boolean for Function0 callers.
 */
package com.syvonix.finochat.conversation.viewmodel;

import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.model.Event;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SupportedEventCheck extends Lambda implements Function0 {

    final Event event;
    final String type;
    SupportedEventCheck(Event event,String type) {
        super(0);
        this.event = event;
        this.type = type;
    }

    @Override
    public Object invoke() {

        return this.isSupported();
    }

    public final boolean isSupported() {
        // An event with no room id never counts, whatever its type.
        if (event.roomId == null) {
            return false;
        }
        return RoomSummary.isSupportedEvent(event) || Intrinsics.areEqual("m.tag", type) ||

                Intrinsics.areEqual("m.room.redaction", type) ||
                Intrinsics.areEqual("m.receipt", type) ||
                Intrinsics.areEqual("m.room.avatar", type) ||
                Intrinsics.areEqual("m.room.third_party_invite", type) ||
                Intrinsics.areEqual("m.room.member", type);
    }
}
