/*
 * Builds the grouped result list for a global search screen, one section per kind of result: group
 * chats, contacts, channels, applets, messages, knowledge items, tags, private netdisk files and
 * share-disk entries. Each public search method is an RxJava pipeline that gets raw data from the
 * search API, the local room store, the applet service or the local file database, then passes it
 * to a private build method. Every build method wraps its items in a Catalog header and may add a
 * trailing MoreCatalog, capped by shouldShowMore when the type is "none". Errors are swallowed
 * into empty lists, so a failing source yields no section rather than a failed stream.
 */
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
import android.content.Context
import android.graphics.Color
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finoapplet.finoappletapi.Applet
import com.syvonix.finoapplet.finoappletapi.AppletService
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.model.Catalog
import com.syvonix.finochat.finosearch.model.ConversationSearchResult
import com.syvonix.finochat.finosearch.model.MessageSearchResult
import com.syvonix.finochat.finosearch.model.MoreCatalog
import com.syvonix.finochat.finosearch.model.NetdiskSearchResult
import com.syvonix.finochat.finosearch.model.SearchFilter
import com.syvonix.finochat.finosearch.model.ShareDiskSearchResult
import com.syvonix.finochat.finosearch.model.TagSearchResult
import com.syvonix.finochat.finosearch.rest.model.SearchChannelInfo
import com.syvonix.finochat.finosearch.rest.model.SearchMessageInfo
import com.syvonix.finochat.finosearch.rest.model.ShareNetdiskInfo
import com.syvonix.finochat.model.db.SpaceFileDao
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import java.util.ArrayList
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.data.store.IMXStore

/**
 * Needs a live session when it is created: the constructor reads the current session's store and
 * resolves every section label once, so later calls never touch resources again.
 */
class SearchRepository(private val context: Context) {

    /**
     * Room and user store of the session current at construction; the build methods use it to
     * check visibility, membership and room state.
     */
    private val store: IMXStore

    /**
     * Section header texts shown in each Catalog entry; the filter list and the results share
     * them, so a filter and its section always carry the same text.
     */
    private val groupsLabel: String
    private val messagesLabel: String
    private val contactsLabel: String
    private val tagsLabel: String
    private val knowledgeBaseLabel: String
    private val appletLabel: String
    private val channelLabel: String
    private val netdiskLabel: String
    private val shareDiskLabel: String

    /**
     * Both `!!` throw NullPointerException if there is no current session or it has no store, so
     * the class cannot be built before login.
     */
    init {
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        store = session.dataHandler?.store!!

        groupsLabel = context.getString(R.string.fino_search_type_groups)
        messagesLabel = context.getString(R.string.fino_search_type_messages)
        contactsLabel = context.getString(R.string.fino_search_type_contact)
        tagsLabel = context.getString(R.string.fino_search_type_tags)
        knowledgeBaseLabel = context.getString(R.string.fino_search_type_knowledge_base)
        appletLabel = context.getString(R.string.fino_search_type_applet)
        channelLabel = context.getString(R.string.fino_search_type_channel)
        netdiskLabel = context.getString(R.string.fino_search_type_netdisk)
        // Unlike the other labels this one is a fixed literal, not a string resource, so it does
        // not follow the app's locale.
        shareDiskLabel = "共享盘"
    }

    /**
     * Returns the filter tabs in a fixed order; each key ("contact", "message", "chat", ...) is
     * the same string the build methods pass to MoreCatalog, so a "more" entry can be matched back
     * to its tab.
     */
    fun getSearchFilters(): ArrayList<SearchFilter> {
        val filters = ArrayList<SearchFilter>(7)

        val options = ServiceFactory.getInstance().options

        if (options.appConfig.search.searchContact)
            filters += SearchFilter("contact", contactsLabel)

        if (options.appConfig.search.searchMessage) {
            filters += SearchFilter("message", messagesLabel)
        }

        // Group chats come from the local store and need no server feature, so this filter is
        // added whatever the config says.
        filters += SearchFilter("chat", groupsLabel)

        if (options.appConfig.search.searchChannel) {
            filters += SearchFilter("channel", channelLabel)
        }

        if (options.appConfig.search.searchApplet) {
            filters += SearchFilter("applet", appletLabel)
        }

        if (options.appConfig.search.searchNetdisk) {
            filters += SearchFilter("netdisk", netdiskLabel)
        }

        if (options.appConfig.search.searchShareNetdisk) {
            filters += SearchFilter("shareDisk", shareDiskLabel)
        }

        if (options.appConfig.search.searchKnowledge)
            filters += SearchFilter("knowledge_base", knowledgeBaseLabel)

        return filters
    }

