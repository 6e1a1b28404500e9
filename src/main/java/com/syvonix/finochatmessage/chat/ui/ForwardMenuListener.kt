/*
 * Handles a choice in the forward bottom sheet by forwarding the messages selected in the room's
 * message list. For both menu ids, it first shows a blocking toast when activity.room is encrypted
 * or is a secret room with forwarding turned off. Id 1 skips audio and combined-forward messages
 * and passes the remaining Event objects to activity.forwardEvents. Id 0 skips only audio messages
 * and sends the remaining raw content strings as a ForwardBatch through the IForwardManager
 * service. In both cases, a notice alert appears when every message was skipped, and a confirm
 * alert appears when only some were.
 */
package com.syvonix.finochatmessage.chat.ui

import android.view.MenuItem
import android.widget.Toast
import com.syvonix.finochat.model.forward.ForwardBatch
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.R
import com.google.gson.JsonParser
import com.kennyc.bottomsheet.BottomSheet
import org.jetbrains.anko.alert
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

internal class ForwardMenuListener(val clickListener: ForwardClickListener) : Function3<BottomSheet, MenuItem, Any?, Unit> {

    override fun invoke(bottomSheet: BottomSheet, item: MenuItem, value: Any?) = onForwardItemSelected(bottomSheet, item, value)

    fun onForwardItemSelected(bottomSheet: BottomSheet, item: MenuItem, value: Any?) {
        val activity = clickListener.activity

        // Any item id other than 0 or 1 does nothing.
        when (item.itemId) {
            1 -> {
                if (activity.room.isEncrypted) {
                    val tst = Toast.makeText(activity, R.string.fc_e2ee_room_forbid_forward, Toast.LENGTH_SHORT)
                    tst.show()
                } else if (activity.room.state.is_secret && !activity.room.state.enable_forward) {
                    val tst = Toast.makeText(activity, SecurityWallReplace.replace("此群是保密群，已设置禁止转发"), Toast.LENGTH_SHORT)
                    tst.show()
                } else {
                    activity.messageListFragment()?.messageAdapter?.pendingRows?.map { it.event }?.let {
                        if (it.isNotEmpty()) {
                            // count tallies the skipped events. For example, 3 selected events
                            // with 1 audio give count 1 and 2 kept events, so the merge confirm
                            // dialog is shown with those 2 events instead of forwarding them
                            // straight away.
                            var count = 0
                            val events = ArrayList<Event>()
                            for (event: Event in it) {
                                val message = JsonUtils.toMessage(event.content)
                                // This branch excludes both audio and combined-forward messages.
                                if (message.msgtype == Message.MSGTYPE_AUDIO ||
                                        message.msgtype == "m.combine_forward") {
                                    count += 1
                                } else {
                                    events.add(event)
                                }
                            }
                            // Every selected event was skipped, so only the notice is shown.
                            if (events.isEmpty()) {
                                activity.alert(RoomActivity.ForwardMenuListener.MergeNoticeBuilder).show()
                            } else {
                                if (count == 0) {
                                    activity.forwardEvents(events)
                                } else {
                                    activity.alert(RoomActivity.ForwardMenuListener.MergeConfirmBuilder(activity, events)).show()
                                }
                            }
                            // Reached after any of the three outcomes, provided the selection was
                            // not empty.
                            activity.messageListFragment()?.messageAdapter?.setLoadingMore(false)
                        }
                    }
                }
            }
            0 -> {
                if (activity.room.isEncrypted) {
                    val tst = Toast.makeText(activity, R.string.fc_e2ee_room_forbid_forward, Toast.LENGTH_SHORT)
                    tst.show()
                } else if (activity.room.state.is_secret && !activity.room.state.enable_forward) {
                    val tst = Toast.makeText(activity, SecurityWallReplace.replace("此群是保密群，已设置禁止转发"), Toast.LENGTH_SHORT)
                    tst.show()
                } else {
                    // This branch works on each event's content converted to a string, because the
                    // ForwardBatch built below takes a list of strings.
                    activity.messageListFragment()?.messageAdapter?.pendingRows?.map { it.event.content.toString() }?.let {
                        if (it.isNotEmpty()) {
                            val messages = ArrayList<Message>()
                            // 当包含语音消息时，提示无法选中
                            val contents = ArrayList<String>()
                            var count = 0
                            for (content: String in it) {
                                // Each string is parsed back into JSON only to read its msgtype;
                                // the original string is what gets forwarded.
                                val message = JsonUtils.toMessage(JsonParser().parse(content))
                                // Unlike id 1, this branch keeps combined-forward messages and
                                // skips only audio.
                                if (message.msgtype == Message.MSGTYPE_AUDIO) {
                                    count += 1
                                } else {
                                    contents.add(content)
                                    messages.add(message)
                                }
                            }
                            if (contents.isEmpty()) {
                                activity.alert(RoomActivity.ForwardMenuListener.ForwardNoticeBuilder).show()
                            } else {
                                if (count == 0) {
                                    // The service is looked up through ARouter; if the lookup
                                    // returns null, the null-safe call sends nothing.
                                    val service =
                                            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IForwardManager::class.java)
                                    service?.sendForward(activity,
                                            ForwardBatch(contents, activity.roomId))
                                } else {
                                    // Some audio messages were skipped, so the confirm builder is
                                    // given only the kept strings.
                                    activity.alert(RoomActivity.ForwardMenuListener.ForwardConfirmBuilder(activity, contents)).show()
                                }
                            }
                            activity.messageListFragment()?.messageAdapter?.setLoadingMore(false)
                        }
                    }
                }
            }
        }
    }
}
