/*
 * Supplies MessageSendService with a listener object, which AppletMessageUploadListener uses when
 * sending the invitation message. Every override calls super, so send results, row updates and
 * thumbnail size limits behave exactly as the interface defaults define.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.repository.message.MessageSendService
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.rest.model.Event

// Relies entirely on the interface's default behaviour.
class DefaultMessageSendingListener : MessageSendService.MessageSendingListener {
    override fun onEventSendSuccess(event: Event) {
        super.onEventSendSuccess(event)
    }

    override fun addMessageRow(messageRow: MessageRow) {
        super.addMessageRow(messageRow)
    }

    override fun removeEventById(eventId: String) {
        super.removeEventById(eventId)
    }

    override fun getMaxThumbnailWidth(): Int {
        return super.getMaxThumbnailWidth()
    }

    override fun getMaxThumbnailHeight(): Int {
        return super.getMaxThumbnailHeight()
    }

    override fun notifyItemChanged(item: MessageRow?) {
        super.notifyItemChanged(item)
    }

    /**
     * A send failure gets no handling here beyond the interface default.
     */
    override fun onEventSendFail(event: Event, code: String, error: String) {
        super.onEventSendFail(event, code, error)
    }
}
