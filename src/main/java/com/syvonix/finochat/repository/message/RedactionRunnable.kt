/*
 * Builds a redaction event for the given event, copying its room ID and setting the redacted ID to
 * that event's ID.
 */
package com.syvonix.finochat.repository.message

import org.gallarel.androidsdk.rest.model.Event

class RedactionRunnable(private val redactedEvent: Event) : Runnable {

    override fun run() {
        val redactionEvent = Event()
        redactionEvent.roomId = redactedEvent.roomId
        redactionEvent.redacts = redactedEvent.eventId
        redactionEvent.type = Event.EVENT_TYPE_REDACTION
    }

}
