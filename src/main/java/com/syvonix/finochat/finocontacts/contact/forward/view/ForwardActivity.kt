/*
 * Lets the user choose where to forward a message payload passed in as a Parcelable extra: a
 * recent-room list, contact, group, tag and new-chat selectors, search, multi-select and, when
 * configured, an external share. Picking a room, or getting a result back from a selector, sets
 * the payload's room, rooms or contacts and shows ForwardConfirmFragment. Other choices start
 * child screens for a result, and onActivityResult routes each request code to its handler.
 * Callers must go through start so the payload extra and the static callback are set. That
 * callback fires from onDestroy.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity
import com.syvonix.finochat.finocontacts.adapter.ConversationListener
import com.syvonix.finochat.finocontacts.adapter.RecentConversationAdapter
import com.syvonix.finochat.finocontactsapi.ForwardCallback
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.select.chatselector.ChatSelector
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.google.gson.JsonObject
import com.jakewharton.rxbinding2.view.clicks
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.finocontacts_activity_forward.*

import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.util.JsonUtils

@Route(path = "/finocontacts/forwardActivity")
@SuppressLint("CheckResult")
class ForwardActivity : BaseActivity() {
    companion object {
        /**
         * Static so it survives the Intent hop. Each start overwrites it, even with null, and
         * onDestroy invokes and clears whatever is held at that moment.
         */
        private var sCallback : ForwardCallback? = null   //转发的回调

        private const val KEY_BASE_MODEL = "FORWARD_KEY_BASE_MODEL"

        /**
         * Does nothing when context is null. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK
         * because it has no task to start the activity into.
         */
        fun start(context: Context?, payload: BaseForwardModel, callback: ForwardCallback? = null) {
            context?.also {
                sCallback = callback
                val intent = Intent(it, ForwardActivity::class.java)
                    .putExtra(KEY_BASE_MODEL, payload)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                it.startActivity(intent)
            }
        }

    }

    /**
     * Shows the external-share button and subscribes to its clicks. invoke delegates to bind, so
     * an instance can also be passed where a () -> Unit is expected.
     */
    private class ExternalButtonBinder(private val activity: ForwardActivity, private val model: BaseForwardModel) : () -> Unit {

        override fun invoke() {
            bind()
        }

        fun bind() {
            activity.sendToExternal.visibility = View.VISIBLE
            // throttleFirst lets the first click through and drops further clicks for one second,
            // so a double tap starts only one external screen.
            activity.sendToExternal.clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(ExternalClickAction(this))
        }

        private class ExternalClickAction(private val binder: ForwardActivity.ExternalButtonBinder) : Consumer<Unit> {
            override fun accept(v: Unit?) {
                // Request code 1536 is one of the codes whose RESULT_OK makes onActivityResult
                // finish this activity.
                ForwardToExternalActivity.start(binder.activity, binder.model, 1536)
            }

        }

    }

    // Requires an active session; the store is only read, not kept
    init {
        ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store
    }

    /**
     * Passed to the selectors as the default selection, and used as the fallback list when a
     * result Intent lacks EXTRA_RESULT_LIST.
     */
    private val selectedItems = arrayListOf<String>()
    private lateinit var mRecentAdapter: RecentConversationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the synthetic view properties used by the following setup
        // calls are touched.
        setContentView(R.layout.finocontacts_activity_forward)
        initToolBar(toolbar)
        bindClickListeners()
        setupRoomList()
        setupSearcher()
    }

    private fun setupSearcher() {
        searcher.setOnClickListener {
            // Search result code 1024 is handled by the finishing branch of onActivityResult.
            ForwardSearcherActivity.start(this, 1024, intent.getParcelableExtra(KEY_BASE_MODEL))
        }
    }

    private fun setupRoomList() {
        mRecentAdapter = RecentConversationAdapter(this, object: ConversationListener {
            override fun onConversationClick(roomSummary: RoomSummary) {
                // A tapped room becomes the payload's target room. The confirm fragment is shown
                // with 0 as its first argument, where the selector handlers pass 1.
                intent.getParcelableExtra<BaseForwardModel>(KEY_BASE_MODEL)
                    .apply {
                        room = roomSummary.roomId
                        ForwardConfirmFragment
                            .show(0, supportFragmentManager,
                                this, null)
                    }
            }
        })
        roomList.layoutManager = LinearLayoutManager(this)
        roomList.adapter = mRecentAdapter
        roomList.isNestedScrollingEnabled = false

        // Loads summaries on the io scheduler and fills the list in two steps: for example, 40
        // rooms show the first 10 at once, then all 40 replace them 500 ms later. On error the
        // list stays empty.
        Observable.fromCallable(RoomSummaryLoader)
            .bindToLifecycle(this@ForwardActivity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                Log.d("ttt", "success")
                mRecentAdapter.apply {
                    addMembers(it.take(10))
                }
                roomList.postDelayed({
                    mRecentAdapter.apply {
                        replaceRooms(it)
                    }
                }, 500)
            }, ErrorLogger)
    }

    private object RoomSummaryLoader : Callable<List<RoomSummary>> {
        override fun call(): List<RoomSummary> {
            // If there is no current session, the !! throws inside fromCallable, and the error
            // reaches ErrorLogger through onError instead of crashing.
            val session = ServiceFactory.getInstance().sessionManager.currentSession!!
            return RoomSummaryUtils.loadRoomSummaries(session)
                .favouriteAndCommonSummariesNoneArchived
        }
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Only prints the stack trace. Nothing is shown to the user.
            t.printStackTrace()
        }
    }

    /**
     * Each target uses its own request code, which onActivityResult maps back: 259 new chat, 256
     * contacts, 257 group chats, 258 tags.
     */
    private fun bindClickListeners() {
        sendToNew.setOnClickListener {
            ARouter.getInstance().navigation(SelectorService::class.java)
                .selectForResult(this, selectedItems, selectedItems, 259, true, false)
        }

        sendToContacts.setOnClickListener {
            ARouter.getInstance().navigation(SelectorService::class.java)
                .selectForResult(this, selectedItems, selectedItems, 256, false)
        }

        sendToGroup.setOnClickListener {
            // Opens the chat selector limited to group chats with search enabled. It reads the
            // current session with !!, so a tap without a session throws.
            ChatSelector.from(this)
                .userId(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                .defaultSelectedChats(selectedItems)
                .allowSearch(true)
                .title("选择群聊")
                .onlyGroupChats(true)
                .build()
                .startForResult(257)
        }

        sendToTag.setOnClickListener {
            TagsTypesActivity.Companion.launch(this, 2, 258, false)
        }

        setupExternalButton()
    }

    @SuppressLint("CheckResult")
    private fun setupExternalButton() {
        // When the app config disables sharing outside, the button is hidden. Otherwise the
        // payload type decides whether it is bound.
        if (!ServiceFactory.getInstance().options.appConfig.share.shareToOutside) {
            sendToExternal.visibility = View.GONE
        } else {
            val model = intent.getParcelableExtra<BaseForwardModel>(KEY_BASE_MODEL)
            val binder = ExternalButtonBinder(
                this,
                model
            )
            val hideExternalButton = {
                sendToExternal.visibility = View.GONE
            }
            when (model) {
                is ForwardContent -> {
                    // A null parse result returns early, leaving the button at its layout
                    // visibility.
                    val originContent =
                        gson.fromJson(model.content, JsonObject::class.java) ?: return
                    // The JSON may wrap the message under "content". For example,
                    // {"content":{"msgtype":"m.image"}} is unwrapped to the inner object, whose
                    // type m.image is in the list below, so the button is bound.
                    val finalContent = if (originContent.has("content"))
                        originContent.getAsJsonObject("content")
                    else originContent
                    val msgType = JsonUtils.getMessageMsgType(finalContent)

                    val supportMsgTypes = arrayOf(
                        "m.text",
                        "m.alert",
                        "m.emote",
                        "m.url",
                        "m.image",
                        "m.video",
                        "m.file"
                    )
                    if (msgType != null && supportMsgTypes.contains(msgType)) {
                        binder.bind()
                    } else {
                        // A missing or unlisted type returns without binding or hiding, so the
                        // button keeps its layout visibility. ForwardText always binds, and any
                        // other model type hides it.
                        return
                    }
                }
                is ForwardText -> {
                    binder.bind()
                }
                else -> {
                    hideExternalButton.invoke()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onSuccess fires on every destruction, including when the user leaves without forwarding.
        // Clearing afterwards stops a later instance from firing it again.
        sCallback?.onSuccess()
        sCallback = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child screens are ignored, leaving this screen open for another
        // choice.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                256 -> {
                    handleContactsResult(data)
                }
                257 -> {
                    handleGroupsResult(data)
                }
                259 -> {
                    handleCreatingResult(data)
                }
                258 -> {
                    handleTagsResult(data)
                }
                768,
                1024,
                1280,
                1536 -> {
                    // A RESULT_OK from multi-select, search, creating or external share closes
                    // this screen as well.
                    finish()
                }
            }

        }
    }

    private fun handleTagsResult(data: Intent?) {
        // A null Intent or a missing extra skips everything silently, with no toast. Tags whose id
        // is null or empty are dropped: for example, [a, null, ""] becomes [a]. An empty list
        // still opens the confirm fragment.
        data?.getParcelableArrayListExtra<TagUser>("EXTRA_TAGS_FOR_RESULT")
            ?.asSequence()
            ?.mapNotNull(TagUser::getToFcid)
            ?.filter { it.isNotEmpty() }
            ?.toMutableList()
            ?.also { tags ->
                intent.getParcelableExtra<BaseForwardModel>(KEY_BASE_MODEL)
                    .apply {
                        contacts = tags as ArrayList<String>
                        ForwardConfirmFragment
                            .show(1,
                                supportFragmentManager, this)
                    }
            }
    }

    private fun handleCreatingResult(data: Intent?) {
            // The !! throws if the payload extra is absent. A null result Intent passes a null
            // list. Result code 1280 later finishes this screen.
            ForwardCreatingActivity.start(
                this,
                intent?.getParcelableExtra(KEY_BASE_MODEL)!!,
                data?.getStringArrayListExtra("EXTRA_RESULT_LIST"), 1280
            )
    }

    private fun handleGroupsResult(data: Intent?) {
        // Unlike the tag handler, a missing result Intent is reported with a toast instead of
        // being skipped silently.
        if (data == null) {
            Toast.makeText(this, "没有已选择群聊，发送失败", Toast.LENGTH_SHORT).show()
            return
        }

        // Falls back to selectedItems when the selector returned no list.
        val groups = data.getStringArrayListExtra("EXTRA_RESULT_LIST") ?: selectedItems

        intent.getParcelableExtra<BaseForwardModel>(KEY_BASE_MODEL)
            .apply {
                rooms = groups
                ForwardConfirmFragment
                    .show(1, supportFragmentManager, this, null)
            }
    }

    private fun handleContactsResult(data: Intent?) {
        if (data == null) {
            Toast.makeText(this, "没有已选择联系人，发送失败", Toast.LENGTH_SHORT).show()
            return
        }

        // Same fallback as the group handler, applied to contacts instead of rooms.
        val members = data.getStringArrayListExtra("EXTRA_RESULT_LIST") ?: selectedItems

        intent.getParcelableExtra<BaseForwardModel>(KEY_BASE_MODEL)
            .apply {
                contacts = members
                ForwardConfirmFragment.show(1, supportFragmentManager, this, null)
            }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs each time the menu is prepared. It inflates the complete menu and retitles its item
        // to the multi-select string.
        menuInflater.inflate(R.menu.menu_complete, menu)
        menu.findItem(R.id.complete).title = getString(R.string.multi_select)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.complete -> {
                // Forces onPrepareOptionsMenu to run again before the multi-select screen opens
                // with request code 768.
                invalidateOptionsMenu()
                intent.getParcelableExtra<BaseForwardModel>(KEY_BASE_MODEL)
                    .apply {
                        ForwardMultipleActivity.start(this@ForwardActivity, this, 768)
                    }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
