package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomSummaries;

import java.util.List;

import n.b.k0.Function;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

import r.e0.d.Intrinsics;
import r.z.CollectionsKt;

/**
 * Keeps only the invite summaries. A null invite group becomes CollectionsKt.a() rather than being
 * passed on as null.
 */
final class InviteSummariesSelector<T, R> implements Function {
    public static final InviteSummariesSelector INSTANCE = new InviteSummariesSelector();

    @Override
    public Object apply(Object it) {
        return this.apply((RoomSummaries)it);
    }

    @NotNull
    public final List<RoomSummary> apply(@NotNull RoomSummaries it) {
        Intrinsics.b(it, "it");
        List inviteSummaries = it.getInviteSummaries();
        return inviteSummaries == null ? CollectionsKt.a() : inviteSummaries;
    }
}
