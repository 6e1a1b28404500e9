/*
 * Adds each incoming reply to the quick-reply adapter, then scrolls the recycler view back to
 * position zero, its first row.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finocustomerservice.model.Reply
import io.reactivex.functions.Consumer

/** 添加问答到列表 */
internal class ReplyHandler(
    context: Context,
    private val adapter: QuickReplyAdapter,
    private val recyclerView: RecyclerView
) : Consumer<Reply> {

    override fun accept(reply: Reply) {
        adapter.addReply(reply)
        recyclerView.scrollToPosition(0)
    }

}
