/*
 * Loads the current session's favourite and common room summaries, excluding archived ones, each
 * time it is called, and serves as the source list of every room search.
 */
package com.syvonix.finochatmessage.select.ui;

import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.Intrinsics;

final class SummaryLoader implements Callable
{

    /**
     * Shared stateless instance; each call reads the session afresh, so results follow the current
     * session.
     */
    public static final SummaryLoader INSTANCE;

    @Override
    @NotNull
    public final List<RoomSummary> call()
    {
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        // With no current session it throws a NullPointerException, so that search ends with an
        // error instead of an empty list.
        if (currentSession == null)
        {
            Intrinsics.throwNpe();
            throw null;
        }
        else
        {
            return RoomSummaryUtils.loadRoomSummaries(currentSession).getFavouriteAndCommonSummariesNoneArchived();
        }
    }

    private SummaryLoader()
    {
    }

    static
    {
        SummaryLoader loader = new SummaryLoader();
        INSTANCE = loader;
    }
}
