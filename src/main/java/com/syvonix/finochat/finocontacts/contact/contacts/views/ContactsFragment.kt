/*
 * Shows contacts as an expandable list of group headers built from the local database, a server
 * fetch, plugin menu items and pending room invites. Several init and load methods fill nullable
 * wrapper fields; `updateGroupList` is the one place that turns them into `displayGroups`, in
 * `groupOrder` or a default order, and hands the list to the adapter. Session sync, membership and
 * presence events, plus `ContactsUIEvent`s on `RxBus`, start reloads from the database or the
 * network. The host's `selectStatus` decides whether a header click opens activities or pushes
 * fragments through `ContactsCallback`.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.contacts.adapter.ContactsListAdapter
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsNewFriendWrapper
import com.syvonix.finochat.finocontacts.contact.contacts.model.FragmentCallback
import com.syvonix.finochat.finocontacts.contact.tags.browser.view.TagsBrowserActivity
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.contact.ContactGroupWrapper
import com.syvonix.finochat.model.contact.branch.BranchesList
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.db.GroupBusiness
import com.syvonix.finochat.model.db.GroupDynamic
import com.syvonix.finochat.model.db.Organization
import com.syvonix.finochat.model.db.OrganizationDao
import com.syvonix.finochat.model.db.OrganizationUser
import com.syvonix.finochat.model.db.OrganizationUserDao
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.ContactManager
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.eventbus.ContactsUIEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.isSameDomain
import com.syvonix.finochat.repository.matrix.waitReady
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.IPluginManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.utility.views.AnimatedExpandableListView

import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.User
import org.gallarel.androidsdk.util.JsonUtils

import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Depends on `onCreateView` running before `onActivityCreated`, because the load callbacks write
 * into `adapter` and `listView`, which are only assigned there.
 */
@SuppressLint("CheckResult")
@Route(path = "/finocontacts/contactsFragment")
class ContactsFragment : BaseFragment(), FragmentCallback {

    /**
     * Assigned in `createContentView`. `onResume`, `onRefresh` and every `updateGroupList` use
     * these, so calling any of them before the view exists throws.
     */
    private lateinit var listView: AnimatedExpandableListView
    private lateinit var adapter: ContactsListAdapter

    /**
     * Taken from a `ContactsCallback` host and otherwise left at 0. It picks the click branch,
     * decides whether the fix and inject groups are built or shown, and decides which groups
     * auto-expand (the contacts group expands when it is 0 or 2).
     */
    private var selectStatus = 0

    /**
     * A null wrapper is simply left out of `displayGroups`. Each one is written only by its own
     * init or load method and read by `updateGroupList`.
     */
    private var injectGroups: ArrayList<ContactGroupWrapper>? = null
    private var contactsGroup: ContactGroupWrapper? = null
    private var externalContactGroup: ContactGroupWrapper? = null
    private var fixGroup: ContactGroupWrapper? = null
    private var createTagsGroup: ContactGroupWrapper? = null
    private var newConversationGroup: ContactGroupWrapper? = null
    private var newFriendGroup: ContactGroupWrapper? = null

    private var callback: ContactsCallback? = null

    /**
     * Before a new load starts, the previous subscription is disposed, so an older load cannot
     * overwrite the fields after a newer one.
     */
    private var loadDisposable: Disposable? = null
    private var refreshDisposable: Disposable? = null

    /**
     * Signals that invite summaries may have changed. The debounce in `init` consumes it.
     */
    private val refreshSubject = PublishSubject.create<Boolean>()
    /**
     * Resolved when the fragment is constructed, so a current session must already exist at that
     * point or the `!!` throws.
     */
    private val session: MXSession = ServiceFactory.getInstance().sessionManager.currentSession!!

    /**
     * Added in `onActivityCreated` and removed in `onDestroyView`, so events arrive only while a
     * view exists.
     */
    private var eventListener: MXEventListener = object : MXEventListener() {

        override fun onInitialSyncComplete(toToken: String?) {
            refreshSubject.onNext(true)
        }

        // Wraps the checks in an Observable so the filters run on the computation scheduler and
        // only the refresh request is emitted from the main thread.
        override fun onLiveEvent(event: Event, state: RoomState?) {
            Observable.just(0)
                .bindUntilEvent(this@ContactsFragment, FragmentEvent.DESTROY_VIEW)
                .filter {
                    // Live events that arrive before the initial sync are dropped.
                    // `onInitialSyncComplete` requests one refresh once the sync ends.
                    session.dataHandler?.isInitialSyncComplete == true
                }
                .filter {
                    // Only invite, leave and join memberships count. Any other membership value,
                    // or an event with no membership, is ignored.
                    val content = JsonUtils.toEventContent(event.contentAsJsonObject)
                    val membership = content?.membership
                    membership == "invite" ||
                            membership == "leave" ||
                            membership == "join"
                }
                .filter {
                    // The state key must be this user's own id, so only changes to this user's own
                    // membership in a room start a refresh.
                    TextUtils.equals(event.stateKey, session.myUserId)
                }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    refreshSubject.onNext(true)
                }
        }

