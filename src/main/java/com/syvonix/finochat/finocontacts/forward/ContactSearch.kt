/*
 * Searches local group conversations and remote contacts for a key, and wraps each search in an
 * RxJava Observable that emits a single result list. Conversation search runs when subscribed: it
 * filters the session's room summaries, keeps the rooms whose names match, sorts them by spelling
 * and puts a Catalog header first. Contact search asks searchApi for matches, flattens the
 * returned contacts, caps their count and maps each to a result. It then collects them into one
 * list, which ResultListDecorator trims and heads with a catalog entry. Any error in contact
 * search is replaced by an empty list.
 */
package com.syvonix.finochat.finocontacts.forward

import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.components.text.getMatchedString
import com.syvonix.finochat.finocontacts.contact.forward.model.BaseSearchResult
import com.syvonix.finochat.finocontacts.contact.forward.model.Catalog
import com.syvonix.finochat.finocontacts.contact.forward.model.ContactSearchResult
import com.syvonix.finochat.finocontacts.contact.forward.model.ConversationSearchResult
import com.syvonix.finochat.finocontacts.contact.forward.model.MoreSearchResult
import com.syvonix.finochat.finocontacts.contact.forward.model.SearchContactInfo
import com.syvonix.finochat.finocontacts.contact.forward.model.SearchDataResp
import com.syvonix.finochat.finocontacts.contact.forward.model.SearchRequest
import com.syvonix.finochat.finocontacts.contact.forward.model.searchApi
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceFactory
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class ContactSearch {
    companion object Searcher {

        fun searchConversations(key: String, isSelectable: Boolean = false)
                : Observable<List<BaseSearchResult>> =
                Observable.create(ConversationSubscriber(key, isSelectable))

        private class ConversationSubscriber(
                private val key: String, private val isSelectable: Boolean)
            : ObservableOnSubscribe<List<BaseSearchResult>> {

            override fun subscribe(it: ObservableEmitter<List<BaseSearchResult>>) {
                // With no current session this throws inside subscribe, and Observable.create
                // delivers that throwable to onError instead of emitting a list.
                val session = ServiceFactory.getInstance().sessionManager.currentSession!!

                // Keep only group rooms that are not archived
                val summaries = RoomSummaryUtils.loadRoomSummaries(session)
                        .favouriteAndCommonSummaries
                        .filter {
                            ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store.getRoom(it.roomId).let { room ->
                                !room.state.archive && !room.state.is_direct
                            }
                        }
                val list = summaries.asSequence()
                        .mapNotNull {
                            // Rooms without a name, or whose name does not match the key, map to
                            // null and are dropped.
                            it.roomName.let { roomName ->
                                roomName?.getMatchedString(key)?.let { highString ->
                                    ConversationSearchResult("chat", highString, it, isSelectable)
                                }
                            }
                        }.sortedWith(RoomNameComparator()).toMutableList<BaseSearchResult>()

                if (list.isNotEmpty()) {
                    // The header goes in after sorting, at index 0, so it stays first; an empty
                    // result gets no header.
                    list.add(0, Catalog("群聊", key))
                }
                it.onNext(list)
                it.onComplete()
            }

            // Orders rooms by the spelling CharacterParser gives for the lower-cased name, and a
            // null name compares as the empty string.
            private class RoomNameComparator : Comparator<ConversationSearchResult> {
                override fun compare(o: ConversationSearchResult, o1: ConversationSearchResult): Int {
                    return compareValues(o.summary.roomName?.toLowerCase().orEmpty().let {
                        CharacterParser.getInstance().getSpelling(it)
                    }, o1.summary.roomName?.toLowerCase().orEmpty().let {
                        CharacterParser.getInstance().getSpelling(it)
                    })
                }
            }
        }


        fun searchContacts(key: String, isFullSearch: Boolean = false, isSelectable: Boolean = false)
                : Observable<List<BaseSearchResult>> {
            // A short search fetches one entry more than shown, to tell whether "more" is needed
            val limit = if (isFullSearch) 500L else 4L
            val session = ServiceFactory.getInstance().sessionManager.currentSession
                    ?: return Observable.just<List<BaseSearchResult>>(ArrayList())
            // The ids of every room in the local store are sent with the request.
            val ids = session.dataHandler.store.rooms.map { it.roomId }
            val searchRequest = SearchRequest(4, key, ids)
            // The request runs on the io scheduler. take stops after limit contacts, so for a
            // short search the list holds at most four.
            return searchApi.getSearchData(searchRequest)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(ContactInfoMapper)
                    .take(limit)
                    .map(ContactResultMapper(key, isSelectable))
                    .toList()
                    .toObservable()
                    .doOnNext(ResultListDecorator(isFullSearch, key))
                    .onErrorResumeNext(EmptyResultOnError)
        }


        private object ContactInfoMapper : Function<SearchDataResp, Observable<SearchContactInfo>> {
            /**
             * If data is null, the thrown exception becomes an error and EmptyResultOnError turns
             * it into an empty list.
             */
            override fun apply(t: SearchDataResp): Observable<SearchContactInfo> =
                    Observable.fromIterable(t.data!!.contactInfo)
        }

        private class ContactResultMapper(
                private val key: String,
                private val isSelectable: Boolean)
            : Function<SearchContactInfo, BaseSearchResult> {
            override fun apply(t: SearchContactInfo): BaseSearchResult {
                // Unlike conversation search, a contact whose name does not match still appears,
                // with an empty highlighted string.
                return ContactSearchResult(t.name.getMatchedString(key) ?: "", t.name, t.tags, t.fcid, isSelectable)
            }
        }

        private class ResultListDecorator(
                private val isFullSearch: Boolean,
                private val key: String)
            : Consumer<MutableList<BaseSearchResult>> {
            override fun accept(t: MutableList<BaseSearchResult>) {
                // Worked example for a short search: the server returns 10 contacts and take keeps
                // 4. The fourth is swapped for a MoreSearchResult, and the header is added, giving
                // 5 entries. With 3 contacts there is no "more" entry. A full search is never
                // trimmed.
                if (!isFullSearch) {
                    if (t.size == 4) {
                        t.removeAt(3)
                        t.add(MoreSearchResult(key))
                    }
                }
                if (t.isNotEmpty()) {
                    t.add(0, Catalog("通讯录", key))
                }
            }
        }

        /**
         * Because every failure yields an empty list, callers cannot tell a network error from a
         * search with no matches.
         */
        private object EmptyResultOnError
            : Function<Throwable, ObservableSource<out List<BaseSearchResult>>> {
            override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
                return Observable.just(ArrayList())
            }
        }

    }
}
