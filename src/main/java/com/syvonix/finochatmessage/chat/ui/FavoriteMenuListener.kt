/*
 * Handles a choice in the favorite bottom sheet by favoriting the messages selected in the room's
 * message list. It finds the room through the current session, and shows a blocking toast when the
 * room is encrypted or is a secret room with favoriting turned off. Otherwise it parses each
 * pending row's event into a Message and skips and counts combined-forward messages. The remaining
 * messages are favorited at once, or after a FavoriteWarningAlert when some were skipped; if none
 * remain, a NotFavoriteAlert is shown. The chosen menu item is never inspected.
 */
package com.syvonix.finochatmessage.chat.ui

import android.view.MenuItem
import android.widget.Toast
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.R
import com.kennyc.bottomsheet.BottomSheet
import org.jetbrains.anko.alert
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

internal class FavoriteMenuListener(val clickListener: FavoriteClickListener) : Function3<BottomSheet, MenuItem, Any?, Unit> {

    override fun invoke(bottomSheet: BottomSheet, item: MenuItem, value: Any?) = onFavoriteItemSelected(bottomSheet, item, value)

    fun onFavoriteItemSelected(bottomSheet: BottomSheet, item: MenuItem, value: Any?) {
        val activity = clickListener.activity
        // The !! throws if there is no current session, so this path requires a logged-in session.
        val currentSession = ServiceFactory.getInstance().sessionManager.currentSession!!
        // If no room matches roomId, nothing is favorited and execution falls through to the
        // dismiss call at the end.
        val room = currentSession.dataHandler.getRoom(activity.roomId)

        if (room != null) {
            if (room.isEncrypted) {
                val tst = Toast.makeText(activity, R.string.fc_e2ee_room_forbid_favorite, Toast.LENGTH_SHORT)
                tst.show()
            } else if (room.state.is_secret && !room.state.enable_favorite) {
                val tst = Toast.makeText(activity, SecurityWallReplace.replace("此群是保密群，已设置禁止收藏"), Toast.LENGTH_SHORT)
                tst.show()
            } else {
                // Nothing happens if the fragment, the adapter or the pending rows are null, or if
                // the selection is empty.
                activity.messageListFragment()?.messageAdapter?.pendingRows?.map { it.event }?.let {

                    if (it.isNotEmpty()) {
                        val senders = ArrayList<String>()
                        val messages = ArrayList<Message>()
                        // count tallies the skipped combined-forward messages. For example, 4
                        // selected messages with 1 combined forward give count 1, with 3 entries
                        // each in messages and senders.
                        var count = 0
                        for (event: Event in it) {
                            val message = JsonUtils.toMessage(event.content)
                            if (message.msgtype == "m.combine_forward") {
                                count += 1
                            } else {
                                // senders are kept by index alongside the parsed messages
                                senders.add(event.sender)
                                messages.add(message)
                            }
                        }
                        // Every selected message was a combined forward, so nothing is left to
                        // favorite.
                        if (messages.isEmpty()) {
                            activity.alert(NotFavoriteAlert).show()
                        } else {
                            // Favorites directly only when nothing was skipped. Otherwise the
                            // warning dialog lets the user cancel or favorite the remaining
                            // messages.
                            if (messages.isEmpty() || count == 0) {
                                for ((index, msg) in messages.withIndex()) {
                                    // Media messages pass their url; every other message type
                                    // passes an empty string.
                                    val url = when (msg) {
                                        is MediaMessage -> {
                                            msg.url
                                        }
                                        else -> {
                                            ""
                                        }
                                    }
                                    activity.favoriteMessage(activity, msg,
                                            url, senders[index], activity.roomId, true)
                                }
                                val tst = Toast.makeText(activity, "已批量收藏", Toast.LENGTH_SHORT)
                                tst.show()
                            } else {
                                activity.alert(FavoriteWarningAlert(this, messages, senders)).show()
                            }
                        }

                        // Runs after whichever branch was taken, including the alert cases, before
                        // the user has answered any dialog.
                        activity.messageListFragment()?.messageAdapter?.setLoadingMore(false)
                    }
                }
                // This path returns without reaching the dismiss call below.
                return
            }
        }
        bottomSheet.dismiss()
    }
}
