package com.syvonix.finochatmessage.chat.ui

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.repository.matrix.downloadMedia
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.rest.baseNetDiskApi
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.repository.message.ReEditMsgCache
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder
import com.syvonix.finochatmessage.chat.convoui.ConvActionHandler
import com.syvonix.finochatmessage.chat.listener.AddKnowledgeOption
import com.syvonix.finochatmessage.chat.listener.AudioPlayModeOption
import com.syvonix.finochatmessage.chat.listener.AudioToTextOption
import com.syvonix.finochatmessage.chat.listener.CancelDownloadOption
import com.syvonix.finochatmessage.chat.listener.CancelUploadOption
import com.syvonix.finochatmessage.chat.listener.CopyOption
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.listener.FavoriteOption
import com.syvonix.finochatmessage.chat.listener.ForwardOption
import com.syvonix.finochatmessage.chat.listener.MediaOption
import com.syvonix.finochatmessage.chat.listener.MsgOption
import com.syvonix.finochatmessage.chat.listener.MultiSelectOption
import com.syvonix.finochatmessage.chat.listener.NoticeOption
import com.syvonix.finochatmessage.chat.listener.QuoteOption
import com.syvonix.finochatmessage.chat.listener.RedactOption
import com.syvonix.finochatmessage.chat.listener.ResendOption
import com.syvonix.finochatmessage.chat.listener.RoomListener
import com.syvonix.finochatmessage.chat.listener.RoomMessageItemListener
import com.syvonix.finochatmessage.chat.listener.SaveOption
import com.syvonix.finochatmessage.chat.listener.TaskOption
import com.syvonix.finochatmessage.chat.listener.TodoOption
import com.syvonix.finochatmessage.convo.adapter.MessageAdapter
import com.syvonix.finochatmessage.convo.adapter.MessagesListAdapter
import com.syvonix.finochatmessage.model.convo.models.ConvoLayout
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget
import com.syvonix.finochatmessage.model.convo.widget.ConvButton
import com.syvonix.finochatmessage.model.convo.widget.ConvRadioButton
import com.syvonix.finochatmessage.model.convo.widget.Widget
import io.reactivex.Single
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.EventTimeline
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.ProxyFor
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils
import retrofit2.HttpException
import java.io.File
import java.net.HttpURLConnection

/**
 * The room's message list: the room's stored events as rows, older ones fetched when the list is
 * scrolled to the top, live events and the user's own sends appended; the rows' taps and the
 * long-press menu of message actions (the MsgOption subclasses). The room screen hears from it
 * through the callback interfaces below, which it implements.
 */
