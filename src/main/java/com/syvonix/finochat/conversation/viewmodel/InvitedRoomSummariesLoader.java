/*
 * Callable that loads all room summaries for the session given at construction. It is the source
 * of the invitation chain, so any exception it throws becomes an error of that Observable.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;

import java.util.concurrent.Callable;

import org.gallarel.androidsdk.MXSession;

final class InvitedRoomSummariesLoader implements Callable {
    final MXSession session;

    @Override
    public final RoomSummaries call() {
        return RoomSummaryUtils.loadRoomSummaries(this.session);
    }

    InvitedRoomSummariesLoader(MXSession session) {
        this.session = session;
    }
}
