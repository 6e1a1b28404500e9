/*
 * Implements each MessageSendService.MessageSendingListener callback it overrides by calling the
 * interface's own default body, so an instance behaves just as the interface defaults do and adds
 * no logic of its own.
 */
package com.syvonix.finochat.repository.message

import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.rest.model.Event

class DefaultMessageSendingListener : MessageSendService.MessageSendingListener {
    override fun onEventSendSuccess(event: Event) {
        super.onEventSendSuccess(event)
    }

    override fun onEventSendFail(event: Event, code: String, error: String) {
        super.onEventSendFail(event, code, error)
    }

    override fun addMessageRow(messageRow: MessageRow) {
        super.addMessageRow(messageRow)
    }

    override fun notifyItemChanged(row: MessageRow?) {
        super.notifyItemChanged(row)
    }

    override fun removeEventById(eventId: String) {
        super.removeEventById(eventId)
    }

    /**
     * Both thumbnail limits are whatever the interface's default bodies return; this class
     * supplies no size of its own.
     */
    override fun getMaxThumbnailHeight(): Int {
        return super.getMaxThumbnailHeight()
    }

    override fun getMaxThumbnailWidth(): Int {
        return super.getMaxThumbnailWidth()
    }
}