class MessageListFragment : BaseFragment(), MessageAdapter.MessageListener, RoomMessageItemListener,
        MessageSendService.MessageSendingListener {

    interface ScrollCallback {
        fun onScrollStateChanged2(state: Int)

        fun onScrolled2(firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int)
    }

    interface TimelineEventListener {
        fun onEventAdded(event: Event)

        fun onEventSent2(event: Event)

        fun onLatestEventDisplayed(isLatest: Boolean)
    }

    interface LoadingListener {
        /** position 0 is the backward pagination spinner, 1 the forward one. */
        fun setLoadingState(position: Int, loading: Boolean)
    }

    companion object {
        private const val ARG_USER_ID = "userId"
        private const val ARG_ROOM_ID = "roomId"
        private const val ARG_LAYOUT = "layoutId"
        private const val ARG_EVENT_ID = "eventId"
        private const val PAGE_SIZE = 20

        @JvmStatic
        fun createArguments(userId: String, roomId: String, layoutResId: Int, eventId: String?): Bundle =
                Bundle().apply {
                    putString(ARG_USER_ID, userId)
                    putString(ARG_ROOM_ID, roomId)
                    putInt(ARG_LAYOUT, layoutResId)
                    putString(ARG_EVENT_ID, eventId)
                }

        @JvmStatic
        fun newInstance(userId: String, roomId: String, layoutResId: Int, eventId: String?): MessageListFragment =
                MessageListFragment().apply { arguments = createArguments(userId, roomId, layoutResId, eventId) }
    }

    private val session: MXSession by lazy {
        ServiceFactory.getInstance().sessionManager.currentSession!!
    }

    private val room: Room by lazy {
        session.dataHandler.getRoom(requireArguments().getString(ARG_ROOM_ID))
    }

    /** Available before the view exists: the room screen and its helpers take it in onCreate. */
    val messageAdapter: MessagesListAdapter by lazy {
        MessagesListAdapter(ServiceFactory.getInstance().sessionManager.applicationContext, session, room, session.mediasCache)
                .also { it.messageListener = this }
    }

    val messageSendService: MessageSendService by lazy { MessageSendService(session, room, this) }

    lateinit var messageListView: RecyclerView
        private set

    lateinit var messageListLayoutManager: LinearLayoutManager
        private set

    /** A row position to scroll to once the list is shown again; -1 for none. */
    var pendingScrollPosition = -1

    private var autoScroll = true
    private var isLatestDisplayed = false
    private var sharedEventId: String? = null

    private val roomEventListener = object : MXEventListener() {
        override fun onLiveEvent(event: Event, roomState: RoomState) {
            if (event.type == Event.EVENT_TYPE_REDACTION && event.redacts != null) {
                messageAdapter.removeRowById(event.redacts)
            }
            messageAdapter.showRow(MessageRow(event, roomState))
            (activity as? TimelineEventListener)?.onEventAdded(event)
        }

        override fun onEventSent(event: Event, prevEventId: String?) {
            messageAdapter.replaceEvent(event, prevEventId ?: "")
        }

        override fun onEventSentStateUpdated(event: Event) {
            messageAdapter.setFocusedRow(messageAdapter.findRowById(event.eventId))
        }

        override fun onReceiptEvent(roomId: String, senderIds: List<String>) {
            messageAdapter.clearRows()
            messageAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(requireArguments().getInt(ARG_LAYOUT, R.layout.fragment_message_list), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        messageListView = view.findViewById(R.id.message_list_view)
        messageListLayoutManager = LinearLayoutManager(requireContext())
        messageListView.layoutManager = messageListLayoutManager
        messageListView.adapter = messageAdapter
        messageListView.setOnTouchListener { _, event ->
            (activity as? RoomListener)?.onMessageListTouched(event)
            false
        }
        messageListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                (activity as? ScrollCallback)?.onScrollStateChanged2(newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onListScrolled(dy)
            }
        })
        room.addEventListener(roomEventListener)
        loadInitialMessages()
    }

    override fun onDestroyView() {
        room.removeEventListener(roomEventListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        messageAdapter.stopPlayback()
        super.onDestroy()
    }

    /** Rows for every stored event of the room; at least one page is fetched when fewer are stored. */
    private fun loadInitialMessages() {
        if (messageAdapter.messageRows.isEmpty()) {
            session.dataHandler.store.getRoomMessages(room.roomId)?.forEach {
                messageAdapter.updateRow(MessageRow(it, room.state), false)
            }
            messageAdapter.clearRows()
            messageAdapter.notifyDataSetChanged()
        }
        if (messageAdapter.messageRows.size < PAGE_SIZE && room.liveTimeLine.canBackPaginate()) {
            backPaginate(true)
        } else {
            onInitialMessagesShown()
        }
    }

    private fun onInitialMessagesShown() {
        val eventId = arguments?.getString(ARG_EVENT_ID)
        val row = eventId?.let { messageAdapter.findRowById(it) }
        if (row != null) {
            scrollToRow(row, false)
        } else if (eventId != null && room.liveTimeLine.canBackPaginate()) {
            // the wanted event is older than the rows shown: fetch until it comes
            backPaginate(true)
            return
        } else {
            scrollToBottom()
        }
        (activity as? RoomListener)?.onInitialMessagesLoaded()
    }

    /**
     * Fetches the page before the first row; the new events are the first ones of the store, in
     * order, so they go in at the top.
     */
    private fun backPaginate(initial: Boolean) {
        val started = room.liveTimeLine.backPaginate(PAGE_SIZE, object : SimpleApiCallback<Int>() {
            override fun onSuccess(added: Int) {
                (activity as? LoadingListener)?.setLoadingState(0, false)
                val events = session.dataHandler.store.getRoomMessages(room.roomId)?.take(added) ?: emptyList()
                var index = 0
                for (event in events) {
                    val count = messageAdapter.messageRows.size
                    messageAdapter.insertRow(index, MessageRow(event, room.state))
                    if (messageAdapter.messageRows.size > count) index++
                }
                if (initial) {
                    onInitialMessagesShown()
                } else if (index > 0 && ::messageListLayoutManager.isInitialized) {
                    messageListLayoutManager.scrollToPositionWithOffset(index + messageAdapter.headerMessageRows.size, 0)
                }
            }

            override fun onNetworkError(e: Exception) {
                (activity as? LoadingListener)?.setLoadingState(0, false)
                if (initial) {
                    // no further page this time: show what is stored without fetching again
                    val row = arguments?.getString(ARG_EVENT_ID)?.let { messageAdapter.findRowById(it) }
                    if (row != null) scrollToRow(row, false) else scrollToBottom()
                    (activity as? RoomListener)?.onInitialMessagesLoaded()
                }
            }

            override fun onMatrixError(e: org.gallarel.androidsdk.rest.model.MatrixError) {
                onNetworkError(Exception(e.error))
            }

            override fun onUnexpectedError(e: Exception) {
                onNetworkError(e)
            }
        })
        if (started) {
            (activity as? LoadingListener)?.setLoadingState(0, true)
        } else if (initial) {
            onInitialMessagesShown()
        }
    }

    private fun onListScrolled(dy: Int) {
        val first = messageListLayoutManager.findFirstVisibleItemPosition()
        val last = messageListLayoutManager.findLastVisibleItemPosition()
        val total = messageAdapter.itemCount
        (activity as? ScrollCallback)?.onScrolled2(first, last - first + 1, total)
        if (dy < 0 && first == 0 && room.liveTimeLine.canBackPaginate()) {
            backPaginate(false)
        }
        val latest = total == 0 || last >= total - 1
        if (latest != isLatestDisplayed) {
            isLatestDisplayed = latest
            (activity as? TimelineEventListener)?.onLatestEventDisplayed(latest)
        }
    }

    fun getEventTimeLine(): EventTimeline = room.liveTimeLine

    fun getEventAt(position: Int): Event? =
            if (position in 0 until messageAdapter.itemCount) messageAdapter.getRow(position).event else null

    /** Whether a new row sent or received scrolls the list down to it. */
    fun setAutoScroll(autoScroll: Boolean) {
        this.autoScroll = autoScroll
    }

    /** Shows the rows again when the room screen comes back (read counts and sent states may have changed). */
    fun refreshMessageList() {
        messageAdapter.clearRows()
        messageAdapter.notifyDataSetChanged()
        if (pendingScrollPosition >= 0 && ::messageListView.isInitialized) {
            messageListLayoutManager.scrollToPosition(pendingScrollPosition)
            pendingScrollPosition = -1
        }
    }

    fun scrollToBottom() {
        if (!::messageListView.isInitialized) return
        val count = messageAdapter.itemCount
        if (count > 0) messageListView.scrollToPosition(count - 1)
    }

    fun scrollToBottomDelayed(delayMillis: Long) {
        if (!::messageListView.isInitialized) return
        messageListView.postDelayed({ scrollToBottom() }, delayMillis)
    }

    fun scrollTop() {
        if (::messageListView.isInitialized && messageAdapter.itemCount > 0) messageListView.scrollToPosition(0)
    }

    /** With the title visible the row is put below the toolbar height; else at the top of the list. */
    fun scrollToRow(row: MessageRow, isTitleVisible: Boolean) {
        val position = messageAdapter.indexOfRow(row)
        if (position < 0 || !::messageListLayoutManager.isInitialized) return
        val offset = if (isTitleVisible) resources.getDimensionPixelSize(R.dimen.fc_message_list_title_offset) else 0
        messageListLayoutManager.scrollToPositionWithOffset(position, offset)
    }

    /** Scrolls to the image row the viewer comes back to, so its view can take the shared element. */
    fun prepareSharedElement(eventId: String) {
        sharedEventId = eventId
        val row = messageAdapter.findRowById(eventId)
        if (row != null) scrollToRow(row, false)
        messageListView.post { activity?.startPostponedEnterTransition() }
    }

    fun addSharedElement(names: List<String>?, sharedElements: MutableMap<String, View>?) {
        val eventId = sharedEventId ?: return
        sharedEventId = null
        if (names.isNullOrEmpty() || sharedElements == null) return
        val name = getString(R.string.share_element_transition_name_with_event_id, eventId)
        findViewByTransitionName(messageListView, name)?.let { sharedElements[names[0]] = it }
    }

    private fun findViewByTransitionName(view: View, name: String): View? {
        if (name == view.transitionName) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findViewByTransitionName(view.getChildAt(i), name)?.let { return it }
            }
        }
        return null
    }

    // MessageSendService.MessageSendingListener: the user's own sends

    override fun addMessageRow(messageRow: MessageRow) {
        messageAdapter.showRow(messageRow)
    }

    override fun removeEventById(eventId: String) {
        messageAdapter.removeRowById(eventId)
    }

    override fun notifyItemChanged(messageRow: MessageRow?) {
        messageAdapter.setFocusedRow(messageRow)
    }

    override fun onEventSendSuccess(event: Event) {
        (activity as? TimelineEventListener)?.onEventSent2(event)
    }

    override fun onEventSendFail(event: Event, code: String, error: String) {
        messageAdapter.setFocusedRow(messageAdapter.findRowById(event.eventId))
    }

    // MessageAdapter.MessageListener: what the rows report

    /** A new row: the room screen updates its unread count; the list follows it when it should. */
    override fun onRowToggled(row: MessageRow, checked: Boolean) {
        (activity as? RoomActivity)?.onRowSelected(row, checked)
        if (checked && autoScroll && (row.event.sender == session.myUserId || isLatestDisplayed)) {
            scrollToBottomDelayed(100)
        }
    }

    /** Multi-select mode on or off: the forward/favourite bar replaces the input. */
    override fun onLoadingChanged(loading: Boolean) {
        val activity = activity as? RoomActivity ?: return
        activity.findViewById<View>(R.id.multi_select_bar)?.visibility = if (loading) View.VISIBLE else View.GONE
        activity.setKeyboardVisible(!loading)
    }

    override fun onRowsChanged(rows: List<MessageRow>) {
        val activity = activity ?: return
        activity.findViewById<View>(R.id.tv_forward)?.isEnabled = rows.isNotEmpty()
        activity.findViewById<View>(R.id.tv_favorite)?.isEnabled = rows.isNotEmpty()
    }

    /** The earpiece mode of audio playback changed. */
    override fun onStateChanged(enabled: Boolean) {
        (activity as? RoomActivity)?.updateToolbarDrawable(enabled, false)
    }

    override fun onFlagsChanged(first: Boolean, second: Boolean) {
        (activity as? RoomActivity)?.updateToolbarDrawable(first, second)
    }

    /** The re-edit link of a recalled text: its text goes back into the input box. */
    override fun onEventAction(adapter: MessagesListAdapter, event: Event) {
        val text = event.redacts?.let { ReEditMsgCache.get(it) } ?: return
        val editText = (activity as? EditTextProvider)?.editText2 ?: return
        editText.setText(text)
        editText.setSelection(editText.text.length)
    }

    /** A row's own buttons (resend, cancel upload or download): start is the action's menu id, end the row position. */
    override fun onEventRangeAction(adapter: MessagesListAdapter, event: Event, text: String, start: Int, end: Int) {
        val message = JsonUtils.toMessage(event.content)
        val option = when (start) {
            R.id.resend_message -> ResendOption(event, messageSendService, message)
            R.id.cancel_upload -> CancelUploadOption(event, message)
            R.id.cancel_download -> CancelDownloadOption(event, message)
            else -> return
        }
        option.setAdapter(adapter)
        option.setContext(requireActivity())
        option.setRoomState(room.state)
        option.setPosition(end)
        option.process()
    }

    override fun onMemberClick(view: View, member: RoomMember, proxyFor: ProxyFor?) {
        ARouter.getInstance().navigation(IFriendInfoManager::class.java)?.toActivity(requireContext(), member.userId)
    }

    /** A long press on an avatar puts "@name " into the input box. */
    override fun onMemberLongClick(view: View?, member: RoomMember): Boolean {
        if (member.userId == session.myUserId) return false
        val editText = (activity as? EditTextProvider)?.editText2 ?: return false
        editText.text.insert(editText.selectionStart.coerceAtLeast(0), "@${member.getName(session)} ")
        return true
    }

    /** The long-press menu: every action that applies to the message. */
    override fun onRowTouch(adapter: MessagesListAdapter, view: View, point: PointF, row: MessageRow, position: Int): Boolean {
        val event = row.event
        val message = JsonUtils.toMessage(event.content)
        val holder = messageListView.findViewHolderForAdapterPosition(position) as? CommonInfoViewHolder
        val options = mutableListOf<MsgOption>(
                QuoteOption(event, message, this),
                ForwardOption(event, message),
                FavoriteOption(event, message),
                SaveOption(event, this, message),
                RedactOption(event, messageSendService, message),
                ResendOption(event, messageSendService, message),
                CancelUploadOption(event, message),
                CancelDownloadOption(event, message),
                TaskOption(event, message),
                TodoOption(event, message),
                NoticeOption(event, message),
                AddKnowledgeOption(event, message))
        if (holder != null) {
            options.add(0, CopyOption(event, message, holder))
            options.add(MultiSelectOption(event, message, holder, row))
            options.add(AudioToTextOption(event, message, holder))
            options.add(AudioPlayModeOption(event, message, holder))
        }
        giveSecurityVerdict(message, options.filterIsInstance<MediaOption>())
        val popup = PopupMenu(requireContext(), view)
        popup.menuInflater.inflate(R.menu.fc_menu_message, popup.menu)
        for (i in 0 until popup.menu.size()) {
            popup.menu.getItem(i).isVisible = false
        }
        for (option in options) {
            option.setAdapter(adapter)
            option.setContext(requireActivity())
            option.setMenu(popup.menu)
            option.setRoomState(row.roomState)
            option.setPosition(position)
            option.checkEnable()
        }
        if (!popup.menu.hasVisibleItems()) return false
        popup.setOnMenuItemClickListener { item ->
            options.firstOrNull { it.menuId == item.itemId }?.process()
            true
        }
        popup.show()
        return true
    }

    /** Forward, favourite and save wait for the verdict of the message's security wall: a net disk file's (flag 2) is asked for, any other message is free. */
    private fun giveSecurityVerdict(message: Message, options: List<MediaOption>) {
        val url = (message as? MediaMessage)?.url
        if (url == null || !message.hasFlag(2)) return options.forEach { it.subject.onNext(true) }
        baseNetDiskApi.getSecurityWall(url).asyncIO().subscribe({ body ->
            val wall = body.securityWall?.apply { owner = body.owner }
            options.forEach {
                it.subject.onNext(when (it) {
                    is FavoriteOption -> wall?.isFavoriteable()
                    is ForwardOption -> wall?.isForwardable()
                    else -> wall?.isDownloadable()
                } != false)
            }
        }, { t -> options.forEach { it.subject.onNext((t as? HttpException)?.code() == HttpURLConnection.HTTP_NOT_FOUND) } })
    }

    override fun onItemChildClick(adapter: MessagesListAdapter, holder: RecyclerView.ViewHolder, view: View, row: MessageRow, position: Int) {
        if (adapter.hasMore()) {
            (holder as? CommonInfoViewHolder)?.selectItem(row)
        }
    }

    /** A tap on a message's read count lists who read it. */
    override fun onUrlAction(first: String, second: String, third: String, fourth: String) {
        ReadReceiptActivity.start(requireContext(), second, third, fourth)
    }

    override fun onRowViewClick(view: View, row: MessageRow) {
    }

    override fun onWidgetAction(message: ConvoMessage, layout: ConvoLayout, widget: BaseWidget) {
        val context = requireActivity()
        val editor = context as? EditTextProvider ?: return
        when (widget) {
            is ConvButton -> ConvActionHandler.handleButton(context, room, message, layout, widget, messageSendService, editor)
            is ConvRadioButton -> ConvActionHandler.handleRadioButton(context, room, message, layout, widget, messageSendService, editor)
            is Widget -> ConvActionHandler.handleWidgetAction(context, message, widget, messageSendService)
        }
    }

    // RoomMessageItemListener: what the long-press actions ask of the list

    override fun downloadMedia(url: String?, mimeType: String?, adapter: MessagesListAdapter, position: Int?,
                               fileInfo: EncryptedFileInfo?): Single<File> =
            session.mediasCache.downloadMedia(url ?: "", mimeType ?: "", fileInfo)
                    .doOnSuccess { position?.let { adapter.notifyItemChanged(it) } }

    override fun quoteIntoInput(event: Event, message: Message) {
        val editText = (activity as? EditTextProvider)?.editText2 ?: return
        val name = room.state.getMemberName(event.sender)
        editText.setText(getString(R.string.fc_message_quote_format, name, message.body ?: ""))
        editText.setSelection(editText.text.length)
    }
}