        override fun onPresenceUpdate(event: Event?, user: User?) {
            super.onPresenceUpdate(event, user)
            if (user == null) return
            // Looks up a stored friend whose `ToFcid` equals the user id. A database refresh
            // happens only when such a friend exists.
            Observable.fromCallable {
                val friend = DbService.daoSession.friendDao.queryBuilder()
                    .where(FriendDao.Properties.ToFcid.eq(user.user_id)).unique()
                // RxJava 2 `fromCallable` treats a null result as an error, so a sentinel value
                // stands for "no friend" and the next filter removes it.
                friend ?: Friend.NULL_FRIEND
            }.filter {
                it != Friend.NULL_FRIEND
            }.bindToLifecycle(this@ContactsFragment)
                .asyncIO()
                .subscribe({
                    refreshUiFromDb()
                }, {
                    Log.e("ContactsFragment", "onPresenceUpdate", it)
                })
        }
    }

    /**
     * Rebuilt from scratch by every `updateGroupList`. Its order is the order the list displays,
     * and its indices are the positions passed to `expandGroup`.
     */
    private var displayGroups = ArrayList<ContactGroupWrapper>()
    /**
     * Holds one wrapper per stored `GroupDynamic` row. The whole list is replaced whenever a load
     * returns non-null `CustomContacts`.
     */
    private val dynamicGroups = ArrayList<ContactGroupWrapper>()

    /**
     * When empty, `updateGroupList` uses the default order. Otherwise only the group type names
     * listed here appear, in this order, below the tags-create and new-friend headers.
     */
    private val groupOrder = ServiceFactory.getInstance().pluginManager.contactsGroupOrder

    /**
     * The value is fixed at its first read. If the activity or the extra is missing at that
     * moment, it stays 0 for the life of the fragment.
     */
    private val extraStatus by lazy {
        activity?.intent?.getIntExtra("EXTRA_STATUS", 0) ?: 0
    }

    /**
     * Bursts of sync and membership events within 400 ms collapse into one reload of invite
     * summaries. The subscription lasts until the fragment is destroyed, so a recreated view keeps
     * receiving refreshes.
     */
    init {
        refreshSubject.debounce(400L, TimeUnit.MILLISECONDS)
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe {
                // `debounce` emits on RxJava's computation scheduler. `loadNewConversation` sets
                // its own schedulers and touches the fields only on the main thread.
                loadNewConversation()
            }
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The options menu, which holds only the search item, exists only when the license feature
        // reports `isSwan`.
        setHasOptionsMenu(FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.swan_conv_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.conversation_search) {
            // Opens the chat search but still returns the superclass result, so the selection is
            // not reported as handled by this method.
            FinoChatClient.getInstance().chatUIManager().startSearch(activity!!)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context =
            activity ?: throw NullPointerException("The host activity is null...")
        // Only a host that implements `ContactsCallback` can set a non-zero `selectStatus` or
        // receive pushed fragments. With any other host the fragment runs in mode 0 with a null
        // `callback`.
        if (context is ContactsCallback) {
            selectStatus = context.selectStatus()
            callback = context

        }
        return createContentView(context, inflater, container, selectStatus)
    }

    /**
     * Every branch of the click listener returns true, so the list's own expand and collapse never
     * runs; each group type does its own expanding, collapsing or navigating. In mode 0 clicks
     * start activities. In any other mode they push fragments through `callback`, and the web-page
     * (`href`) action falls through to the unsupported toast.
     */
    private fun createContentView(context: Activity, inflater: LayoutInflater, container: ViewGroup?, status: Int): View {
        val contentView = inflater.inflate(R.layout.finocontacts_fragment_contacts, container, false)!!
        adapter = ContactsListAdapter(context, status)
        listView = contentView.findViewById(R.id.contact_list)
        listView.setAdapter(adapter)
        listView.setOnGroupClickListener { parent, view, position, _ ->
            val groupWrapper = adapter.getGroup(position) as ContactGroupWrapper
            val groupDynamic = groupWrapper.groupDynamic
            when {
                status == 0 -> {
                    // A header with no `groupType` swallows the click and does nothing.
                    val groupType = groupWrapper.groupType ?: return@setOnGroupClickListener true
                    when (groupType) {
                        "GroupContact" -> {
                            //我的好友/客户/群聊
                            return@setOnGroupClickListener if (parent.isGroupExpanded(position)) {
                                (parent as AnimatedExpandableListView).collapseGroupWithAnimation(position)
                                true
                            } else {
                                (parent as AnimatedExpandableListView).expandGroup(position)
                                StatisticsManager.onEvent("click", "work_contacts_myfriends")
                                true
                            }
                        }
                        "GroupDynamic" -> {
                            //自定义地址
                            when (groupDynamic.onclick) {
                                "href" -> {
                                    WebViewActivity.start(context, groupDynamic.url)
                                    return@setOnGroupClickListener true
                                }
                                "fold" -> {
                                    return@setOnGroupClickListener if (parent.isGroupExpanded(position)) {
                                        (parent as AnimatedExpandableListView).collapseGroupWithAnimation(position)
                                        true
                                    } else {
                                        // The group is not expanded here. `loadBranchGroup`
                                        // expands it only after its items arrive from the server
                                        // or the cache, so the click returns before any data is
                                        // shown.
                                        loadBranchGroup(groupDynamic, position)
                                        if (groupDynamic.type == "customer") {
                                            StatisticsManager.onEvent("click", "work_contacts_mycustomer",
                                                    "id" to groupDynamic.type)
                                        }
                                        if (groupDynamic.type == "branches") {
                                            StatisticsManager.onEvent("click", "work_contacts_mygroup",
                                                    "id" to groupDynamic.type)
                                        }
                                        true
                                    }
                                }
                                "window" -> {
                                    // Opens the organization screen for this dynamic group's id,
                                    // type and name.
                                    OrganizationActivity.LAUNCHER.startWithType(context, groupDynamic.id, groupDynamic.type, groupDynamic.name)
                                    return@setOnGroupClickListener true
                                }
                                else -> {
                                    Toast.makeText(requireActivity(), "尚未支持${groupDynamic.onclick}功能", Toast.LENGTH_SHORT).show()
                                    return@setOnGroupClickListener true
                                }
                            }
                        }
                        "GroupCreateByTags" -> {
                            groupWrapper.listener.onClick(view)
                            return@setOnGroupClickListener true
                        }
                        "GroupFix" -> {
                            groupWrapper.listener.onClick(view)
                            return@setOnGroupClickListener true
                        }
                        "GroupExtContact" -> {
                            OrganizationActivity.LAUNCHER.start(context, "com.syvonix.ExternalContacts.REQ")
                            return@setOnGroupClickListener true
                        }
                        "GroupInject" -> {
                            // The plugin menu item saved by `initInjectGroups` is stored in
                            // `object`. The click is consumed even when no plugin select listener
                            // is registered.
                            val item = groupWrapper.`object` as IPluginManager.MenuItem?
                            val selectListener = ServiceFactory.getInstance().pluginManager.contactsMenuSelectListener
                            if (selectListener != null) {
                                selectListener.onMenuSelect(context, item!!, null)
                                return@setOnGroupClickListener true
                            }
                            return@setOnGroupClickListener true
                        }
                        "GROUP_NEW_FRIEND_DEF" -> {
                            groupWrapper.listener.onClick(view)
                            return@setOnGroupClickListener true
                        }
                        else -> {
                            return@setOnGroupClickListener true
                        }
                    }
                }
                else -> {
                    val groupType = groupWrapper.groupType ?: return@setOnGroupClickListener true
                    when (groupType) {
                        "GroupContact" -> {
                            //我的好友/客户/群聊
                            return@setOnGroupClickListener if (parent.isGroupExpanded(position)) {
                                (parent as AnimatedExpandableListView).collapseGroupWithAnimation(position)
                                true
                            } else {
                                (parent as AnimatedExpandableListView).expandGroupWithAnimation(position)
                                true
                            }
                        }
                        "GroupDynamic" -> {
                            //自定义地址
                            when (groupDynamic.onclick) {
                                "fold" -> {
                                    return@setOnGroupClickListener if (parent.isGroupExpanded(position)) {
                                        (parent as AnimatedExpandableListView).collapseGroupWithAnimation(position)
                                        true
                                    } else {
                                        loadBranchGroup(groupDynamic, position)
                                        true
                                    }
                                }
                                "window" -> {
                                    // With no callback, strangers count as selectable and
                                    // `pushFragment` is skipped, so the click does nothing
                                    // visible.
                                    val isSelectable = callback?.isStrangerSelectable() ?: true
                                    val fragment = OrganizationFragment.newInstanceWithId(groupDynamic.id, groupDynamic.type, groupDynamic.name, isSelectable)
                                    callback?.pushFragment(fragment)
                                    return@setOnGroupClickListener true
                                }
                                else -> {
                                    Toast.makeText(requireActivity(), "尚未支持${groupDynamic.onclick}功能", Toast.LENGTH_SHORT).show()
                                    return@setOnGroupClickListener true
                                }
                            }
                        }
                        "GroupCreateByTags" -> {
                            groupWrapper.listener.onClick(view)
                            return@setOnGroupClickListener true
                        }
                        "GroupFix" -> {
                            groupWrapper.listener.onClick(view)
                            return@setOnGroupClickListener true
                        }
                        "GroupExtContact" -> {
                            val isSelectable = callback?.isStrangerSelectable() ?: true
                            val fragment = OrganizationFragment.newExternalInstance(isSelectable)
                            callback?.pushFragment(fragment)
                            return@setOnGroupClickListener true
                        }
                        else -> {
                            return@setOnGroupClickListener true
                        }
                    }
                }
            }
        }
        return contentView
    }

    /**
     * Handles only successful results for request 1929, which is the code passed to
     * `TagsTypesActivity` in `initCreateByTagsGroup`.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            1929 -> {
                // When the result asks to reuse a direct room, the fragment waits until that room
                // is ready, opens it with CLEAR_TOP and then finishes the host. If the room is not
                // found in the store, nothing happens and the host stays open. Any other result
                // just finishes the host.
                if (data?.getBooleanExtra("reuseDirectRoom", false) == true) {
                    val roomId = data.getStringExtra("roomId")
                    val room = session.dataHandler.store!!.getRoom(roomId)
                    room?.let { it.waitReady {
                        ARouter.getInstance().build("/finoroom/roomActivity")
                                .withString("roomId", roomId)
                                .withString("callId", null)
                                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .navigation(activity)
                        activity?.finish()
                    }}
                } else {
                    activity?.finish()
                }
            }
        }
    }

    /**
     * The init calls fill their wrappers synchronously. The load calls deliver on the main thread
     * only after this method returns, so every `updateGroupList` they trigger already sees those
     * wrappers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initNewConversationGroup()
        loadGroups()
        initCreateByTagsGroup()
        initFixGroup()
        initInjectGroups()
        loadNewFriendWrapper()
        session.dataHandler?.addListener(eventListener)
        /**
         * 接收通讯录刷新通知，重新加载分组
         */
        RxBus.asObservable()
                .filter {
                    it is ContactsUIEvent
                }
                .cast(ContactsUIEvent::class.java)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A network-sourced event runs the full load, including the server fetch. Any
                    // other event rebuilds from the database only.
                    if (it.fromNetwork) {
                        loadGroups()
                    } else {
                        refreshUiFromDb()
                    }
                }
    }

    /**
     * Forces a relayout when a pager makes this page visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            view?.requestLayout()
        }
    }

    /**
     * Only redraws the rows already in the adapter; no data is reloaded.
     */
    override fun onRefresh() {
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        session.dataHandler?.removeListener(eventListener)
    }

    /**
     * Fetches the items of the clicked dynamic group by type. On success it replaces that type's
     * cached organizations and users on the IO thread. On failure it falls back to whatever rows
     * are cached for that type. It then attaches the result to the displayed group with the same
     * type and id, and expands `position`.
     */
    private fun loadBranchGroup(groupDynamic: GroupDynamic, position: Int) {
        val type = groupDynamic.type
        val id = groupDynamic.id
        ContactsApiProvider.getApi().getContactsGroupItems(session.myUserId, type)
            .compose(bindToLifecycle())
            .doOnNext { branchesList ->
                branchesList.branches?.let {
                    it.forEach {
                        // Tagging each row with the group type lets the delete just below clear
                        // only this group's cached rows.
                        it.setType(type)
                    }
                    val organizationDao = DbService.daoSession.organizationDao
                    val deleteQuery = organizationDao.queryBuilder().where(OrganizationDao.Properties.Type.eq(type)).buildDelete()
                    // Deleting before inserting ensures that rows the server no longer returns do
                    // not survive. A null branches or users list leaves that table's cache
                    // untouched.
                    deleteQuery.executeDeleteWithoutDetachingEntities()
                    organizationDao.insertOrReplaceInTx(branchesList.branches)
                }
                branchesList.users?.let {
                    it.forEach {
                        it.setType(type)
                    }
                    val organizationUserDao = DbService.daoSession.organizationUserDao
                    val deleteQuery = organizationUserDao.queryBuilder().where(OrganizationUserDao.Properties.Type.eq(type)).buildDelete()
                    deleteQuery.executeDeleteWithoutDetachingEntities()
                    organizationUserDao.insertOrReplaceInTx(branchesList.users)
                }
            }
            .onErrorReturn { _ ->
                val branchesList = BranchesList()
                branchesList.branches = DbService.daoSession.organizationDao.queryBuilder().where(
                        OrganizationDao.Properties.Type.eq(type)).list() as ArrayList<Organization>
                branchesList.users = DbService.daoSession.organizationUserDao.queryBuilder().where(
                        OrganizationUserDao.Properties.Type.eq(type)).list() as ArrayList<OrganizationUser>
                branchesList
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ branchesList ->
                displayGroups.forEach {
                    // Both type and id must match. Only the first matching group receives the
                    // items, and the subscriber stops there.
                    if (it.groupDynamic?.type == type && it.groupDynamic?.id == id) {
                        it.items = branchesList
                        adapter.setGroups(displayGroups)
                        listView.expandGroupWithAnimation(position)
                        return@subscribe
                    }
                }
            }, {
                Log.e("ContactsFragment", "getContactsGroupItems", it)
            })
    }

    private fun initCreateByTagsGroup() {
        // The tags-create header is built only for `extraStatus` 1024. Its click starts
        // `TagsTypesActivity` for a result, which `onActivityResult` then handles.
        if (extraStatus == 1024) {
            val wrapper = ContactGroupWrapper()
            wrapper.groupType = "GroupCreateByTags"
            wrapper.resId = R.drawable.fc_ic_contact_tags
            wrapper.listener = View.OnClickListener {
                TagsTypesActivity.Companion.launchFromFragment(this@ContactsFragment, 1, 1929)
            }
            wrapper.`object` = ArrayList<Any>()
            val groupDynamic = GroupDynamic().also {
                it.name = "标签建群"
            }
            wrapper.groupDynamic = groupDynamic
            createTagsGroup = wrapper
        }
    }

    private fun loadGroups() {
        loadDisposable?.dispose()
        // The database read and the server fetch run concurrently, and the list is rebuilt once
        // per emission, so cached data can appear before server data replaces it. If the fetch
        // fails, a second database read takes its place.
        loadDisposable = loadLocalContacts().mergeWith(
                fetchContactGroups()
                        .onErrorResumeNext(loadLocalContacts()))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.computation())
                .doOnNext {
                    // Runs off the main thread. An empty or missing friend list keeps the previous
                    // `contactsGroup` instead of clearing it.
                    val sortedContacts = buildFriendList(it)
                    if (!sortedContacts.isNullOrEmpty()) {
                        //加载本地或者服务端拉去的通讯录成功
                        val contactsListWrapper = ContactGroupWrapper()
                        contactsListWrapper.groupType = "GroupContact"
                        val validateFriends = ArrayList<Friend>() // 屏蔽机器人
                        // The local query already excludes bots, but the server data may not, so
                        // bots are removed again here.
                        sortedContacts.forEach { if (!it.isBot) validateFriends.add(it) }
                        contactsListWrapper.contacts = validateFriends
                        contactsGroup = contactsListWrapper
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // 自定义地址信息
                    val dynamics = it.CustomContacts
                    if (dynamics != null) {
                        val wrappers = ArrayList<ContactGroupWrapper>()
                        val iterator = dynamics.iterator()
                        while (iterator.hasNext()) {
                            val wrapper = ContactGroupWrapper()
                            val dynamic = iterator.next()
                            wrapper.groupDynamic = dynamic
                            wrappers.add(wrapper)
                        }
                        dynamicGroups.clear()
                        dynamicGroups.addAll(wrappers)
                    }
                    // The external group needs the outside-contact config plus either
                    // `selectStatus` 0 or `extraStatus` 1536 or 769. Once set, it is never reset
                    // to null by a later load that finds no external contacts.
                    if ((selectStatus == 0 || extraStatus == 1536 || extraStatus == 769) &&
                            ServiceFactory.getInstance().options.appConfig.contact.outsideContact) {
                        //外部联系人
                        val extra = it.ExternalContacts
                        if (!extra.isNullOrEmpty()) {
                            val wrapper = ContactGroupWrapper()
                            wrapper.groupType = "GroupExtContact"
                            externalContactGroup = wrapper
                            wrapper.listener = View.OnClickListener {
                                activity?.let { activity ->
                                    OrganizationActivity.LAUNCHER.start(activity, "com.syvonix.ExternalContacts.REQ")
                                }
                            }
                        }
                    }
                }
                .subscribe({
                    updateGroupList()
                }, {
                    Log.e("ContactsFragment", "getContactsGroups", it)
                })
    }

    private fun initInjectGroups() {
        if (selectStatus != 0) {
            return
        }
        // Plugin menu items become one `GroupInject` header each, but only in mode 0 and only when
        // `groupOrder` is empty or lists `GroupInject`.
        if (groupOrder.isEmpty() || groupOrder.contains("GroupInject")) {
            val pluginManager = ServiceFactory.getInstance().pluginManager
            val injectItems = pluginManager.contactsMenuItems
            if (!injectItems.isNullOrEmpty() && selectStatus == 0) {
                injectGroups = ArrayList(groupOrder.size)
                injectItems.forEach {
                    val wrapper = ContactGroupWrapper()
                    wrapper.groupType = "GroupInject"
                    wrapper.actionId = it.id.toLong()
                    wrapper.resId = it.iconRes
                    wrapper.`object` = it
                    val dynamic = GroupDynamic()
                    dynamic.name = it.name
                    wrapper.groupDynamic = dynamic
                    injectGroups!!.add(wrapper)
                }
            }
        }
    }

    private fun initFixGroup() {
        if (selectStatus != 0) {
            return
        }
        if (groupOrder.isEmpty() || groupOrder.contains("GroupFix")) {
            // The child list starts empty. `updateGroupList` may later add the bots group to it.
            val data = ArrayList<Any>()
            val wrapper = ContactGroupWrapper()
            wrapper.groupType = "GroupFix"
            wrapper.resId = R.drawable.fc_ic_contact_tags
            wrapper.listener = View.OnClickListener {
                TagsBrowserActivity.Launcher.start(activity)
            }
            val dynamic = GroupDynamic()
            dynamic.name = "标签"
            wrapper.groupDynamic = dynamic
            wrapper.`object` = data
            fixGroup = wrapper
        }
    }

    /**
     * Reads the pending room invites. A non-empty list produces a wrapper with the invite count
     * and the first summary. An empty list leaves `newFriendGroup` null, so the static
     * new-conversation header is shown in its place.
     */
    private fun loadNewFriendWrapper() {
        Observable.fromCallable {
            RoomSummaryUtils.loadRoomSummaries(session)
        }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .map {
                    it.inviteSummaries ?: listOf()
                }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val newFriendWrapper = if (it.isNullOrEmpty()) null else ContactsNewFriendWrapper(context!!, it.size, it[0])
                    newFriendGroup = newFriendWrapper
                    updateGroupList()
                }, {
                    Log.e("ContactsFragment", "loadNewConversation", it)
                })
    }

    private fun initNewConversationGroup() {
        // The header is built when `extraStatus` is 0. For any other value it is built only if the
        // config hides invite rooms. Either way, `updateGroupList` shows it only when
        // `extraStatus` is 0.
        if (extraStatus != 0) {
            if (!ServiceFactory.getInstance().options.appConfig.conversation.hideInviteRoom) {
                return
            }
        }
        val wrapper = ContactGroupWrapper()
        wrapper.groupType = "GROUP_NEW_FRIEND_DEF"
        wrapper.resId = R.drawable.sdk_address_ic_newfriend
        wrapper.listener = View.OnClickListener {
            FragmentContainerActivity.Companion.startRoute(context!!,
                    "/finoconversation/invitedConversationsFragment", "新的会话")
        }

        val groupDynamic = GroupDynamic().also {
            it.name = "新的会话"
        }
        wrapper.groupDynamic = groupDynamic
        newConversationGroup = wrapper
    }

    private fun fetchContactGroups() = ContactManager.fetchContact()

    /**
     * Does the same as `loadNewFriendWrapper`, but rebuilds the list in `onComplete`. The
     * single-value source completes right after its one emission, so the result is the same,
     * except that an error leaves the list as it was.
     */
    private fun loadNewConversation() {
        Observable.fromCallable {
            RoomSummaryUtils.loadRoomSummaries(session)
        }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .map {
                    it.inviteSummaries ?: listOf()
                }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val newFriendWrapper = if (it.isNullOrEmpty()) null else ContactsNewFriendWrapper(context!!, it.size, it[0])
                    newFriendGroup = newFriendWrapper
                }, {
                    Log.e("ContactsFragment", "refreshNewFriend", it)
                }, {
                    updateGroupList()
                })
    }

    /**
     * 加载本地通讯录
     */
    private fun loadLocalContacts(): Observable<GroupBusiness> {
        // Runs on the IO thread. Friends are limited to non-bots in the same domain as the current
        // user. Custom groups and external users are read without any filter.
        return Observable.fromCallable {
            val business = GroupBusiness()
            business.CustomContacts = DbService.daoSession.groupDynamicDao.queryBuilder().list()
            business.RCSContacts = DbService.daoSession.friendDao.queryBuilder().where(FriendDao.Properties.IsBot.eq(false)).list().filter {
                Friend.sameDomain(it.toFcid, session.myUserId)
            }
            business.ExternalContacts = DbService.daoSession.externalUserDao.queryBuilder().list()
            business
        }.subscribeOn(Schedulers.io())
    }

    /**
     * A database-only version of `loadGroups`. Here the external group needs `selectStatus` 0 or
     * `extraStatus` 769 and gets no click listener, because clicks on `GroupExtContact` are
     * handled by group type.
     */
    private fun refreshUiFromDb() {
        refreshDisposable?.dispose()
        refreshDisposable = loadLocalContacts()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribeOn(Schedulers.computation())
            .doOnNext {
                val sortedContacts = buildFriendList(it)
                if (!sortedContacts.isNullOrEmpty()) {
                    //加载本地通讯录成功
                    val wrapper = ContactGroupWrapper()
                    wrapper.groupType = "GroupContact"
                    wrapper.contacts = sortedContacts
                    contactsGroup = wrapper
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // 自定义地址信息
                val dynamics = it.CustomContacts
                if (dynamics != null) {
                    val wrappers = ArrayList<ContactGroupWrapper>()
                    val iterator = dynamics.iterator()
                    while (iterator.hasNext()) {
                        val wrapper = ContactGroupWrapper()
                        val dynamic = iterator.next()
                        wrapper.groupDynamic = dynamic
                        wrappers.add(wrapper)
                    }
                    dynamicGroups.clear()
                    dynamicGroups.addAll(wrappers)
                }
                if ((selectStatus == 0 || extraStatus == 769)) {
                    //外部联系人
                    val extra = it.ExternalContacts
                    if (!extra.isNullOrEmpty() &&
                            ServiceFactory.getInstance().options.appConfig.contact.outsideContact) {
                        val wrapper = ContactGroupWrapper()
                        wrapper.groupType = "GroupExtContact"
                        externalContactGroup = wrapper
                    }
                }
            }
            .subscribe({
                updateGroupList()
            }, {
                Log.e("ContactsFragment", "refreshUIFromDB() ", it)
            })
    }

    /**
     * Computes an uppercase pinyin spelling of each friend's display name, sorts by it, and gives
     * a header letter only to the first friend of each letter. For example, the sorted names ANNA,
     * BEN and BOB get "A", "B" and none. A name beginning with a digit gets "·" only if no earlier
     * friend already holds "·".
     */
    private fun buildFriendList(business: GroupBusiness): List<Friend> {
        val indexMap = HashSet<Char>()
        val sortedContacts = business.RCSContacts.filter {
            isSameDomain(it.toFcid, session.myUserId)
        }.toMutableList()

        sortedContacts.forEach {
            // Cleared first, so only the friends chosen below carry a header letter, even if the
            // object had one from an earlier build.
            it.chara = null
            val displayName = RemarkManager.globalDisplayName(it.toFcid).trim()
            it.pinyin = CharacterParser.getInstance().getSpelling(displayName).toUpperCase(Locale.ROOT)
        }

        sortedContacts.sortWith(FriendPinyinComparator.instance)
        sortedContacts.forEach {
            val pinyin = it.pinyin
            var char = pinyin.first().toUpperCase()
            // 机器人不设索引，非字母的归到 ·
            if (!it.isBot && char !in 'A'..'Z') {
                char = '·'
                // Bots never get a letter and never add one to `indexMap`. A bot starting with C
                // therefore does not stop the next non-bot C friend from getting "C".
                if (char in indexMap) return@forEach
            } else if (it.isBot || char in indexMap) {
                return@forEach
            }
            it.chara = char.toString()
            indexMap.add(char)
        }
        return sortedContacts
    }

    /**
     * In both orders the list begins with the tags-create header (when `extraStatus` is 1024),
     * then the new-friend header, or the new-conversation header as a fallback (when `extraStatus`
     * is 0 and the newChat config is on). The default order continues with the fix group, the
     * other dynamic groups, the external group, the contacts group and the inject groups.
     */
    private fun updateGroupList() {
        displayGroups.clear()
        if (groupOrder.isEmpty()) {

            createTagsGroup?.let {
                if (extraStatus == 1024) {
                    displayGroups.add(it)
                }
            }

            // `let` returns Unit whenever `newFriendGroup` is non-null, even if nothing was added,
            // so the fallback in `run` applies only when `newFriendGroup` is null.
            newFriendGroup?.let {

                if (extraStatus == 0) {
                    if (ServiceFactory.getInstance().options.appConfig.contact.newChat) {
                        displayGroups.add(it)
                    }
                }
            } ?: run {
                newConversationGroup?.let {

                    if (extraStatus == 0) {
                        if (ServiceFactory.getInstance().options.appConfig.contact.newChat) {
                            displayGroups.add(it)
                        }
                    }
                }
            }

            //机器人跟标签
            val filter = dynamicGroups.filter {
                it.groupDynamic.type == "mybots"
            }
            // Every `mybots` group is kept out of the top level in this branch. Only the last one
            // is renamed and placed inside the fix group's children, and only once. When the fix
            // group is absent, or the mode is not 0, no `mybots` group is shown at all.
            val mybot = filter.lastOrNull()
            val otherList = dynamicGroups.filterNot {
                it.groupDynamic.type == "mybots"
            }
            if (selectStatus == 0) {
                fixGroup?.let {
                    if (mybot != null) {
                        mybot.groupDynamic.name = "我的机器人"
                        //如果标签组里找不到机器人添加进去
                        val fixItems = it.`object` as ArrayList<ContactGroupWrapper>
                        if (!fixItems.any { it.groupDynamic.type == "mybots" }) {
                            fixItems.add(mybot)
                        }
                    }
                    displayGroups.add(it)
                }
            }

            displayGroups.addAll(otherList)

            externalContactGroup?.let {
                displayGroups.add(it)
            }
            contactsGroup?.let { displayGroups.add(it) }
            if (selectStatus == 0) {
                injectGroups?.let {
                    displayGroups.addAll(it)
                }
            }

        } else {

            createTagsGroup?.let {
                if (extraStatus == 1024) {
                    displayGroups.add(it)
                }
            }

            newFriendGroup?.let {
                if (extraStatus == 0) {
                    if (ServiceFactory.getInstance().options.appConfig.contact.newChat) {
                        displayGroups.add(it)
                    }
                }
            } ?: run {
                newConversationGroup?.let {
                    if (extraStatus == 0) {
                        if (ServiceFactory.getInstance().options.appConfig.contact.newChat) {
                            displayGroups.add(it)
                        }
                    }
                }
            }

            groupOrder.forEach {
                //加入数据库标签和其它信息
                when (it) {
                    "GroupContact" -> {
                        // An absent group is skipped, and the loop moves on to the next entry in
                        // `groupOrder`.
                        contactsGroup?.let { displayGroups.add(it) } ?: return@forEach
                    }
                    "GroupDynamic" -> {
                        // With a custom order, every dynamic group, `mybots` included, appears at
                        // the top level.
                        displayGroups.addAll(dynamicGroups)
                    }
                    "GroupFix" -> {
                        if (selectStatus != 0) {
                            return@forEach
                        }
                        fixGroup?.let { displayGroups.add(it) } ?: return@forEach
                    }
                    "GroupInject" -> {
                        if (selectStatus != 0) {
                            return@forEach
                        }
                        injectGroups?.let { displayGroups.addAll(it) } ?: return@forEach
                    }
                }
            }
        }
        adapter.setGroups(displayGroups)
        // 展开好友分组
        if (selectStatus == 2 || selectStatus == 0) {
            // Expands only the first contacts group, then leaves `run`.
            run {
                displayGroups.forEachIndexed { index, contactGroupWrapper ->
                    if (contactGroupWrapper.groupType == "GroupContact") {
                        listView.expandGroup(index)
                        return@run
                    }
                }
            }
        }

        // 展开标签分组
        if (groupOrder.isEmpty() || groupOrder.contains("GroupFix")) {
            if (selectStatus == 0) {
                displayGroups.forEachIndexed { index, contactGroupWrapper ->
                    if (contactGroupWrapper.groupType == "GroupFix") {
                        listView.expandGroup(index)
                        // Returns from `updateGroupList` after expanding the first fix group. This
                        // is the method's last step.
                        return
                    }
                }
            }
        }
    }

}