    /**
     * Combined search for the "all" view: the server response and the applet list are zipped into
     * one pair, then every enabled section is built from it in a fixed order, with group chats
     * first. Any error anywhere in the chain is replaced via onErrorResumeNext, so subscribers
     * never see onError.
     */
    fun search(searchType: String, searchKey: String): Observable<ArrayList<BaseSearchResult>> {
        // subscribeOn applies to the whole upstream wherever it is placed in the chain, so the
        // callable, the HTTP request and the map below all start on the IO scheduler.
        return Observable.fromCallable(RoomIdsRequestCallable(searchKey))
                .flatMap(SearchRequestFunction)
                .zipWith(
                        if (ServiceFactory.getInstance().options.appConfig.search.searchApplet)
                            ARouter.getInstance().navigation(AppletService::class.java)
                                    ?.searchApplet(searchKey)?.toObservable()
                                    ?: Observable.just(emptyList<Applet>())
                        else Observable.just(emptyList<Applet>()),
                        BiFunction {
                            // zipWith emits only when both sides have a value, pairing the single
                            // search response with the single applet list; if applets are disabled
                            // or no AppletService is registered, an empty list is used so the zip
                            // still fires.
                            searchResp: SearchDataResp,
                            applets: List<Applet> ->
                            Pair(searchResp, applets)
                        }
                )
                .subscribeOn(Schedulers.io())
                .map {
                    val searchResp = it.first
                    val applets = it.second

                    // mapChat reads only the local store, so chats are always included and always
                    // lead the list; with type "none" a section is at most a header, three items
                    // and a "more" row.
                    val results = ArrayList<BaseSearchResult>(
                            mapChat(searchType, searchKey)
                    )

                    // The order of the following checks sets the order of sections on screen; each
                    // server-backed section also needs its part of `data` to be non-null,
                    // otherwise it is skipped.
                    with(ServiceFactory.getInstance().options.appConfig.search) {
                        if (searchContact && searchResp.data?.contactInfo != null) {
                            results.addAll(
                                    buildContactResults(searchResp.data!!.contactInfo!!, searchType, searchKey)
                            )
                        }

                        if (searchChannel && searchResp.data?.channelInfo != null) {
                            results.addAll(buildChannelResults(
                                    searchResp.data!!.channelInfo!!, searchType, searchKey)
                            )
                        }

                        // No null check is needed here because applets always arrive as a list,
                        // possibly empty.
                        if (searchApplet) {
                            results.addAll(buildAppletResults(applets, searchType, searchKey))
                        }

                        if (searchMessage && searchResp.data?.messageInfo != null) {
                            results.addAll(buildMessageResults(
                                    searchResp.data!!.messageInfo!!, searchType, searchKey)
                            )
                        }

                        if (searchKnowledge && searchResp.data?.knowledgeInfo != null) {
                            results.addAll(buildKnowledgeResults(
                                    searchResp.data!!.knowledgeInfo!!, searchType, searchKey)
                            )
                        }

                        if (searchTag && searchResp.data?.tagInfo != null) {
                            results.addAll(buildTagResults(
                                    searchResp.data!!.tagInfo!!, searchType, searchKey)
                            )
                        }

                        // Netdisk results do not come from the server response; they are loaded
                        // from the local database on the current (IO) thread inside this map.
                        if (searchNetdisk) {
                            results.addAll(
                                    buildNetdiskResults(
                                            loadSpaceFiles(searchKey),
                                            searchType
                                    )
                            )
                        }

                        if (searchShareNetdisk && searchResp.data?.shareNetdiskInfo != null) {
                            results.addAll(buildShareDiskResults(
                                    searchResp.data!!.shareNetdiskInfo!!, searchType, searchKey)
                            )
                        }

                        // Result of the `with` block and thus of the map: the flattened list of
                        // all sections, each starting with its Catalog.
                        results
                    }
                }
                .onErrorResumeNext(LoggingEmptyBaseResultsOnError)
    }

    /**
     * Applet-only search; the service's Single is mapped and turned into an Observable. No
     * scheduler is set here, so it runs on whatever thread the service's Single uses.
     */
    fun searchApplets(searchType: String, searchKey: String): Observable<ArrayList<BaseSearchResult>> {
        return (ARouter.getInstance().navigation(AppletService::class.java)
                ?.searchApplet(searchKey)
                ?: Single.just(emptyList<Applet>()))
                .map { buildAppletResults(it, searchType, searchKey) }
                .toObservable()
                .onErrorResumeNext(EmptyBaseResultsOnError)
    }

