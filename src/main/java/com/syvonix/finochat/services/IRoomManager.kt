/*
 * Declares an ARouter-provided room service. It builds room intents, converts raw JSON events into
 * Message models, renders event text against a room state, shares files into a room and opens the
 * media viewer.
 */
package com.syvonix.finochat.services

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import com.alibaba.android.arouter.facade.template.IProvider
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.google.gson.JsonObject

import java.util.ArrayList

import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message

interface IRoomManager : IProvider {
    /**
     * eventId defaults to null, so callers can build an intent for a room without naming an event.
     */
    fun getRoomIntent(context: Context, roomId: String, eventId: String? = null): Intent
    /**
     * The result is nullable, so callers must handle events that produce no Message.
     */
    fun toMessage(event: JsonObject): Message?
    fun getTextualDisplay(context: Context, event: Event, roomState: RoomState): CharSequence?
    fun shareFilesToRoom(context: Context, sharedItems: ArrayList<SharedDataItem>)
    /**
     * Only activity, elements, initialRank and sharedView must be given; sharedView may be null,
     * and the last three parameters have defaults.
     */
    fun startImageViewer(
        activity: Activity,
        elements: ArrayList<MediaViewerData>,
        initialRank: Int,
        sharedView: View?,
        eventId: String? = null,
        R18: Boolean = false,
        canEditRoom: Boolean = false,
    )
}
