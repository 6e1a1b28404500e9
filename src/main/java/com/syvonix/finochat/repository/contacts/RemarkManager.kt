/*
 * Keeps an in-memory map of per-user remarks (name and description) from the remark API and
 * resolves display names from it. init replaces the whole map asynchronously and posts a contacts
 * UI event. setRemark writes to the server and updates the map only after completion. getRemark
 * falls back to legacy remark keys in the friend's room account data and pushes any it finds to
 * the server.
 */
package com.syvonix.finochat.repository.contacts

import android.annotation.SuppressLint

import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.contact.Remark
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.eventbus.ContactsUIEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.rest.getRemarkApi
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log

import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import org.gallarel.androidsdk.data.Room

@SuppressLint("CheckResult")
object RemarkManager {

    private const val TAG = "RemarkManager"

    /**
     * Replaced wholesale by init; until that request succeeds, lookups see an empty map and use
     * the fallbacks.
     */
    private var remarks: MutableMap<String, com.syvonix.finochat.model.contact.Remark> = LinkedHashMap()

    fun init() {
        getRemarkApi().getRemark().asyncIO().subscribe(Consumer {
            remarks = it
            RxBus.post(ContactsUIEvent(false))
        }, Consumer { Log.e(TAG, "getRemark", it) })
    }

    /**
     * Requires a current session, since the !! throws otherwise. Nothing is sent until the
     * Completable is subscribed, and the map changes only on success.
     */
    fun setRemark(userId: String, remark: Remark): Completable = getRemarkApi().putRemark(
            ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
            mapOf(userId to remark)
    ).doOnComplete {
        remarks[userId] = remark
    }

    fun getRemarkName(userId: String) = getRemark(userId)?.remarkName

    /**
     * Always returns a Remark object; when nothing is found, both of its fields are null.
     */
    fun getRemark(userId: String): com.syvonix.finochat.model.contact.Remark? {
        val remark = remarks[userId]

        var remarkName = remark?.remarkName
        var desc = remark?.desc

        if (remark == null) {
            // Fall back to the legacy remark kept in the friend room's account data and migrate it
            val room = DbService.getDaoSession().friendDao.queryBuilder()
                    .where(FriendDao.Properties.ToFcid.eq(userId))
                    .unique()?.let {
                        ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(it.roomId)
                    }

            remarkName = getOldRemark(room)
            desc = getOldDesc(room)

            // Once this write completes, the value is in the map, so later calls skip the room
            // lookup.
            if (remarkName != null) {
                setRemark(userId, Remark(remarkName, desc)).asyncIO()
                        .subscribe(Action {
                            RxBus.post(ContactsUIEvent(false))
                        }, Consumer { Log.e(TAG, "setRemark", it) })
            }
        }

        return Remark(remarkName, desc)
    }

    /**
     * The legacy value is carried in the key itself, so a key "fino.remarkName@Alice" yields
     * "Alice"; the first matching key is used.
     */
    private fun getOldRemark(room: Room?): String? =
            room?.accountData?.keys?.find { it.startsWith("fino.remarkName@") }
                    ?.run { substringAfter("fino.remarkName@") }

    private fun getOldDesc(room: Room?): String? =
            room?.accountData?.keys?.find { it.startsWith("fino.remarkDescription@") }
                    ?.run { substringAfter("fino.remarkDescription@") }

    fun globalDisplayName(userId: String, defaultName: String? = null): String {
        return (remarks[userId]?.remarkName ?: "").ifBlank {
            ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getUser(userId)?.displayname ?: ""
        }.ifBlank {
            DbService.getDaoSession().friendDao.queryBuilder()
                    .where(FriendDao.Properties.ToFcid.eq(userId))
                    .unique()?.remark ?: ""
        }.ifBlank {
            defaultName ?: userId.substringAfter("@").substringBefore(":")
        }
    }

    /**
     * Unlike globalDisplayName, this goes through getRemark, which may trigger the legacy
     * migration. It treats only empty strings, not blank ones, as missing.
     */
    fun getDisplayName(userId: String): String {
        return getRemarkName(userId)?.ifEmpty {
            null
        } ?: ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getUser(userId)?.displayname?.ifEmpty {
            null
        } ?: userId.substringAfter("@").substringBefore(":")
    }
}