    /**
     * Channel-only search: request built on IO, sent, then the channelInfo list is pulled out
     * before buildChannelResults merges in the user's own matching channels.
     */
    fun searchChannels(searchType: String, searchKey: String): Observable<ArrayList<BaseSearchResult>> {
        return Observable.fromCallable(ChannelRequestCallable(searchKey))
                .subscribeOn(Schedulers.io())
                .flatMap(ChannelSearchFunction)
                .flatMap(ChannelInfoExtractor)
                .map { buildChannelResults(it, searchType, searchKey) }
                .onErrorResumeNext(EmptyBaseResultsFallback)
    }

    /**
     * Observable.just takes a value that already exists, so mapChat runs at once on the calling
     * thread, not at subscription and not on IO.
     */
    fun searchChats(searchType: String, searchKey: String): Observable<ArrayList<BaseSearchResult>> {
        return Observable.just(mapChat(searchType, searchKey))
    }

    /**
     * Contact-only search: builds a request of type 4 covering every room in the store, sends it
     * and maps the contactInfo part; any error, including missing data, ends as an empty list.
     */
    fun searchContacts(searchType: String, searchKey: String): Observable<ArrayList<BaseSearchResult>> {
        return Observable.fromCallable(SearchRequestFactory4(searchKey))
                .flatMap(SearchRequestFetcher)
                .subscribeOn(Schedulers.io())
                .flatMap(ContactInfoExtractor)
                .map { buildContactResults(it, searchType, searchKey) }
                .onErrorResumeNext(EmptyResultFallback)
    }

    /**
     * Knowledge-only search, the same shape as searchContacts but with request type 5 and the
     * knowledgeInfo part.
     */
    fun searchKnowledge(searchType: String, searchKey: String): Observable<ArrayList<BaseSearchResult>> {
        return Observable.fromCallable(SearchRequestFactory5(searchKey))
                .flatMap(SearchRequestSender)
                .subscribeOn(Schedulers.io())
                .flatMap(KnowledgeInfoExtractor)
                .map { buildKnowledgeResults(it, searchType, searchKey) }
                .onErrorResumeNext(EmptyResultFallback2)
    }

    /**
     * Message-only search; the request comes from SearchRequestFactory and the messageInfo part is
     * mapped to message rows.
     */
    fun searchMessages(searchType: String, searchKey: String): Observable<ArrayList<BaseSearchResult>> {
        return Observable.fromCallable(SearchRequestFactory(searchKey))
                .flatMap(SearchRequestSender2)
                .subscribeOn(Schedulers.io())
                .flatMap(SearchMessageExtractor)
                .map { buildMessageResults(it, searchType, searchKey) }
                .onErrorResumeNext(EmptyBaseResultsOnFailure)
    }

    /**
     * Reads private netdisk files matching the key from the local database on IO; a database error
     * becomes an empty list.
     */
    fun searchNetdisk(searchType: String, searchKey: String?): Observable<ArrayList<BaseSearchResult>> {
        return Observable
            .fromCallable(Callable<List<SpaceFile>> { loadSpaceFiles(searchKey) })
            .subscribeOn(Schedulers.io())
            .map {
                buildNetdiskResults(it, searchType)
            }
            .onErrorResumeNext(EmptyBaseResultsOnSearchError)
    }

    /**
     * Share-disk search, the same request-send-extract shape as the other server searches, using
     * the shareNetdiskInfo part.
     */
    fun searchShareDisk(searchType: String, searchKey: String): Observable<ArrayList<BaseSearchResult>> {
        return Observable.fromCallable(ShareNetdiskRequestCallable(searchKey))
                .flatMap(ShareNetdiskSearchFunction)
                .subscribeOn(Schedulers.io())
                .flatMap(ShareNetdiskExtractor)
                .map { buildShareDiskResults(it, searchType, searchKey) }
                .onErrorResumeNext(EmptyBaseResultsOnThrowable)
    }

