package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.components.text.getMatchedString
import com.syvonix.finochat.finosearch.api.SearchApiFactory
import com.syvonix.finochat.finosearch.model.AppletSearchResult
import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.finosearch.model.ChannelSearchResult
import com.syvonix.finochat.finosearch.model.ContactSearchResult
import com.syvonix.finochat.finosearch.model.KnowledgeResult
import com.syvonix.finochat.finosearch.rest.model.SearchContactInfo
import com.syvonix.finochat.finosearch.rest.model.SearchDataResp
import com.syvonix.finochat.finosearch.rest.model.SearchKnowledge
import com.syvonix.finochat.finosearch.rest.model.SearchRequest
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.services.ServiceFactory
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.rest.model.Event

class SearchRepository {

    /**
     * The room list is read when call() runs, not at construction. call() throws if there is no
     * current session.
     */
    private class SearchRequestFactory4(private val keyword: String): Callable<SearchRequest> {
        override fun call(): SearchRequest {
            val roomIds = ServiceFactory.getInstance()
                .sessionManager
                .currentSession!!
                .dataHandler
                .store
                .rooms
                .map { it.roomId }
            return SearchRequest(4, keyword, roomIds)
        }
    }

    private object SearchRequestFetcher: Function<SearchRequest, Observable<SearchDataResp>> {
        override fun apply(request: SearchRequest): Observable<SearchDataResp> {
            return SearchApiFactory.getInstance().search(request)
        }
    }

    /**
     * Ignores the item and depends only on the shared flag. Once excluded.element is true, every
     * later item is rejected.
     */
    private class ChannelNotExcludedPredicate(private val excluded: Ref.BooleanRef): Lambda<Boolean>(1), (ChannelSearchResult) -> Boolean {
        override fun invoke(ch: ChannelSearchResult): Boolean {
            return !excluded.element
        }
    }

    private object ContactInfoExtractor : Function<SearchDataResp, Observable<ArrayList<SearchContactInfo>>> {
        override fun apply(response: SearchDataResp): Observable<ArrayList<SearchContactInfo>> {
            // A response with null data throws here, and the error is passed down the stream.
            return Observable.just(response.data!!.contactInfo)
        }
    }

    private object ChannelRecencyComparator : Comparator<ChannelSearchResult> {
        override fun compare(o1: ChannelSearchResult, o2: ChannelSearchResult): Int {
            val summary1 = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store.getSummary(o1.roomId)
            val summary2 = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store.getSummary(o2.roomId)
            // Rooms with no stored summary sort after rooms that have one, and two such rooms
            // compare equal.
            return if (summary1 == null && summary2 == null) 0
            else if (summary1 == null) 1
            else if (summary2 == null) -1
            else {
                val latest1: Event? = summary1.latestReceivedEvent
                val latest2: Event? = summary2.latestReceivedEvent
                // A summary with no latest received event sorts after one that has an event.
                return if (latest1 == null && latest2 == null) 0
                else if (latest1 == null) 1
                else if (latest2 == null) -1
                else when {
                    // Later originServerTs sorts first: timestamps 200 and 100 give -1, so o1
                    // comes before o2.
                    latest1.originServerTs - latest2.originServerTs < 0L -> 1
                    latest1.originServerTs - latest2.originServerTs > 0L -> -1
                    else -> 0
                }
            }
        }
    }

    private object RoomSummaryRecencyComparator : Comparator<RoomSummary> {
        override fun compare(o1: RoomSummary?, o2: RoomSummary?): Int {
            // Null summaries sort last. The remaining checks follow the same newest-first order as
            // for channels.
            if (o1 == null && o2 == null) return 0
            if (o1 == null) return 1
            if (o2 == null) return -1
            val latest1: Event? = o1.latestReceivedEvent
            val latest2: Event? = o2.latestReceivedEvent
            return if (latest1 == null && latest2 == null) 0
            else if (latest1 == null) 1
            else if (latest2 == null) -1
            else when {
                latest1.originServerTs - latest2.originServerTs < 0L -> 1
                latest1.originServerTs - latest2.originServerTs > 0L -> -1
                else -> 0
            }
        }
    }



