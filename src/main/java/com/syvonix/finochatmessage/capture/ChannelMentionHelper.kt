/*
 * Watches the message editor and, when a "#" is typed at the cursor, loads the user's non-archived
 * channels off the calling thread and gives the prompt controller a binder for the channel list.
 * Picking a listed channel inserts its display name after the "#" and records the name with its
 * room id in channelIdByName. Picking the empty first entry opens channel creation instead. That
 * map is then read by findChannelMentions, which turns occurrences of recorded names into "#"
 * Signals, and by onKey, which removes a recorded mention as a whole on backspace and forgets it.
 */
package com.syvonix.finochatmessage.capture

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.capture.MembersListController.PromptType
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.utility.utils.attrColor
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.textChanges

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Callable

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fc_item_channel_name.view.tvName

import org.jetbrains.anko.dip
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.data.store.IMXStore
import org.gallarel.androidsdk.rest.model.message.Signal

/**
 * The Disposables returned by the subscribe calls in this class are not kept, which is what the
 * suppressed lint check reports.
 */
@SuppressLint("CheckResult")
class ChannelMentionHelper(
        private val roomActivity: RoomActivity,
        private val promptManager: MembersListController,
        private val mEditText: EditText
) : View.OnKeyListener {

    /**
     * Keyed by the display name RoomUtils returns for the room, valued by room id; a second insert
     * of the same name overwrites the id, and only names inserted through the list are ever
     * present.
     */
    private val channelIdByName = HashMap<String, String>()

    init {
        // skipInitialValue keeps the current text from being checked on setup, and no change is
        // handled while roomActivity.isHistoryLoaded is true.
        mEditText
                .textChanges()
                .skipInitialValue()
                .filter { !roomActivity.isHistoryLoaded }
                .subscribe {
                    // The cursor position is used rather than the end of the text, so a "#" typed
                    // in the middle of a message also opens the list.
                    val cursorIndex = mEditText.selectionEnd
                    val beforeLastChar =
                            if (cursorIndex > 1) it.subSequence(cursorIndex - 2, cursorIndex - 1).toString() else null
                    // For example, "hi ＃" with the cursor at 4 gives lastChar "＃" and
                    // beforeLastChar " ", which is blank, so channels load. "a＃" gives
                    // beforeLastChar "a", which hides the prompt. "＃" at index 0 gives a null
                    // beforeLastChar, which counts as blank.
                    val lastChar =
                            if (cursorIndex > 0) it.subSequence(cursorIndex - 1, cursorIndex).toString() else null
                    // A typed "#" opens the channel list; a full-width "＃" only at the start or after whitespace
                    if (it.isEmpty() || lastChar != "#" && lastChar != "＃" || lastChar == "＃" && !beforeLastChar.isNullOrBlank()) {
                        promptManager.hideIfShowing(PromptType.CHANNEL)
                    } else {
                        loadChannels()
                    }
                }

    }

    private fun loadChannels() {
        // Any exception in the loader, including a missing session, reaches LoadErrorHandler,
        // which only logs it, so the prompt is left as it was.
        Observable.fromCallable(ChannelLoader)
                .asyncIO()
                .subscribe(::showChannels, LoadErrorHandler)
    }

    private object ChannelLoader : Callable<ArrayList<RoomSummary>> {
        override fun call(): ArrayList<RoomSummary> {
            // The placeholder is added before any filtering, so the returned list always has at
            // least one entry and showChannels takes its show branch for every successful load.
            val result = ArrayList<RoomSummary>()
            val summaries = RoomSummaryUtils.loadRoomSummaries(
                    ServiceFactory.getInstance().sessionManager.currentSession ?: throw NullPointerException())
            val store = (ServiceFactory.getInstance().sessionManager.currentSession
                    ?: throw NullPointerException()).dataHandler?.store
            val filter = ChannelFilter(store)
            // An empty summary stands for the "create new channel" entry
            result.add(RoomSummary())
            // Favourites come first and common rooms after them, each keeping the order
            // RoomSummaryUtils returned and null lists counting as empty.
            result.addAll(summaries.favouriteSummaries?.filter(filter) ?: emptyList())
            result.addAll(summaries.commonSummaries?.filter(filter) ?: emptyList())

            return result
        }
    }

    private object LoadErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Log.e("ChannelHelper", "loadChannels : ${e.localizedMessage}")
        }
    }

    /**
     * A summary is kept only if its room is found in the store, is a channel and is not archived;
     * a null store rejects every summary.
     */
    private class ChannelFilter(private val store: IMXStore?) : Function1<RoomSummary, Boolean> {
        override fun invoke(it: RoomSummary): Boolean {
            val room = store?.getRoom(it.roomId)
            val roomState = room?.state
            return (roomState != null && roomState.isChannel && !roomState.archive)
        }
    }

    private fun showChannels(channels: List<RoomSummary>) {
        if (channels.isEmpty()) {
            promptManager.hideIfShowing(PromptType.CHANNEL)
        } else {
            promptManager.showFor(PromptType.CHANNEL, ChannelListBinder(channels))
        }
    }

    private fun insertChannelMention(summary: RoomSummary) {
        val context = roomActivity
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        val room = (ServiceFactory.getInstance().sessionManager.currentSession
                ?: throw NullPointerException()).dataHandler?.store?.getRoom(summary.roomId)
        val channelName = RoomUtils.getRoomDisplayName(context, session, room)
        // The name is recorded before the text is changed, so the map already holds it when a
        // later send or backspace looks it up.
        channelIdByName[channelName] = summary.roomId

        // Example: the text is "＃" with the cursor at 1 and the channel is named "#dev". The "＃"
        // is replaced by "#", a one-for-one swap that keeps index 1 valid. Inserting "dev " then
        // gives "#dev ".
        val cursorIndex = mEditText.selectionEnd
        if (cursorIndex > 0) {
            val lastChar = mEditText.text[cursorIndex - 1].toString()
            if (lastChar == "＃") {
                mEditText.text.replace(cursorIndex - 1, cursorIndex, "#")
            }

        }
        mEditText.text.insert(cursorIndex, channelName.removePrefix("#") + " ")

    }


    /**
     * Runs each time the prompt is shown and rebuilds the layout manager, decoration and adapter
     * on the given RecyclerView.
     */
    private inner class ChannelListBinder(private val data: List<RoomSummary>) : (RecyclerView) -> Unit {

        override fun invoke(receiver: RecyclerView) {
            receiver.layoutManager = LinearLayoutManager(receiver.context)
            receiver.addItemDecoration(dividerItemDecoration(receiver.context, margin = receiver.context.dip(9)))

            val diffUtil = DiffItemCallback<RoomSummary>()
            val adapter = BaseListAdapter(diffUtil).apply {
                item(R.layout.fc_item_channel_name, ChannelItemRenderer(receiver), onClick = ChannelItemClickHandler())
            }
            adapter.submitList(data)
            receiver.adapter = adapter
        }

        private inner class ChannelItemRenderer(private val receiver: RecyclerView) :
                (RecyclerView.ViewHolder, RoomSummary, Int) -> Unit {

            override fun invoke(holder: RecyclerView.ViewHolder, data: RoomSummary, position: Int) {
                val name = if (data.roomId.isNullOrBlank()) {
                    holder.itemView.tvName.setTextColor(receiver.context.attrColor(R.attr.TP_color_normal))
                    "# 创建新频道"
                } else {
                    holder.itemView.tvName.setTextColor(Color.parseColor("#333333"))


                    "# ${RoomUtils.getRoomDisplayName(roomActivity, ServiceFactory.getInstance().sessionManager.currentSession,
                            (ServiceFactory.getInstance().sessionManager.currentSession ?: throw NullPointerException())
                                    .dataHandler?.store?.getRoom(data.roomId)).removePrefix("#")}"
                }
                holder.itemView.tvName.text = name
            }
        }

        private inner class ChannelItemClickHandler : (RecyclerView.ViewHolder, RoomSummary, Int) -> Unit {

            override fun invoke(holder: RecyclerView.ViewHolder, data: RoomSummary, position: Int) {
                // The prompt is hidden before acting, so both branches leave it closed.
                promptManager.hideIfShowing(PromptType.CHANNEL)
                if (data.roomId.isNullOrBlank()) {
                    // Started for a result with request code 13 and a flag asking the creation
                    // screen to return the new channel id.
                    ARouter.getInstance().build("/finoChatMessage/createChannelActivity")
                            .withBoolean("EXTRA_SET_RESULT_CHANNEL_ID", true)
                            .navigation(roomActivity, 13)
                } else {
                    insertChannelMention(data)
                }
            }
        }

    }

    /**
     * Output is grouped by name in map order, not sorted by position, and every Signal carries the
     * current user as inviter. If any name occurs while there is no session, a
     * NullPointerException is thrown.
     */
    fun findChannelMentions(body: String): List<Signal> {
        val mentions = channelIdByName.flatMap { entry ->
            val name = entry.key
            val channelId = entry.value

            mutableListOf<Signal>().apply {
                var nameIndex = body.indexOf(name)
                while (nameIndex >= 0) {
                    val context = JsonObject()
                    context.addProperty("inviter", (ServiceFactory.getInstance().sessionManager.currentSession
                            ?: throw NullPointerException()).myUserId)
                    context.addProperty("roomId", channelId)

                    add(Signal("#", context, nameIndex, nameIndex + name.length))
                    // Searching again from nameIndex + 1 also finds overlapping matches. For
                    // example, the body "#a #a" with the name "#a" yields the spans 0–2 and 3–5,
                    // with the end index exclusive.
                    nameIndex = body.indexOf(name, nameIndex + 1)
                }
            }
        }
        return mentions
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Backspace right after a known channel mention deletes the whole mention
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {

            val text = mEditText.text.toString()
            val cursorIndex = mEditText.selectionEnd

            // The search goes back from the character before the cursor, so a "#" right at the
            // cursor is not included.
            val start =
                    text.lastIndexOf("#", cursorIndex - 1)


            // With the cursor at 0, lastIndexOf gets -1 and returns -1, so nothing happens. For
            // example, "hi #dev " with the cursor at 8 finds "#" at 3, and "#dev " trims to
            // "#dev". If that name is recorded, indices 3–8 are deleted, including the trailing
            // space.
            if (start >= 0 && cursorIndex > start) {
                val mentionName = text.substring(start, cursorIndex).trim()
                // Returning true consumes the key so the default backspace does not delete one
                // more character; false lets normal deletion proceed.
                return if (channelIdByName.containsKey(mentionName)) {
                    mEditText.text.delete(start, cursorIndex)
                    channelIdByName.remove(mentionName)
                    true
                } else {
                    false
                }
            }
        }
        return false
    }

}
