/*
 * Orders room summaries newest first. Each room's time is its cached latest text timestamp, or the
 * latest event's server timestamp when the cache has none. Rooms without any received event sort
 * after all others.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.services.ServiceFactory;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.db.MXLatestChatMessageCache;
import org.gallarel.androidsdk.rest.model.Event;

public final class RoomSummaryComparator implements Comparator<RoomSummary> {

    /**
     * Looked up once when the comparator is built; every later comparison uses this same cache
     * instance.
     */
    private final MXLatestChatMessageCache messageCache = ServiceFactory.getInstance().getSessionManager().getDefaultLatestChatMessageCache();

    @Override
    public int compare(@NotNull RoomSummary lSummary, @NotNull RoomSummary rSummary) {
        Event lEvent = lSummary.getLatestReceivedEvent();
        Event rEvent = rSummary.getLatestReceivedEvent();
        // Null events sort last: left null gives 1, right null gives -1, and two nulls tie.
        if (lEvent == null && rEvent == null) {
            return 0;
        } else if (lEvent == null) {
            return 1;
        } else if (rEvent == null) {
            return -1;
        }
        // Prefer the cached latest text timestamp, fall back to the event's server timestamp
        Long lTextTs = messageCache.getLatestTextTs(ServiceFactory.getInstance().getSessionManager().getApplicationContext(), lSummary.getRoomId());
        long lTs = lTextTs != null ? lTextTs : lEvent.getOriginServerTs();
        Long rTextTs = messageCache.getLatestTextTs(ServiceFactory.getInstance().getSessionManager().getApplicationContext(), rSummary.getRoomId());
        long rTs = rTextTs != null ? rTextTs : rEvent.getOriginServerTs();
        // Larger timestamps come first. For example, lTs 200 and rTs 100 give diff 100, so the
        // result is -1 and the left room sorts ahead.
        long diff = lTs - rTs;
        if (diff < 0) {
            return 1;
        } else if (diff > 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
