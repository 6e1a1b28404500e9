/*
 * Serves as an event-send callback: whatever the success flag, it logs the event content as JSON
 * at error level under the RoomActivity tag.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.utils.Log
import org.gallarel.androidsdk.rest.model.Event

internal class EventSentLogger(private val event: Event) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        Log.e("RoomActivity", "add ${event.content.toJson()} ok")
    }

}
