/*
 * When an image upload completes, builds an applet message and sends it to the room named by the
 * consumer's roomId. The BitmapUploadCallback's description becomes both the body and the
 * description, shareParams supplies the title, id and avatar, and the uploaded content URI becomes
 * the thumbnail. The "weixin" entry carries a path from pathParams and a query built from
 * routeParams. A failed upload shows a toast instead of sending anything.
 */
package com.syvonix.finocustomerservice.service.impl

import android.widget.Toast
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.services.ServiceFactory
import com.google.gson.JsonObject
import java.net.URLEncoder
import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.model.message.AppletInfo
import org.gallarel.androidsdk.rest.model.message.AppletMessage

internal class ShareWebViewUploadListener(private val callback: BitmapUploadCallback) : MXMediaUploadListener() {

    override fun onUploadComplete(uploadId: String?, contentUri: String?) {
        val msg = AppletMessage().also {
            it.body = callback.description
        }

        val info = AppletInfo().also {
            // Each of these three fields is left null when shareParams is null; the message is
            // still built and sent.
            it.appTitle = callback.consumer.shareParams?.name
            it.appDescription = callback.description
            it.appId = callback.consumer.shareParams?.miniProgramId
            it.appAvatar = callback.consumer.shareParams?.logo
            it.appThumbnail = contentUri
        }

        val fxAppInfo = JsonObject()
        val weixinInfo = JsonObject()
        // The path gains a leading slash, so a path of "pages/index" yields "/pages/index".
        weixinInfo.addProperty("path", "/${callback.consumer.pathParams?.path}")
        val weixinInfoQuery = JsonObject()
        weixinInfoQuery.addProperty("type", "VIEW_SHARE_WEBVIEW")
        // routeParams is serialized to JSON, then URL-encoded, so the query value is one opaque
        // string; for example {"a":"b"} becomes %7B%22a%22%3A%22b%22%7D.
        weixinInfoQuery.addProperty("value", URLEncoder.encode(callback.consumer.routeParams.toJson()))
        weixinInfo.add("query", weixinInfoQuery)
        fxAppInfo.add("weixin", weixinInfo)
        info.appInfo = fxAppInfo
        msg.extra = mapOf(
            "enable" to "RETAIL"
        )
        msg.info = info

        // Each !! throws if there is no current session at this point.
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val room =
            ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(callback.consumer.roomId)
        MessageSendService(
            session,
            room,
            ShareWebViewSendingListener()
        ).send(msg)
    }

    /**
     * Shows a fixed message saying image generation failed; the upload id and server error details
     * are not displayed.
     */
    override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
        Toast.makeText(callback.consumer.context, "生成图片失败", Toast.LENGTH_SHORT).show()
    }
}
