/*
 * Loads the room summaries of the current session for loadRooms, which wraps the shared instance
 * in Observable.fromCallable so the work runs on subscription. With no current session, the call
 * throws a null-pointer exception, which the stream passes to ErrorLogger instead of a room list.
 */
package com.syvonix.finochatmessage.select.ui;

import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.concurrent.Callable;

import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.Intrinsics;

final class RoomSummariesLoader implements Callable<RoomSummaries> {

    public static final RoomSummariesLoader instance = new RoomSummariesLoader();

    @Override
    public RoomSummaries call() {
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            return RoomSummaryUtils.loadRoomSummaries(session);
        }
    }

    RoomSummariesLoader() {
    }
}
