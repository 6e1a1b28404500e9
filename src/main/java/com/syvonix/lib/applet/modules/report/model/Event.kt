/*
 * Converts between stored ReportEvent rows and in-memory Event objects. toEvent rebuilds a typed
 * payload from the row's JSON text, chosen by event type, and toReportEvent serializes the payload
 * back to JSON with the same Gson instance, so the two functions form a round trip.
 */
package com.syvonix.lib.applet.modules.report.model

import com.syvonix.lib.applet.display.NumberUtils
import com.syvonix.lib.applet.db.entity.ReportEvent
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.UUID

private const val REPORT_EVENT_TYPE_ACCESS_EXCEPTION = "access_exception"
private const val REPORT_EVENT_TYPE_SANDBOX_CRASH = "sandbox_crash"
private const val REPORT_EVENT_TYPE_APPLET_START = "applet_start"
private const val REPORT_EVENT_TYPE_APPLET_START_FAIL = "start_fail"
private const val REPORT_EVENT_TYPE_PAGE_SHOW = "page_show"
private const val REPORT_EVENT_TYPE_PAGE_HIDE = "page_hide"

private const val REPORT_EVENT_NAME_ACCESS_EXCEPTION = "无法访问业务内容"
private const val REPORT_EVENT_NAME_SANDBOX_CRASH = "安全沙箱崩溃"
private const val REPORT_EVENT_NAME_APPLET_START = "小程序启动"
private const val REPORT_EVENT_NAME_APPLET_START_FAIL = "启动失败"
private const val REPORT_EVENT_NAME_PAGE_SHOW = "页面显示"
private const val REPORT_EVENT_NAME_PAGE_HIDE = "页面关闭"

/**
 * One Gson instance is shared by both conversion directions, so field naming stays the same on
 * read and write.
 */
private val gson = Gson()

/**
 * Null applet id and version become empty strings, so the resulting Event never holds null for
 * them.
 */
fun ReportEvent.toEvent(): Event<Any> = Event(
    eventType,
    eventName,
    timestamp,
    appletId ?: "",
    appletVersion ?: "",
    NumberUtils.orZero(appletSequence).toInt(),
    isGray,
    // The stored JSON payload is parsed into the class matching the event type
    when (eventType) {
        // Only these three types get a typed payload. Any other type, such as sandbox_crash, is
        // parsed into a generic JsonObject that keeps whatever fields were stored.
        REPORT_EVENT_TYPE_APPLET_START -> gson.fromJson(payload, AppletStartEventPayload::class.java)
        REPORT_EVENT_TYPE_PAGE_SHOW -> gson.fromJson(payload, PageShowEventPayload::class.java)
        REPORT_EVENT_TYPE_PAGE_HIDE -> gson.fromJson(payload, PageHideEventPayload::class.java)
        else -> gson.fromJson(payload, JsonObject::class.java)
    }
)

/**
 * Each call makes a new random UUID, so converting the same event twice yields two rows with
 * different ids. A String payload is stored as-is, because passing it through gson.toJson would
 * wrap it in quotes.
 */
fun <Payload> Event<Payload>.toReportEvent() = ReportEvent(
    UUID.randomUUID().toString(),
    event_type,
    event_name,
    timestamp,
    applet_id,
    applet_ver,
    applet_sequence,
    is_gray,
    payload as? String ?: gson.toJson(payload)
)
