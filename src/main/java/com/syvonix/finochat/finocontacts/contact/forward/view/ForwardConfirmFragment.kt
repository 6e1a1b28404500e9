/*
 * Shows a dialog that previews a forward payload and the rooms it will go to, then starts the
 * forward when the user confirms. Launcher.show puts the mode and the parcelable payload into the
 * arguments. onViewCreated then works out the target room summaries from the payload and draws the
 * message preview, the horizontal room strip and the tag flow of rooms, then sets up the buttons.
 * mSummariesList is filled first because the strip, the title, the flow layout and the confirm
 * handler all read it. Stacked panels (message, rooms, text, batch) share the dialog, and click
 * handlers switch between them by toggling visibility.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.finocontactsapi.ForwardCallback
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.chat.holder.BatchForwardAdapter
import com.syvonix.finochat.finocontacts.adapter.ForwardRoomInfoAdapter
import com.syvonix.finochat.finocontacts.forward.ForwardService
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.forward.ForwardBatch
import com.syvonix.finochat.model.forward.ForwardCombine
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.forward.ForwardEventId
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.model.forward.ForwardUrl
import com.syvonix.finochat.modules.base.BaseDialogFragment
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.implement.GlideUriCache
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.repository.matrix.isTextMessage
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.utility.utils.hideSoftInput
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jakewharton.rxbinding2.view.RxView
import com.makeramen.roundedimageview.RoundedImageView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.rest.model.message.AppletMessage
import org.gallarel.androidsdk.rest.model.message.CombineForwardMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

class ForwardConfirmFragment : BaseDialogFragment() {

    /**
     * Set directly on the instance by show and not stored in the arguments bundle. It stays null
     * unless show supplies a callback.
     */
    private var forwardCallback: ForwardCallback? = null

    /**
     * Read from the arguments on first use. It is null when the bundle has no payload, and then
     * resolveSummaries returns an empty list.
     */
    private val payload by lazy {
        arguments?.getParcelable<BaseForwardModel>(ARGUMENT_PAYLOAD)
    }

    /**
     * The current session's store, fetched on first access. The !! throws if no session is active
     * at that moment.
     */
    private val mStore by lazy {
        ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store
    }

    private lateinit var mAdapter: ForwardRoomInfoAdapter
    private lateinit var mBatchAdapter: BatchForwardAdapter

    /**
     * The target rooms. It is assigned in onViewCreated before any init method runs, because those
     * methods and the confirm handler read it, and lateinit access before assignment throws.
     */
    private lateinit var mSummariesList: ArrayList<RoomSummary>

    companion object Launcher {

        private const val ARGUMENT_FORWARD_MODE = "FORWARD_MODE"
        private const val ARGUMENT_PAYLOAD = "PAYLOAD"

        // Creates a new dialog with the mode and payload in its arguments and shows it under the
        // tag "ForwardConfirmFragment". Mode 0 gives the single-target title and any other value
        // gives the counted title.
        fun show(
                mode: Int,
                manager: FragmentManager,
                payload: BaseForwardModel,
                callback: ForwardCallback? = null
        ) {
            val bundle = Bundle()
            bundle.putInt(ARGUMENT_FORWARD_MODE, mode)
            bundle.putParcelable(ARGUMENT_PAYLOAD, payload)

            ForwardConfirmFragment().apply {
                forwardCallback = callback
                arguments = bundle
                show(manager, "ForwardConfirmFragment")
            }
        }
    }

    /**
     * Lays rooms out in one row and reports that it cannot scroll horizontally, so the preview
     * strip never scrolls. Rooms past the visible width are reached by tapping the strip, which
     * opens the full rooms panel.
     */
    class ListLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
        init {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        override fun canScrollHorizontally(): Boolean = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The title bar is removed and the window background made transparent, so only the
        // layout's own background shows.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)


        val root = inflater.inflate(R.layout.finocontacts_dialog_forward, container, false)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Width is 90% of the display width and height wraps the content. For example, a 1080 px
        // wide display gives a 972 px wide dialog. This runs in onStart, when the dialog window
        // already exists.
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val withPercent = 0.9
        dialog?.window?.setLayout((displayMetrics.widthPixels * withPercent).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before the three init calls below, which all read mSummariesList.
        mSummariesList = resolveSummaries()

        showPayload()
        initPreviewList()
        initFlowLayout()

        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
        // throttleFirst passes the first tap and drops any other tap within the next two seconds,
        // so a fast double tap starts at most one forward.
        RxView.clicks(requireView().findViewById<Button>(R.id.btnConfirm))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // With no target rooms a toast is shown and the dialog stays open.
                    if (mSummariesList.isEmpty()) {
                        Toast.makeText(requireActivity(), "请选择会话房间", Toast.LENGTH_SHORT).show()
                    } else {
                        // The text typed into leavedMessage is passed to ForwardService together
                        // with the payload and the resolved rooms.
                        ForwardService(requireActivity(), payload, mSummariesList, requireView().findViewById<EditText>(R.id.leavedMessage).text.toString()).forward()
                        forwardCallback?.onSuccess()
                        hideSoftInput(requireView().findViewById<EditText>(R.id.leavedMessage), activity)
                        // Finishing the host activity also removes this dialog; RESULT_OK and the
                        // callback given to show tell the caller the forward was started.
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                }
    }

    /**
     * Maps payload.destination to target summaries. "Room" uses roomsList, "Contacts" uses
     * contactsList and "MIXED" uses both. Any other value, or a missing payload, gives an empty
     * list. Each branch collects into a HashSet, so duplicates (as judged by RoomSummary's equals
     * and hashCode) are dropped. The list order then follows the set's iteration order, not the
     * input order.
     */
    private fun resolveSummaries(): ArrayList<RoomSummary> {
        payload?.run {
            when (destination) {
                "Room" -> {
                    return ArrayList(HashSet<RoomSummary>()
                            .also { summaries ->
                                addRoomSummaries(summaries)
                            })
                }
                "Contacts" -> {
                    return ArrayList(HashSet<RoomSummary>()
                            .also { summaries ->
                                addContactSummaries(summaries)
                            })
                }
                "MIXED" -> {
                    return ArrayList(HashSet<RoomSummary>()
                            .also { summaries ->
                                addContactSummaries(summaries)
                                addRoomSummaries(summaries)
                            })
                }
                else -> {
                    return arrayListOf()
                }
            }
        }
            ?: return arrayListOf()
    }

    /**
     * Looks up the store summary for each room id in roomsList and adds it to the shared set.
     */
    private fun addRoomSummaries(summaries: HashSet<RoomSummary>) {
        payload?.roomsList
                ?.asSequence()
                ?.map { roomId -> mStore.getSummary(roomId) }
                ?.toCollection(summaries)
    }

    /**
     * Each contact id is matched against the friend table's ToFcid column. Ids with no matching
     * row are skipped by mapNotNull, and each found friend's roomId gives the summary.
     */
    private fun addContactSummaries(summaries: HashSet<RoomSummary>) {
        payload?.contactsList
                ?.asSequence()
                ?.mapNotNull { fcId -> DbService.daoSession.friendDao.queryBuilder().where(FriendDao.Properties.ToFcid.eq(fcId)).unique() }
                ?.map { mStore.getSummary(it.roomId) }
                ?.toCollection(summaries)
    }

    /**
     * Fills the horizontal strip with every target room and sets the title from the size of the
     * same list.
     */
    private fun initPreviewList() {
        mAdapter = ForwardRoomInfoAdapter(requireContext())

        requireView().findViewById<RecyclerView>(R.id.previewList).apply {
            layoutManager = ListLinearLayoutManager(requireContext())
            adapter = mAdapter
            // Only ACTION_UP is consumed (the listener returns true). When at least one room
            // exists, it hides the message panel and shows the full rooms panel. Other events
            // return false and fall through to the RecyclerView.
            setOnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    if (mSummariesList.isNotEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.messagePanel).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.roomsPanel).visibility = View.VISIBLE
                    }
                    true
                } else {
                    false
                }
            }
        }

        mAdapter.setRooms(mSummariesList)
        updateTitle(mSummariesList.size)

        // The arrow hint appears only for two or more rooms. For example, one room hides it and
        // three rooms show it.
        requireView().findViewById<ImageView>(R.id.arrow).visibility = if (mSummariesList.size >= 2) View.VISIBLE else View.GONE
    }

    /**
     * Builds the rooms panel with one tag per summary, each showing the room avatar and display
     * name. All tags share one LayoutParams with a 5 dp right and bottom margin.
     */
    private fun initFlowLayout() {
        val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, 0, requireActivity().dip(5), requireActivity().dip(5))
        }

        requireView().findViewById<TagFlowLayout>(R.id.flowLayout).apply {
            adapter = object : TagAdapter<RoomSummary>(mSummariesList) {
                override fun getView(parent: FlowLayout?, position: Int, summary: RoomSummary): View {
                    // The Room is fetched by the summary's roomId because both the avatar loader
                    // and the display-name lookup take a Room.
                    val room = mStore.getRoom(summary.roomId)

                    val view = layoutInflater.inflate(
                            R.layout.finocontacts_item_forward_room_info_preview,
                            parent,
                            false
                    ).apply {

                        val avatarView = findViewById<ImageView>(R.id.avatar)
                        ImageLoaders.roomAvatarLoader()
                                .load(
                                        this@ForwardConfirmFragment.context!!,
                                        ServiceFactory.getInstance().sessionManager.currentSession!!,
                                        room,
                                        null,
                                        avatarView,
                                        true
                                )

                        val roomName = RoomUtils.getRoomDisplayName(this@ForwardConfirmFragment.context, ServiceFactory.getInstance().sessionManager.currentSession!!, room)
                        findViewById<TextView>(R.id.name).text = roomName
                        layoutParams = lp
                    }

                    return view
                }
            }
        }

        // backIcon returns from the rooms panel to the message panel, undoing a tap on the strip.
        requireView().findViewById<ImageView>(R.id.backIcon).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.messagePanel).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.roomsPanel).visibility = View.GONE
        }
    }

    /**
     * Reads the mode from the arguments, which is 0 when absent. Mode 0 shows the single-target
     * title and ignores size. Any other mode formats size as "(n)" into the multiple-target
     * string, so three rooms give "(3)".
     */
    private fun updateTitle(size: Int?) {
        val forwardMode = arguments?.getInt(ARGUMENT_FORWARD_MODE) ?: 0
        requireView().findViewById<TextView>(R.id.title).text = if (forwardMode == 0) {
            getString(R.string.finocontacts_send_to_single)
        } else {
            String.format(getString(R.string.finocontacts_send_to_multiple), "($size)")
        }
    }

    /**
     * Turns the payload into a preview inside viewContainer. Branches that build their own view
     * (text, url, multi-item batch, unknown type) return early. The others produce a JSON element
     * that JsonUtils turns into a Message for showMessagePreview. The payload is read again from
     * the arguments into a local that shadows the lazy property.
     */
    private fun showPayload() {
        val payload: BaseForwardModel? = arguments?.getParcelable(ARGUMENT_PAYLOAD)

        val content = when (payload) {
            is ForwardContent -> {
                // Accepts either a full event JSON or a bare content object. When a "content"
                // member exists, only that inner object is used.
                val messageJson = gson.fromJson(payload.content, JsonObject::class.java)
                if (messageJson.has("content")) messageJson.getAsJsonObject("content") else messageJson
            }
            is ForwardText -> {
                // When inflate attaches to its root it returns that root. Inside this apply the
                // receiver is therefore the viewContainer FrameLayout, so the click listener set
                // below is on the container.
                layoutInflater.inflate(R.layout.finocontacts_view_forward_text, requireView().findViewById<FrameLayout>(R.id.viewContainer), true).apply {
                    val url = String.format(
                            getString(R.string.finocontacts_forward_message_url_text),
                            payload.text
                    )
                    findViewById<TextView>(R.id.text).text = url

                    findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textPreview).text = payload.text
                    requireView().findViewById<ImageView>(R.id.textIcon).setOnClickListener {
                        requireView().findViewById<LinearLayout>(R.id.messagePanel).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.textPanel).visibility = View.GONE
                    }
                    // Tapping the preview hides the message panel and opens textPanel, where
                    // textPreview holds the full text. textIcon switches back.
                    setOnClickListener {
                        requireView().findViewById<LinearLayout>(R.id.messagePanel).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.textPanel).visibility = View.VISIBLE
                    }
                }
                return
            }
            is ForwardUrl -> {
                // Url payloads get a one-line preview only, with no arrow and no panel to expand.
                layoutInflater.inflate(R.layout.finocontacts_view_forward_text, requireView().findViewById<FrameLayout>(R.id.viewContainer), true).apply {
                    val url = String.format(
                            getString(R.string.finocontacts_forward_message_url_preview),
                            payload.url
                    )
                    findViewById<TextView>(R.id.text).text = url
                }
                return
            }
            is ForwardEventId -> {
                // The original event is found in the store by event id and source room, and its
                // content is what gets previewed.
                mStore.getEvent(payload.eventId, payload.fromRoomId).content
            }
            is ForwardBatch -> {
                val eventContent = payload.eventContent

                // Any count other than one, including zero, is shown as a batch summary with a
                // list that can be expanded. Exactly one item is previewed as a single message.
                if (eventContent.size != 1) {
                    initBatchList()
                    showBatch(payload)
                    return
                }

                JsonParser().parse(eventContent[0])
            }
            is ForwardCombine -> {
                // The batch adapter is created here as well. If the parsed message is a combined
                // forward, showGenericPreview creates a new one before filling it.
                initBatchList()
                JsonParser().parse(payload.eventContent)
            }
            else -> {
                // Unknown payload types only show a toast, and nothing is previewed.
                Toast.makeText(requireActivity(), "未知类型", Toast.LENGTH_SHORT).show()
                return
            }
        }

        val message = JsonUtils.toMessage(content)

        showMessagePreview(message)
    }

    /**
     * Creates a new BatchForwardAdapter and attaches it to batchList with a vertical
     * LinearLayoutManager. Each call replaces the adapter set before.
     */
    private fun initBatchList() {
        mBatchAdapter = BatchForwardAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.batchList).apply {
            layoutManager = LinearLayoutManager(this@ForwardConfirmFragment.context)
            adapter = mBatchAdapter
        }
    }

    private fun showBatch(payload: ForwardBatch) {
        // The second argument carries the item count, so five items give 5. Tapping the preview
        // opens batchPanel and notifies the adapter so the list draws its items once visible.
        val preview = inflateTextPreview("逐条转发", "共${payload.eventContent.size}条信息")
        preview.findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
        preview.setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.messagePanel).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.batchPanel).visibility = View.VISIBLE
            mBatchAdapter.notifyDataSetChanged()
        }
        requireView().findViewById<ImageView>(R.id.batchIcon).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.messagePanel).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.batchPanel).visibility = View.GONE
        }

        val eventContent = payload.eventContent

        // Each item string is parsed into a JSON element and turned into a Message, in payload
        // order.
        val eventContent2 = eventContent.map {
            JsonUtils.toMessage(gson.fromJson(it, JsonElement::class.java))
        }.toList()

        mBatchAdapter.setItems(eventContent2)
    }

    /**
     * Dispatches on msgtype. "fc.applet" and image messages are cast to their subclasses for
     * dedicated previews. Every other type, including null, gets the generic text preview.
     */
    private fun showMessagePreview(message: Message) {
        when (message.msgtype) {
            "fc.applet" -> {
                showAppletPreview(message as AppletMessage)
            }
            Message.MSGTYPE_IMAGE -> {
                showImagePreview(message as ImageMessage)
            }
            else -> {
                showGenericPreview(message)
            }
        }
    }

    private fun showImagePreview(message: ImageMessage) {
        // When the message has flag 2 no image is loaded. Instead a text preview shows the
        // replaced label together with the message body.
        if (message.hasFlag(2)) {
            val text = SecurityWallReplace.replace("保密盘图片")
            val url = message.body
            inflateTextPreview(text, url)
        } else {
            // The image layout is attached to viewContainer and its RoundedImageView is used as
            // the target. The message url goes through GlideUriCache.getUrl before loading, and
            // Glide.with(this) ties the request to this fragment's lifecycle.
            val imageView = layoutInflater.inflate(R.layout.finocontacts_view_forward_image, requireView().findViewById<FrameLayout>(R.id.viewContainer), true).findViewById<RoundedImageView>(R.id.img)

            val imageUrl = GlideUriCache.getUrl(message.url)

            Glide.with(this)
                    .load(imageUrl)
                    .into(imageView)

        }
    }

    /**
     * Inflates the text layout into viewContainer and formats the type and text into the
     * multi-type string. It returns the container (inflate's root), which callers use to show the
     * arrow and set click handling.
     */
    private fun inflateTextPreview(type: String, text: String) =
            layoutInflater.inflate(R.layout.finocontacts_view_forward_text, requireView().findViewById<FrameLayout>(R.id.viewContainer), true).apply {
                val tip = String.format(
                        getString(R.string.finocontacts_forward_message_preview_multi_type),
                        type,
                        text
                )
                findViewById<TextView>(R.id.text).text = tip
            }

    private fun showAppletPreview(message: AppletMessage) {
        layoutInflater.inflate(R.layout.finocontacts_view_forward_applet, requireView().findViewById<FrameLayout>(R.id.viewContainer), true).apply {
            findViewById<TextView>(R.id.title).text = message.info.appTitle
            // Relative thumbnails are resolved through the current session's content manager
            val url = message.info.appThumbnail.let {
                if (URLUtil.isHttpUrl(it) || URLUtil.isHttpsUrl(it)) it else ServiceFactory.getInstance().sessionManager.currentSession?.contentManager?.getDownloadableUrl(it, false) ?: ""
            }

            val imageView = findViewById<ImageView>(R.id.img)

            // The same default cover is shown while loading, on failure and when the url is null.
            // Images are encoded at quality 70.
            Glide.with(imageView)
                    .load(url)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.fc_default_applet_cover)
                            .error(R.drawable.fc_default_applet_cover)
                            .fallback(R.drawable.fc_default_applet_cover)
                            .encodeQuality(70)
                            .autoClone()
                    )
                    .into(imageView)
        }
    }

    /**
     * Chooses a label for known msgtypes and falls back to a default label for unknown or null
     * types. The label is shown together with the body, or an empty string when the body is null.
     */
    private fun showGenericPreview(message: Message) {
        val tag = message.msgtype?.let {
            when (it) {
                "m.audio" -> {
                    getString(R.string.audio)
                }
                "m.combine_forward" -> {
                    getString(R.string.message_combine_forward_chat_record)
                }
                "m.file" -> {
                    getString(R.string.file)
                }
                "m.location" -> {
                    getString(R.string.finosdkcommon_location)
                }
                "m.text" -> {
                    getString(R.string.fc_text)
                }
                "m.url" -> {
                    getString(R.string.link)
                }
                "m.video" -> {
                    getString(R.string.message_type_video)
                }
                else -> "消息"
            }
        } ?: "消息"

        val preview = layoutInflater.inflate(R.layout.finocontacts_view_forward_text, requireView().findViewById<FrameLayout>(R.id.viewContainer), true)

        val preview1 = String.format(
                getString(R.string.finocontacts_forward_message_preview_multi_type),
                tag,
                message.body ?: ""
        )
        preview.findViewById<TextView>(R.id.text).text = preview1

        // Text messages get the same expandable text panel as ForwardText, with the formatted
        // preview placed in textPreview.
        if (message.isTextMessage()) {
            requireView().findViewById<TextView>(R.id.textPreview).text = preview1
            preview.findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.textIcon).setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.messagePanel).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.textPanel).visibility = View.GONE
            }
            preview.setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.messagePanel).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.textPanel).visibility = View.VISIBLE
            }
        } else if (message.msgtype == "m.combine_forward") {
            initBatchList()
            mBatchAdapter.setItems(
                    (message as CombineForwardMessage).events.map {
                        JsonUtils.toMessage(gson.fromJson(it.content, JsonElement::class.java))
                    }
                    .toList()
            )

            preview.findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
            preview.setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.messagePanel).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.batchPanel).visibility = View.VISIBLE
                mBatchAdapter.notifyDataSetChanged()
            }
            requireView().findViewById<ImageView>(R.id.batchIcon).setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.messagePanel).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.batchPanel).visibility = View.GONE
            }
        }
    }
}