    /**
     * The "more" row uses "applet" when the type is "none" and "applet_all" otherwise; the same
     * type is given to every mapped result.
     */
    private fun buildAppletResults(applets: List<Applet>, searchType: String, searchKey: String): ArrayList<BaseSearchResult> {
        val results = ArrayList<BaseSearchResult>()
        var onlyShowMore = false

        val type = if (searchType == "none") "applet" else "applet_all"

        // Pattern shared by every build method: while fewer than three items are kept, each item
        // is added; after that, in "none" mode, it only sets the flag. For example, 5 applets
        // under "none" keep 3 and set onlyShowMore, and under any other type all 5 are kept.
        applets.map(AppletToSearchResult(type, searchKey)).forEach {
            when {
                shouldShowMore(searchType, results.size) -> onlyShowMore = true
                else -> results += it
            }
        }

        if (results.isNotEmpty()) {
            // Sorting must happen before the header is inserted, since the cast to
            // AppletSearchResult would fail on the Catalog entry.
            results.sortBy {
                (it as AppletSearchResult).title
            }
            // Header goes in only after sorting, so it stays at index 0; the "more" row is
            // appended after it at the end.
            results.add(0, Catalog(appletLabel))

            // With the 5-applet example under "none" this gives Catalog, three applets and
            // MoreCatalog("applet"): five entries.
            if (shouldShowMore(searchType, onlyShowMore)) {
                results.add(MoreCatalog(type))
            }
        }

        return results
    }

    /**
     * Share-disk entries keep the server's order; only the three-item cap and the header are
     * added.
     */
    private fun buildShareDiskResults(files: ArrayList<ShareNetdiskInfo>, searchType: String, searchKey: String): ArrayList<BaseSearchResult> {
        val results = ArrayList<BaseSearchResult>()
        var onlyShowMore = false

        files.map(ShareDiskResultMapper).forEach {
            when {
                shouldShowMore(searchType, results.size) -> onlyShowMore = true
                else -> results += it
            }
        }

        if (results.isNotEmpty()) {
            results.add(0, Catalog(shareDiskLabel))

            if (shouldShowMore(searchType, onlyShowMore))
                results += MoreCatalog("shareDisk")
        }

        return results
    }

    /**
     * Files arrive newest first from loadSpaceFiles, and that order is kept.
     */
    private fun buildNetdiskResults(files: List<SpaceFile>, searchType: String): ArrayList<BaseSearchResult> {
        val results = ArrayList<BaseSearchResult>()
        var onlyShowMore = false

        files.map(NetdiskResultMapper).forEach {
            when {
                shouldShowMore(searchType, results.size) -> onlyShowMore = true
                else -> results += it
            }
        }

        if (results.isNotEmpty()) {

            // Appending "more" before inserting the header gives the same final order as the
            // applet builder: header first, "more" last.
            if (shouldShowMore(searchType, onlyShowMore))
                results += MoreCatalog("netdisk")

            results.add(0, Catalog(netdiskLabel))
        }

        return results
    }

    /**
     * Tags are mapped with the search key, then entries whose user is known to the store and
     * marked invisible are dropped before the cap is applied, so hidden users never use one of the
     * three slots.
     */
    private fun buildTagResults(tags: ArrayList<SearchContactInfo>, searchType: String, searchKey: String): ArrayList<BaseSearchResult> {
        val results = ArrayList<BaseSearchResult>()
        var onlyShowMore = false

        tags.map(TagResultMapper(searchKey)).filter { tag ->
            val user = store.getUser(tag.userId)
            // A user missing from the store is kept, not treated as invisible.
            user == null || !user.userInvisible
        }.forEach {
            when {
                shouldShowMore(searchType, results.size) -> onlyShowMore = true
                else -> results += it
            }
        }

        if (results.isNotEmpty()) {

            if (shouldShowMore(searchType, onlyShowMore))
                results += MoreCatalog("tags")

            results.add(0, Catalog(tagsLabel))
        }

        return results
    }

    /**
     * One row per room returned by the server; several hits in the same room are shown as one row
     * with a count.
     */
    private fun buildMessageResults(messages: ArrayList<SearchMessageInfo>, searchType: String, searchKey: String?): ArrayList<BaseSearchResult> {
        val results = ArrayList<BaseSearchResult>()
        var onlyShowMore = false

        messages.map { search ->
            val session = ServiceFactory.getInstance().sessionManager.currentSession!!
            val room = session.dataHandler.store.getRoom(search.roomId)

            // With a count above 1 the row shows a count phrase built from search.count instead of
            // a message text; with a count of 1 the matched message itself is shown.
            val message = if (search.count > 1)
                "${search.count}条相关聊天记录"
            else
                search.message

            // A null display name becomes an empty string, so MessageSearchResult always gets a
            // non-null title.
            val displayName = RoomUtils.getRoomDisplayName(context, ServiceFactory.getInstance().sessionManager.currentSession, room) ?: ""

            MessageSearchResult(
                    "message",
                    searchKey.orEmpty(),
                    search.highlights ?: ArrayList(),
                    displayName,
                    room?.roomId.orEmpty(),
                    search.eventId,
                    message,
                    search.count
            )

        }.reversed().forEach {
            // The mapped list is reversed before the cap is applied, so under "none" the last
            // three server entries are the ones kept, in reverse order.
            when {
                shouldShowMore(searchType, results.size) -> onlyShowMore = true
                else -> results += it
            }
        }

        if (results.isNotEmpty()) {

            if (shouldShowMore(searchType, onlyShowMore))
                results += MoreCatalog("message")

            // The message header uses a fixed literal rather than messagesLabel.
            results.add(0, Catalog("聊天记录"))
        }

        return results
    }

