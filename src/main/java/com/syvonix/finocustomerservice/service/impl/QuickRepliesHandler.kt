/*
 * Hands the replies list from each query result to the quick-reply adapter through setReplies.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.model.Replies
import io.reactivex.functions.Consumer

/** 处理问答 */
internal class QuickRepliesHandler(private val adapter: QuickReplyAdapter) : Consumer<Replies> {

    override fun accept(replies: Replies) {
        adapter.setReplies(replies.replies)
    }
}
