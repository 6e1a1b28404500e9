/*
 * Accumulates the three groups of each RoomSummaries it receives into lists supplied by the
 * caller. The caller keeps ownership of those lists and reads them once the stream completes.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomSummaries;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

final class ChannelSummariesCollector<T> implements Consumer<RoomSummaries> {
    final ArrayList inviteList;
    final ArrayList favouriteList;
    final ArrayList commonList;

    @Override
    public final void accept(RoomSummaries summaries) {
        // Any group may be null, and a null group is skipped rather than clearing its list.
        // Because addAll appends, several emissions add up in emission order.
        List summaryList = summaries.getInviteSummaries();
        if (summaryList != null) {

            inviteList.addAll(summaryList);
        }

        summaryList = summaries.getFavouriteSummaries();
        if (summaryList != null) {
            favouriteList.addAll(summaryList);
        }

        summaryList = summaries.getCommonSummaries();
        if (summaryList != null) {
            commonList.addAll(summaryList);
        }

    }

    ChannelSummariesCollector(ArrayList inviteList, ArrayList favouriteList, ArrayList commonList) {
        this.inviteList = inviteList;
        this.favouriteList = favouriteList;
        this.commonList = commonList;
    }

}