    /**
     * Knowledge items keep server order; the mapper cleans tabs out of each description.
     */
    private fun buildKnowledgeResults(searchKnowledge: ArrayList<SearchKnowledge>, searchType: String, searchKey: String): ArrayList<BaseSearchResult> {
        val results = ArrayList<BaseSearchResult>()
        var onlyShowMore = false

        searchKnowledge.map(KnowledgeResultMapper(searchKey)).forEach {
            when {
                shouldShowMore(searchType, results.size) -> onlyShowMore = true
                else -> results += it
            }
        }

        if (results.isNotEmpty()) {

            if (shouldShowMore(searchType, onlyShowMore))
                results += MoreCatalog("knowledge_base")

            results.add(0, Catalog(knowledgeBaseLabel))
        }

        return results
    }

    /**
     * Same steps as buildTagResults: map with highlight, drop users the store marks invisible,
     * then cap at three under "none".
     */
    private fun buildContactResults(contacts: ArrayList<SearchContactInfo>, searchType: String, searchKey: String): ArrayList<BaseSearchResult> {
        val results = ArrayList<BaseSearchResult>()
        var onlyShowMore = false

        contacts.map(ContactResultMapper(searchKey)).filter { contact ->
            val user = store.getUser(contact.userId)
            user == null || !user.userInvisible
        }.forEach {
            when {
                shouldShowMore(searchType, results.size) -> onlyShowMore = true
                else -> results += it
            }
        }

        if (results.isNotEmpty()) {

            if (shouldShowMore(searchType, onlyShowMore))
                results += MoreCatalog("contact")

            results.add(0, Catalog(contactsLabel))
        }

        return results
    }

    /**
     * Merges server channels with channels the user already has locally whose name contains the
     * key, removes duplicate room ids, orders them by local activity and caps the result.
     */
    private fun buildChannelResults(channels: ArrayList<SearchChannelInfo>, searchType: String, searchKey: String): ArrayList<BaseSearchResult> {
        val results = ArrayList<BaseSearchResult>()
        var onlyShowMore = false

        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        // Summaries are loaded once and used twice: for the local candidates and again for the
        // sort timestamps below.
        val roomSummaries = RoomSummaryUtils.loadRoomSummaries(session)
        // A local room qualifies only if its state is known, it is not a direct chat, it is a
        // channel, and its display name contains searchKey ignoring case.
        val myIncludedSummaries = roomSummaries.favouriteAndCommonSummaries
                .filter {
                    val room = store.getRoom(it.roomId)
                    val state = room?.state

                    when {
                        state == null -> false
                        state.is_direct -> false
                        state.isChannel -> RoomUtils.getRoomDisplayName(
                                context,
                                ServiceFactory.getInstance().sessionManager.currentSession!!,
                                ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(it.roomId)
                        ).contains(searchKey, true)
                        else -> false
                    }
                }
        val myChannelSearchResult = myIncludedSummaries.map {
            val channelName = RoomUtils.getRoomDisplayName(
                    context,
                    ServiceFactory.getInstance().sessionManager.currentSession!!,
                    ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(it.roomId)
            )
            // Local channels become SearchChannelInfo records so they can share the server path;
            // only room id, name and topic come from the summary, the rest are fixed placeholders.
            SearchChannelInfo(
                    "",
                    false,
                    0,
                    it.roomId,
                    channelName,
                    it.roomTopic,
                    "",
                    false,
                    null,
                    "",
                    true,
                    false
            )
        }

        // This appends to the list the caller passed in. Local entries go after the server ones,
        // so for a room present in both, distinctBy keeps the server record.
        channels += ArrayList(myChannelSearchResult)
        // keep the first entry for each room id
        val uniqueChannel = channels.distinctBy { it.room_id }
        // A channel counts as joined exactly when the local store has a room for its id.
        fun toSearchResult(channel: SearchChannelInfo, searchKey: String): ChannelSearchResult {
            val isJoined = store.getRoom(channel.room_id) != null
            return ChannelSearchResult(
                    searchKey,
                    channel.room_id,
                    channel.avatarUrl,
                    channel.name,
                    channel.topic,
                    channel.aliases,
                    isJoined
            )
        }

        // Newest activity first; a channel with no local summary gets the current time as its key
        // and so sorts as the newest.
        uniqueChannel
                .map { toSearchResult(it, searchKey) }
                .sortedByDescending {
                    val summary = roomSummaries[it.roomId]
                    summary?.timestamp ?: System.currentTimeMillis()
                }
                .forEach {
                    when {
                        shouldShowMore(searchType, results.size) -> onlyShowMore = true
                        else -> results += it
                    }
                }

        if (results.isNotEmpty()) {

            if (shouldShowMore(searchType, onlyShowMore))
                results += MoreCatalog("channel")

            results.add(0, Catalog(channelLabel))
        }

        return results
    }