    /**
     * Any error, of any type, is replaced by one empty list, so the subscriber never receives
     * onError.
     */
    private object EmptyResultFallback : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
        override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
            return Observable.just(arrayListOf())
        }
    }

    private class ContactResultMapper(private val keyword: String?) : Lambda<ContactSearchResult>(1), (SearchContactInfo) -> ContactSearchResult {
        override fun invoke(it: SearchContactInfo): ContactSearchResult {
            val matchedSpelling = getMatchedString(it.name, keyword)
            // Falls back to the keyword when no matched spelling is found. A null keyword becomes
            // an empty field. Null optional fields also become empty fields.
            return if (null == matchedSpelling || matchedSpelling.isEmpty()) {
                ContactSearchResult(keyword ?: "", it.name, it.tags, it.fcid, it.practiceNum ?: "", it.phone ?: "", it.email ?: "", it.hotline ?: "")
            } else {
                ContactSearchResult(matchedSpelling, it.name, it.tags, it.fcid, it.practiceNum ?: "", it.phone ?: "", it.email ?: "", it.hotline ?: "")
            }
        }
    }

    /**
     * Same as SearchRequestFactory4 except for the first SearchRequest argument.
     */
    private class SearchRequestFactory5(private val keyword: String): Callable<SearchRequest> {
        override fun call(): SearchRequest {
            val roomIds = ServiceFactory.getInstance()
                .sessionManager
                .currentSession!!
                .dataHandler
                .store
                .rooms
                .map { it.roomId }
            return SearchRequest(5, keyword, roomIds)
        }
    }

    /**
     * Orders contacts by the newest event in their friend record's room. Contacts with no friend
     * record sort last.
     */
    private object ContactRecencyComparator : Comparator<ContactSearchResult> {
        override fun compare(contact1: ContactSearchResult, contact2: ContactSearchResult): Int {
            // Each comparison does two database loads, so one sort costs about 2·n·log n lookups.
            val friend = DbService.daoSession.friendDao.load(contact1.userId)
            val friend2 = DbService.daoSession.friendDao.load(contact2.userId)
            return if (friend == null && friend2 == null) 0
            else if (friend == null) 1
            else if (friend2 == null) -1
            else {
                val summary1 = ServiceFactory.getInstance()
                    .sessionManager
                    .currentSession!!
                    .dataHandler
                    .store
                    .getSummary(friend.roomId ?: "")
                val latest1 = summary1?.latestReceivedEvent
                val summary2 = ServiceFactory.getInstance()
                    .sessionManager
                    .currentSession!!
                    .dataHandler
                    .store
                    .getSummary(friend2.roomId ?: "")
                val latest2 = summary2?.latestReceivedEvent
                // A missing summary or a missing latest event both sort after contacts whose room
                // has a known event.
                return if (latest1 == null && latest2 == null) 0
                else if (latest1 == null) 1
                else if (latest2 == null) -1
                else when {
                    latest1.originServerTs - latest2.originServerTs < 0L -> 1
                    latest1.originServerTs - latest2.originServerTs > 0L -> -1
                    else -> 0
                }
            }
        }
    }

    private object SearchRequestSender : Function<SearchRequest, Observable<SearchDataResp>> {
        override fun apply(request: SearchRequest): Observable<SearchDataResp> {
            return SearchApiFactory.getInstance().search(request)
        }
    }

    /**
     * Reads the shared flag only. Setting it true rejects all contacts checked from then on.
     */
    private class ContactNotExcludedPredicate(private val excluded: Ref.BooleanRef): Lambda<Boolean>(1), (ContactSearchResult) -> Boolean {
        override fun invoke(ch: ContactSearchResult): Boolean {
            return !excluded.element
        }
    }

    private object KnowledgeInfoExtractor : Function<SearchDataResp, Observable<ArrayList<SearchKnowledge>>> {
        override fun apply(response: SearchDataResp): Observable<ArrayList<SearchKnowledge>> {
            // A response with null data throws here instead of emitting an empty list.
            return Observable.just(response.data!!.knowledgeInfo)
        }
    }

    private class KnowledgeResultMapper(private val keyword: String?) : Lambda<KnowledgeResult>(1), (SearchKnowledge) -> KnowledgeResult {
        override fun invoke(it: SearchKnowledge): KnowledgeResult {
            // Tabs are stripped from both ends, then other whitespace, then inner tabs become
            // spaces. For example, "\tA\tB\t " becomes "A\tB\t ", then "A\tB", then "A B".
            return KnowledgeResult(keyword ?: "", it.title, it.description.trim('\t').trim().replace('\t',' ',true), it.image ?: "", it.group, it.date, it.url)
        }
    }

    /**
     * Reads the shared flag only. Setting it true rejects all knowledge results checked from then
     * on.
     */
    private class KnowledgeNotExcludedPredicate(private val excluded: Ref.BooleanRef): Lambda<Boolean>(1), (KnowledgeResult) -> Boolean {
        override fun invoke(ch: KnowledgeResult): Boolean {
            return !excluded.element
        }
    }

    private object AppletTitleComparator : Comparator<BaseSearchResult> {
        override fun compare(o1: BaseSearchResult, o2: BaseSearchResult): Int {
            // Every element must be an AppletSearchResult, or the cast throws ClassCastException
            // during the sort.
            val applet1 = o1 as AppletSearchResult
            val applet2 = o2 as AppletSearchResult
            // Titles are lowercased before spelling conversion, so ordering ignores case. The
            // order is ascending.
            val spelling1 = CharacterParser.getInstance().getSpelling(applet1.title.toLowerCase())
            val spelling2 = CharacterParser.getInstance().getSpelling(applet2.title.toLowerCase())
            return spelling1.compareTo(spelling2)
        }
    }

    /**
     * Behaves the same as EmptyResultFallback: every error becomes a single empty list.
     */
    private object EmptyResultFallback2 : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
        override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
            return Observable.just(arrayListOf())
        }
    }
}
