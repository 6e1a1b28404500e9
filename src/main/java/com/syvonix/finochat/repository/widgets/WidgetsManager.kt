package com.syvonix.finochat.repository.widgets

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.Event

/**
 * The rooms' widgets: each is a state event of type WIDGET_EVENT_TYPE keyed by the widget id. A
 * group call is a "jitsi" widget whose data names its owner, the members called and those who
 * joined; an ended one has empty content. Listeners hear of every widget change (onWidgetUpdate).
 */
class WidgetsManager private constructor() {

    fun interface onWidgetUpdateListener {
        fun onWidgetUpdate(widget: Widget?)
    }

    /** The room's widgets with content, newest first. */
    fun getActiveWidgets(room: Room): List<Widget> =
        room.state.getStateEvents(setOf(WIDGET_EVENT_TYPE))
            .filter { it.getContentAsJsonObject()?.size() ?: 0 > 0 }
            .sortedByDescending { it.originServerTs }
            .map { toWidget(room.roomId, it) }

    fun getLatestActiveJitsiWidget(session: MXSession, room: Room): Widget? =
        getActiveWidgets(room).firstOrNull { it.getWidgetContent().type == JITSI }

    /** Writes a new Jitsi widget into the room; the callback gets it once the server took it. */
    fun createJitsiWidget(session: MXSession, room: Room, isVideo: Boolean, fromSystemCall: Boolean, userId: String,
                          userName: String?, members: List<String>?, joinedMembers: List<String>?,
                          callback: ApiCallback<Widget>) {
        val widgetId = "jitsi_${userId}_${System.currentTimeMillis()}"
        val data = mapOf("owner" to userId, "ownerName" to (userName ?: userId), "isVideo" to isVideo,
            "fromSystemCall" to fromSystemCall, "members" to (members ?: emptyList()),
            "joinedMembers" to (joinedMembers ?: emptyList()), "conferenceId" to widgetId)
        val content = JsonObject().apply {
            addProperty("type", JITSI)
            addProperty("url", "jitsi:$widgetId")
            add("data", gson.toJsonTree(data))
        }
        putWidget(session, room.roomId, widgetId, content, object : SimpleApiCallback<Void>(callback) {
            override fun onSuccess(info: Void?) {
                callback.onSuccess(Widget(widgetId, room.roomId, toContent(content)))
            }
        })
    }

    /** Replaces a widget's data (e.g. who joined); content null ends (closes) the widget. */
    fun updateWidget(session: MXSession, widget: Widget, data: Map<String, Any>?, callback: ApiCallback<Void>) {
        val old = widget.getWidgetContent()
        val content = JsonObject()
        if (data != null) {
            content.addProperty("type", old.type)
            content.addProperty("url", old.url)
            content.add("data", gson.toJsonTree(data))
        }
        putWidget(session, widget.roomId, widget.widgetId, content, callback)
    }

    private fun putWidget(session: MXSession, roomId: String, widgetId: String, content: JsonObject, callback: ApiCallback<Void>) {
        session.roomsApiClient.sendStateEvent(roomId, WIDGET_EVENT_TYPE, widgetId, content, callback)
    }

    companion object {
        const val WIDGET_EVENT_TYPE = "im.vector.modular.widgets"
        const val JITSI = "jitsi"

        private val gson = Gson()
        private val sharedInstance = WidgetsManager()
        private val listeners = LinkedHashSet<onWidgetUpdateListener>()

        @JvmStatic
        fun getSharedInstance() = sharedInstance

        @JvmStatic
        fun addListener(listener: onWidgetUpdateListener) {
            synchronized(listeners) { listeners.add(listener) }
        }

        @JvmStatic
        fun removeListener(listener: onWidgetUpdateListener) {
            synchronized(listeners) { listeners.remove(listener) }
        }

        /** A live widget state event of a room: every listener hears of it. */
        @JvmStatic
        fun onWidgetUpdate(event: Event): Widget? {
            if (event.type != WIDGET_EVENT_TYPE || event.stateKey == null) return null
            val widget = toWidget(event.roomId, event)
            synchronized(listeners) { listeners.toList() }.forEach { it.onWidgetUpdate(widget) }
            return widget
        }

        private fun toWidget(roomId: String, event: Event) =
            Widget(event.stateKey, roomId, toContent(event.getContentAsJsonObject() ?: JsonObject()))

        private fun toContent(content: JsonObject): WidgetContent {
            val data = content.getAsJsonObject("data")?.let {
                gson.fromJson<Map<String, Any>>(it, object : TypeToken<HashMap<String, Any>>() {}.type)
            }
            return WidgetContent(content.get("type")?.asString, content.get("url")?.asString, data)
        }
    }
}
