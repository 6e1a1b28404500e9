/*
 * Holds a user's room summaries split into invites, favourites and common rooms, where any list
 * may be null, and derives combined views from them. Every combined list is rebuilt on each access
 * in invite, favourite, common order, so callers get a new list rather than a live view. The view
 * without archived rooms reads the current session's store, and that session must exist or the
 * non-null assertion throws.
 */
package com.syvonix.finochat.repository.matrix

import com.syvonix.finochat.services.ServiceFactory
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.data.store.IMXStore

data class RoomSummaries(
    val inviteSummaries: List<RoomSummary>? = null,
    val favouriteSummaries: List<RoomSummary>? = null,
    val commonSummaries: List<RoomSummary>? = null
) {

    /**
     * A null list and an empty list both count as empty, so three empty lists give true.
     */
    fun isEmpty(): Boolean {
        if (!inviteSummaries.isNullOrEmpty()) {
            return false
        }
        if (!favouriteSummaries.isNullOrEmpty()) {
            return false
        }
        if (!commonSummaries.isNullOrEmpty()) {
            return false
        }
        return true
    }

    /**
     * Java callers see getAllSummaries() instead of the default getAll().
     */
    @get:JvmName("getAllSummaries") val all: List<RoomSummary> get() {
        val roomSummaries = ArrayList<RoomSummary>()
        inviteSummaries?.let { roomSummaries.addAll(it) }
        favouriteSummaries?.let { roomSummaries.addAll(it) }
        commonSummaries?.let { roomSummaries.addAll(it) }
        return roomSummaries
    }

    val favouriteAndCommonSummaries: List<RoomSummary> get() {
        val roomSummaries = ArrayList<RoomSummary>()
        favouriteSummaries?.let { roomSummaries.addAll(it) }
        commonSummaries?.let { roomSummaries.addAll(it) }
        return roomSummaries
    }

    val favouriteAndCommonSummariesNoneArchived: List<RoomSummary> get() {
        val store: IMXStore? = ServiceFactory.getInstance().sessionManager
            .getCurrentSession()!!.dataHandler?.store
        val roomSummaries = ArrayList<RoomSummary>()
        // A room that cannot be found in the store counts as not archived
        fun isNotArchived(summary: RoomSummary): Boolean {
            val room = store?.getRoom(summary.roomId)
            val roomState = room?.state
            val isArchived = roomState?.archive ?: false
            return !isArchived
        }
        // Favourites are added before common rooms, and each list keeps its own order after
        // filtering.
        favouriteSummaries?.asSequence()?.filter { isNotArchived(it) }?.toCollection(roomSummaries)
        commonSummaries?.asSequence()?.filter { isNotArchived(it) }?.toCollection(roomSummaries)
        return roomSummaries
    }

    /** The summary of one room among all lists, or null. */
    operator fun get(roomId: String): RoomSummary? = all.firstOrNull { it.roomId == roomId }

    /**
     * A null list counts as size zero.
     */
    fun getInviteSummariesSize() = inviteSummaries?.size ?: 0

    fun getFavouriteSummariesSize() = favouriteSummaries?.size ?: 0

    companion object {
        /**
         * Each read builds a new instance, which is still equal to any other all-null instance.
         */
        val emptyInstance: RoomSummaries
            get() = RoomSummaries(null, null, null)
    }
}