    /**
     * Group-chat section built only from local data: favourite and common summaries that are
     * neither direct chats nor channels, newest first.
     */
    private fun mapChat(searchType: String, searchKey: String): ArrayList<BaseSearchResult> {
        val results = ArrayList<BaseSearchResult>()
        var onlyShowMore = false

        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val roomSummaries = RoomSummaryUtils.loadRoomSummaries(session)

        // toMutableList is needed because sortByDescending below sorts in place.
        val includedSummaries = roomSummaries.favouriteAndCommonSummaries
                .filter {
                    val room = store.getRoom(it.roomId)
                    val state = room?.state

                    when {
                        state == null -> false
                        state.is_direct -> false
                        state.isChannel -> false
                        else -> true
                    }
                }.toMutableList()
        // Early return skips both the sort and the header, giving an empty list rather than a lone
        // Catalog.
        if (includedSummaries.isEmpty()) return results
        includedSummaries.sortByDescending {
            it.timestamp
        }
        for (roomSummary: RoomSummary in includedSummaries) {

            // An empty key lists every eligible group with an empty highlight. Unlike the other
            // builders, this loop breaks at the first item over the cap instead of scanning the
            // rest.
            if (searchKey.isEmpty()) {
                if (!shouldShowMore(searchType, results.size)) {
                    results += ConversationSearchResult("", roomSummary)
                    continue
                } else {
                    onlyShowMore = true
                    break
                }
            } else {
                // Summaries whose room has since left the store are skipped silently.
                val room =  store.getRoom(roomSummary.roomId) ?: continue
                val roomDisplayName = RoomUtils.getRoomDisplayName(
                        context,
                        ServiceFactory.getInstance().sessionManager.currentSession!!,
                        room
                )

                // getMatchedString gives the part of the room name that matches the key; null or
                // empty means no match and the room is skipped.
                val highlight = getMatchedString(roomDisplayName, searchKey)
                if (highlight == null || highlight.isEmpty())
                    continue

                if (!shouldShowMore(searchType, results.size)) {
                    results += ConversationSearchResult(highlight, roomSummary)
                } else {
                    onlyShowMore = true
                    break
                }
            }
        }

        if (results.isNotEmpty()) {
            results.add(0, Catalog(groupsLabel))

            // onlyShowMore is only set when shouldShowMore returned true, which needs type "none",
            // so testing the flag alone matches the other builders.
            if (onlyShowMore)
                results += MoreCatalog("chat")
        }

        return results
    }

    /**
     * Local query on the private space files of the current user, ordered newest first.
     */
    private fun loadSpaceFiles(filter: String?): List<SpaceFile> {
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        // The two `where` conditions and the one OR group are combined with AND: user id and space
        // type must match, and the key must appear in the title, pinyin or initials.
        val list = DbService.daoSession.spaceFileDao.queryBuilder()
                .where(SpaceFileDao.Properties.UserId.eq(session.myUserId))
                .where(SpaceFileDao.Properties.SpaceType.eq("private"))
                .whereOr(SpaceFileDao.Properties.Title.like("%$filter%"),
                        SpaceFileDao.Properties.Pinyin.like("%$filter%"),
                        SpaceFileDao.Properties.Initials.like("%$filter%"))
                .orderDesc(SpaceFileDao.Properties.Timestamp).list()
        // Each database entity is converted to the model SpaceFile through the extension below.
        val spaceFiles = list.map { spaceFileEntity ->
            spaceFileEntity.toSpaceFile()
        }

        return spaceFiles
    }

