/*
 * Keeps the user's contact list in a local in-memory cache and local tables, in line with the
 * server. Completion of the initial sync and join or leave membership events in qualifying rooms
 * push a signal into a subject. The subject is debounced, so a burst of signals leads to one call
 * to refreshContact. fetchContact asks the server for the contact aggregation on the io scheduler.
 * It then rebuilds ContactsCache and replaces the friend, external-user and group-dynamic rows,
 * and can post a ContactsUIEvent. Nothing is fetched until the returned Observable is subscribed
 * to.
 */
package com.syvonix.finochat.repository.contacts

import android.annotation.SuppressLint
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.db.GroupBusiness
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.eventbus.ContactsUIEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.rest.model.Event
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
object ContactManager {

    private const val LOG_TAG = "ContactManager"

    /**
     * Each value sent here becomes the sendUIEvent argument of the debounced refresh.
     */
    private val refreshContactSubject = PublishSubject.create<Boolean>()

    init {
        // Bursts of refresh requests are collapsed into a single fetch.
        refreshContactSubject.debounce(500, TimeUnit.MILLISECONDS)
            .subscribe({
                // postRefreshContact always emits true, so every debounced refresh posts a
                // ContactsUIEvent once the fetch succeeds.
                refreshContact(it)
            }, {
                Log.e(LOG_TAG, "refreshContactSubject", it)
            })
    }

    private fun postRefreshContact() {
        refreshContactSubject.onNext(true)
    }

    fun fetchContact(sendUIEvent: Boolean = false): Observable<GroupBusiness> {
        val userId = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId
        // A null or blank user id gives an Observable that fails as soon as it is subscribed to,
        // and no request is made.
        if (userId.isNullOrBlank()) {
            return Observable.create {
                it.onError(Throwable("ContactManager.fetchContact(sendUIEvent: Boolean), userId must not be null."))
            }
        }

        return RetrofitUtil.apiService().getContactsAggregation(userId)
            .subscribeOn(Schedulers.io())
            .doOnNext { business ->
                ContactsCache.clear()
                // The cache is emptied first and then refilled from RCSContacts, mapping toFcid to
                // roomId; lookups made between the clear and the puts find nothing.
                business.RCSContacts.forEach { friend ->
                    ContactsCache.put(friend.toFcid, friend.roomId)
                }

                val friendDao = DbService.daoSession.friendDao
                // Deleting before inserting makes the server list replace the table as a whole, so
                // contacts the server no longer returns are removed.
                friendDao.deleteAll()
                friendDao.insertOrReplaceInTx(business.RCSContacts)
                // External contacts are replaced only when the response has at least one; a null
                // or empty list keeps the rows already stored.
                if (business.ExternalContacts?.isNotEmpty() == true) {
                    val externalUserDao = DbService.daoSession.externalUserDao
                    externalUserDao.deleteAll()
                    externalUserDao.insertOrReplaceInTx(business.ExternalContacts)
                }
                val groupDynamicDao = DbService.daoSession.groupDynamicDao
                groupDynamicDao.deleteAll()
                // Custom contacts are replaced every time, even when the list is empty.
                groupDynamicDao.insertOrReplaceInTx(business.CustomContacts)
                if (sendUIEvent) {
                    RxBus.post(ContactsUIEvent())
                }
            }
    }

    fun onInitialSyncComplete() {
        postRefreshContact()
    }

    fun onLiveEvent(event: Event, roomState: RoomState) {

        // The !! throws if there is no current session.
        val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
        // Events that arrive before the initial sync are ignored; onInitialSyncComplete requests
        // one refresh that covers them.
        if (!session.dataHandler.isInitialSyncComplete) {
            return
        }

        // A room that is not direct counts only when the license feature is Swan and the room
        // topic's custService type is "dispatch".
        if (!RoomSummaryUtils.isDirectRoom(session.dataHandler, roomState.roomId)) {
            if (!FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan()) {
                return
            }
            val room = session.dataHandler.getRoom(roomState.roomId)
            if (room.getRoomTopicProperty().custService?.type != "dispatch") {
                return
            }
        }

        val socialUpdate = event.eventContent.let {
            it.membership == "join" || it.membership == "leave"
        }

        if (event.type == Event.EVENT_TYPE_STATE_ROOM_MEMBER && socialUpdate) {
            postRefreshContact()
        }
    }

    @JvmOverloads
    fun refreshContact(sendUIEvent: Boolean = false) {
        // Subscribing here is what starts the fetch; errors are logged and not passed on.
        fetchContact(sendUIEvent)
            .subscribe({
                Log.d(LOG_TAG, "fetch contact success")
            }, {
                Log.e(LOG_TAG, "fetch contact failed", it)
            })
    }
}
