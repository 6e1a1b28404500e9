/*
 * Sorts tag search results so that contacts with the most recent room activity come first. Each
 * comparison loads both users as friends from the local database, looks up each friend's room
 * summary in the current session, and compares the latest received events by server timestamp,
 * newest first. A result with no friend record, or with no latest event, sorts after one that has
 * it.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.TagSearchResult
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.services.ServiceFactory
import java.util.Comparator

internal object RecentFriendComparator : Comparator<TagSearchResult> {
    override fun compare(o1: TagSearchResult, o2: TagSearchResult): Int {
        // Two database loads run for every comparison, so a sort repeats lookups for the same user
        // many times.
        val o1Friend = DbService.getDaoSession().friendDao.load(o1.userId)
        val o2Friend = DbService.getDaoSession().friendDao.load(o2.userId)
        if (o1Friend == null && o2Friend == null) {
            return 0
        } else if (o1Friend == null) {
            return 1
        } else if (o2Friend == null) {
            return -1
        } else {
            // The !! throws when no session is current; a null roomId is passed to getSummary as
            // an empty string.
            val roomSummary0 = ServiceFactory.getInstance().sessionManager.currentSession!!
                    .dataHandler.store.getSummary(o1Friend.roomId ?: "")
            val roomSummary1 = ServiceFactory.getInstance().sessionManager.currentSession!!
                    .dataHandler.store.getSummary(o2Friend.roomId ?: "")

            val ev0 = roomSummary0?.latestReceivedEvent
            val ev1 = roomSummary1?.latestReceivedEvent
            // Missing summaries and missing events are handled alike: the side without an event
            // goes last.
            if (ev0 == null && ev1 == null) {
                return 0
            } else if (ev0 == null) {
                return 1
            } else if (ev1 == null) {
                return -1
            } else {
                // Example: ev0 at 2000 and ev1 at 1000 give 1000, so -1 puts o1 first, the newer
                // one.
                val value = ev0.originServerTs - ev1.originServerTs
                return when {
                    value < 0 -> 1
                    value > 0 -> -1
                    else -> 0
                }
            }
        }
    }
}