    /**
     * Both overloads return false for any type other than "none", so full-list views are never
     * capped and never get a "more" row.
     */
    companion object {
        /**
         * True once three items are kept, so "none" shows at most three per section.
         */
        fun shouldShowMore(searchType: String, count: Int) =
                searchType == "none" && count > 2

        /**
         * Decides on the trailing "more" row from the flag set while capping.
         */
        fun shouldShowMore(searchType: String, moreAvailable: Boolean) =
                searchType == "none" && moreAvailable
    }

    /**
     * Copies the database entity field by field into the model type, with the second constructor
     * argument set to an empty string.
     */
    private fun com.syvonix.finochat.model.db.SpaceFile.toSpaceFile(): SpaceFile {
        return SpaceFile(
            this.index,
            "",
            this.resourceID,
            this.operator,
            this.type,
            this.content,
            this.owner,
            this.from,
            this.isPublic,
            this.traceable,
            this.timestamp,
            this.tags,
            this.securityWall
        )
    }


    /**
     * Runs in fromCallable, so with the chain's subscribeOn it reads the room list on IO. The
     * request carries type 4, the keyword and the ids of every room in the store.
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
            // Every room in the store is included, so the request grows with the user's room
            // count.
            return SearchRequest(4, keyword, roomIds)
        }
    }

    /**
     * Sends the request through a newly created search API client; each call to create() gets its
     * own client.
     */
    private object SearchRequestFetcher: Function<SearchRequest, Observable<SearchDataResp>> {
        override fun apply(request: SearchRequest): Observable<SearchDataResp> {
            return SearchApiFactory.create().search(request)
        }
    }

    /**
     * Returns true for every channel until the shared BooleanRef is set, then false for all; the
     * flag is read on each call, not copied.
     */
    private class ChannelNotExcludedPredicate(private val excluded: Ref.BooleanRef): Lambda<Boolean>(1), (ChannelSearchResult) -> Boolean {
        override fun invoke(ch: ChannelSearchResult): Boolean {
            return !excluded.element
        }
    }

    /**
     * Accessing `data!!` throws if the response has no data, and RxJava 2's Observable.just throws
     * NullPointerException for a null contactInfo; the onErrorResumeNext of searchContacts turns
     * both into an empty list.
     */
    private object ContactInfoExtractor : Function<SearchDataResp, Observable<ArrayList<SearchContactInfo>>> {
        override fun apply(response: SearchDataResp): Observable<ArrayList<SearchContactInfo>> {
            return Observable.just(response.data!!.contactInfo)
        }
    }

    /**
     * Orders channels by the time of the latest received event in their room summary, newest
     * first.
     */
    private object ChannelRecencyComparator : Comparator<ChannelSearchResult> {
        override fun compare(o1: ChannelSearchResult, o2: ChannelSearchResult): Int {
            val summary1 = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store.getSummary(o1.roomId)
            val summary2 = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store.getSummary(o2.roomId)
            // Missing summaries sort after present ones, and two missing ones compare equal.
            return if (summary1 == null && summary2 == null) 0
            else if (summary1 == null) 1
            else if (summary2 == null) -1
            else {
                val latest1: Event? = summary1.latestReceivedEvent
                val latest2: Event? = summary2.latestReceivedEvent
                return if (latest1 == null && latest2 == null) 0
                else if (latest1 == null) 1
                else if (latest2 == null) -1
                else when {
                    // Compares the sign of the timestamp difference so that the later event sorts
                    // first: a positive difference (o1 newer) returns -1.
                    latest1.originServerTs - latest2.originServerTs < 0L -> 1
                    latest1.originServerTs - latest2.originServerTs > 0L -> -1
                    else -> 0
                }
            }
        }
    }

    /**
     * Same newest-first rule as ChannelRecencyComparator, applied directly to summaries, with null
     * summaries and null latest events placed last.
     */
    private object RoomSummaryRecencyComparator : Comparator<RoomSummary> {
        override fun compare(o1: RoomSummary?, o2: RoomSummary?): Int {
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
     * Any Throwable becomes one emission of a new empty list, so the subscriber gets an empty
     * result and completion rather than an error.
     */
    private object EmptyResultFallback : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
        override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
            return Observable.just(arrayListOf())
        }
    }

