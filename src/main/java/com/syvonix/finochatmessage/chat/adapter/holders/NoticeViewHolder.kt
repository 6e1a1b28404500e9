/*
 * Renders a notice-style chat event into one TextView. It first tries several clickable link
 * layouts, then falls back to plain display text. onBind parses the event content once and tests
 * each special kind in a fixed order: four licence-gated kinds, a red packet, a local service
 * prompt, and finally redactions. Each special branch asks NoticeHelper for a span. Only a
 * non-null span is shown, with LinkMovementMethod so its click action can fire, and the method
 * then returns. A null span lets control fall through to the next check.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.text.SpannableContext
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.message.ReEditMsgCache
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.capture.NoticeHelper
import com.syvonix.finochatmessage.chat.listener.PlaceholderOption
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finowalletapi.WalletService

import io.reactivex.functions.Action

import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.EventDisplay
import org.gallarel.androidsdk.util.JsonUtils

class NoticeViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {
    private val noticeView = itemView.findViewById<TextView>(R.id.msg_notice)
    override fun onBind(row: MessageRow) {
        super.onBind(row)
        val msg = JsonUtils.toMessage(row.event.content)
        // The first four kinds are checked only when the licence feature reports isSwan; otherwise
        // binding goes straight to the red packet check.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isSwan()) {
            if (NoticeHelper.isCompliance(msg)) {
                // The Action runs when the link is clicked, not during binding; here it only posts
                // a PlaceholderOption on RxBus.
                val string = NoticeHelper.buildLinkSpan(msg, Action {
                    RxBus.post(PlaceholderOption())
                })
                // A null span leaves this branch without returning, so binding continues with the
                // red packet and later checks.
                string?.let {
                    noticeView.text = it
                    noticeView.movementMethod = LinkMovementMethod.getInstance()
                    return
                }
            } else if (NoticeHelper.isRoomLink(msg)) {
                val string = NoticeHelper.buildLinkSpan(msg, Action {
                    // Navigation happens only when the message extras carry a roomId, which is
                    // cast to String.
                    val roomId = msg.extra?.get("roomId")
                    if (roomId != null) {
                        RoomActivity.start2(itemView.context, roomId as String)
                    }
                })
                string?.let {
                    noticeView.text = it
                    noticeView.movementMethod = LinkMovementMethod.getInstance()
                    return
                }
            } else if (NoticeHelper.isAccountLogin(msg)) {
                val string = NoticeHelper.buildLinkSpan(msg, Action {
                    RxBus.post(
                        PlaceholderOption()
                    )
                })
                string?.let {
                    noticeView.text = it
                    noticeView.movementMethod = LinkMovementMethod.getInstance()
                    return
                }
            } else if (NoticeHelper.isOpenAccount(msg)) {
                val string = NoticeHelper.buildLinkSpan(msg, Action {
                    RxBus.post(PlaceholderOption())
                })
                string?.let {
                    noticeView.text = it
                    noticeView.movementMethod = LinkMovementMethod.getInstance()
                    return
                }
            }
        }
        if (NoticeHelper.isOpenRedPacket(msg)) {
            // Missing extras fall back to empty ids, an amount of "0.00" and the symbol "FT";
            // congratulation may stay null.
            val string = NoticeHelper.buildRedPacketSpan(itemView.context, row.event.roomId, msg, Action {
                //打开红包
                ARouter.getInstance().navigation(WalletService::class.java)?.viewRedPacket(
                    itemView.context,
                    row.event.roomId,
                    msg.extra["senderId"] as String? ?: "",
                    msg.extra["redPacketId"] as String? ?: "",
                    msg.extra["amount"] as String? ?: "0.00",
                    msg.extra["symbol"] as String? ?: "FT",
                    msg.extra["congratulation"] as String?,
                    true
                )
            })
            string?.let {
                noticeView.text = it
                noticeView.movementMethod = LinkMovementMethod.getInstance()
                return
            }
        }

        if (NoticeHelper.isSwanLocal(msg)) {
            val string = NoticeHelper.buildLinkSpan(msg, Action {
                // The session values are read when the link is clicked, not when the row is bound.
                var from = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("from")
                val dispatchRoomId = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("dispatchRoomId")
                // Only a "customer-bot" origin opens the leave-message screen with the dispatch
                // room and the user's own id; any other value, including null, opens the smart
                // service.
                if ("customer-bot" == from) {
                    ARouter.getInstance().build("/finocustomerservice/leaveMessageActivity").apply {
                        withString("roomId", dispatchRoomId)
                        withString("customId", ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                    }.navigation()
                } else {
                    ARouter.getInstance().navigation(ConsultService::class.java).openSmartService(itemView.context, null)
                }

            })
            string?.let {
                noticeView.text = it
                noticeView.movementMethod = LinkMovementMethod.getInstance()
                return
            }
        }


        val body = EventDisplay(itemView.context, row.event, row.roomState).textualDisplay
        if (row.event.type == "m.room.redaction") {
            // The re-edit link is offered only to the sender of the redaction, and only while
            // ReEditMsgCache still holds an entry for the redacted event id.
            if (isSender(row.event) && ReEditMsgCache.get(row.event.redacts) != null) {
                val text = with(SpannableContext()) {
                    +body + " " + click({
                        // The click is forwarded to the item listener with this event; with no
                        // listener set, nothing happens.
                        mMessageItemListener?.onEventAction(mAdapter, row.event)
                    }, false, text = ReEditLabel)
                }
                noticeView.text = text
                noticeView.movementMethod = LinkMovementMethod.getInstance()
                return
            }
        }
        noticeView.text = body
    }
}
