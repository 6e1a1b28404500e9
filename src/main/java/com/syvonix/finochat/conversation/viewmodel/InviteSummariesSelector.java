/*
 * Stateless singleton mapper that runs after InvitedRoomSummariesLoader and narrows a
 * RoomSummaries to its invite list. As a result, InvitedSummaryModelMapper always receives a
 * non-null list.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomSummaries;

import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/**
 * Keeps only the invite summaries. A null invite group becomes CollectionsKt.emptyList() rather than being
 * passed on as null.
 */
final class InviteSummariesSelector<T, R> implements Function {
    public static final InviteSummariesSelector INSTANCE = new InviteSummariesSelector();

    /**
     * Untyped bridge required by the raw Function interface. Any input that is not a RoomSummaries
     * fails with ClassCastException.
     */
    @Override
    public Object apply(Object it) {
        return this.apply((RoomSummaries)it);
    }

    @NotNull
    public final List<RoomSummary> apply(@NotNull RoomSummaries it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        List inviteSummaries = it.getInviteSummaries();
        return inviteSummaries == null ? CollectionsKt.emptyList() : inviteSummaries;
    }
}
