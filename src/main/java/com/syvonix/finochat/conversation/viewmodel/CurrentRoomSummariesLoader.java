/*
 * Loads the room summaries of the session the session manager currently holds.
 * NormalConversationsViewModel uses it as an Observable.fromCallable source.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.concurrent.Callable;

import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.Intrinsics;

final class CurrentRoomSummariesLoader implements Callable {
    public static final CurrentRoomSummariesLoader INSTANCE = new CurrentRoomSummariesLoader();

    @Override
    public final RoomSummaries call() {
        ISessionManager mgr = ServiceFactory.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(mgr, "ServiceFactory.getInstance().sessionManager");
        MXSession session = mgr.getCurrentSession();
        // With no current session a NullPointerException is thrown. Under fromCallable it reaches
        // the subscriber's error handler rather than the code that built the chain.
        if (session == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            return RoomSummaryUtils.loadRoomSummaries(session);
        }
    }

}