    /**
     * Uses the matched part of the contact's name as highlight when there is one, otherwise the
     * whole keyword, or "" when the keyword is null; null practice number, phone, email and
     * hotline become empty strings.
     */
    private class ContactResultMapper(private val keyword: String?) : Lambda<ContactSearchResult>(1), (SearchContactInfo) -> ContactSearchResult {
        override fun invoke(it: SearchContactInfo): ContactSearchResult {
            val matchedSpelling = getMatchedString(it.name, keyword)
            // Both branches build the same result and differ only in the first argument, the
            // highlight.
            return if (null == matchedSpelling || matchedSpelling.isEmpty()) {
                ContactSearchResult(keyword ?: "", it.name, it.tags, it.fcid, it.practiceNum ?: "", it.phone ?: "", it.email ?: "", it.hotline ?: "")
            } else {
                ContactSearchResult(matchedSpelling, it.name, it.tags, it.fcid, it.practiceNum ?: "", it.phone ?: "", it.email ?: "", it.hotline ?: "")
            }
        }
    }

    /**
     * Same as SearchRequestFactory4, but the request carries type 5; searchKnowledge uses it.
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
     * Contacts that are friends in the local friend table come first; among friends, the one whose
     * room had the more recent event comes first.
     */
    private object ContactRecencyComparator : Comparator<ContactSearchResult> {
        override fun compare(contact1: ContactSearchResult, contact2: ContactSearchResult): Int {
            // Each comparison loads both friends from the database, so sorting n contacts performs
            // on the order of n log n loads.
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

    /**
     * Sends a request through a freshly created search API client; used by searchKnowledge.
     */
    private object SearchRequestSender : Function<SearchRequest, Observable<SearchDataResp>> {
        override fun apply(request: SearchRequest): Observable<SearchDataResp> {
            return SearchApiFactory.create().search(request)
        }
    }

    /**
     * Same shared-flag test as ChannelNotExcludedPredicate, typed for contact results.
     */
    private class ContactNotExcludedPredicate(private val excluded: Ref.BooleanRef): Lambda<Boolean>(1), (ContactSearchResult) -> Boolean {
        override fun invoke(ch: ContactSearchResult): Boolean {
            return !excluded.element
        }
    }

    /**
     * Same rules as ContactInfoExtractor: missing data or a null knowledgeInfo raises an error
     * that becomes an empty list downstream.
     */
    private object KnowledgeInfoExtractor : Function<SearchDataResp, Observable<ArrayList<SearchKnowledge>>> {
        override fun apply(response: SearchDataResp): Observable<ArrayList<SearchKnowledge>> {
            return Observable.just(response.data!!.knowledgeInfo)
        }
    }

    /**
     * Falls back to "" for a null keyword or image; group, date and url are passed through
     * unchanged.
     */
    private class KnowledgeResultMapper(private val keyword: String?) : Lambda<KnowledgeResult>(1), (SearchKnowledge) -> KnowledgeResult {
        override fun invoke(it: SearchKnowledge): KnowledgeResult {
            // Tabs are stripped from the ends, then other surrounding whitespace, then inner tabs
            // become spaces: "\tA\tB \t" becomes "A B".
            return KnowledgeResult(keyword ?: "", it.title, it.description.trim('\t').trim().replace('\t',' ',true), it.image ?: "", it.group, it.date, it.url)
        }
    }

    /**
     * Same shared-flag test, typed for knowledge results.
     */
    private class KnowledgeNotExcludedPredicate(private val excluded: Ref.BooleanRef): Lambda<Boolean>(1), (KnowledgeResult) -> Boolean {
        override fun invoke(ch: KnowledgeResult): Boolean {
            return !excluded.element
        }
    }

    /**
     * Casts both entries to AppletSearchResult, so it may only be given a list without Catalog or
     * MoreCatalog entries.
     */
    private object AppletTitleComparator : Comparator<BaseSearchResult> {
        override fun compare(o1: BaseSearchResult, o2: BaseSearchResult): Int {
            val applet1 = o1 as AppletSearchResult
            val applet2 = o2 as AppletSearchResult
            // Titles are lowercased and turned into their spelling by CharacterParser, so titles
            // in different scripts compare by spelling rather than by raw characters.
            val spelling1 = CharacterParser.getInstance().getSpelling(applet1.title.toLowerCase())
            val spelling2 = CharacterParser.getInstance().getSpelling(applet2.title.toLowerCase())
            return spelling1.compareTo(spelling2)
        }
    }

    /**
     * Behaves like EmptyResultFallback: every error becomes one emission of a new empty list;
     * searchKnowledge uses it.
     */
    private object EmptyResultFallback2 : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
        override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
            return Observable.just(arrayListOf())
        }
    }
}
