/*
 * When the product poster upload completes, builds an applet message and sends it to the room
 * named by the consumer's roomId. The productId becomes both the body and the description,
 * appletParams supplies the title, id and avatar, and the uploaded content URI becomes the
 * thumbnail. The "weixin" entry carries a page path from webViewParams and a query built from the
 * consumer's query map. A failed upload shows a toast instead of sending anything.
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

class ShareImageUploadListener(private val callback: ShareImageCallBack) : MXMediaUploadListener() {

    override fun onUploadComplete(uploadId: String?, contentUri: String?) {
        val msg = AppletMessage().also {
            it.body = callback.productId
        }
        val info = AppletInfo().also {
            // Each of these three fields is left null when appletParams is null; the message is
            // still built and sent.
            it.appTitle = callback.consumer.appletParams?.name
            it.appDescription = callback.productId
            it.appId = callback.consumer.appletParams?.miniProgramId
            it.appAvatar = callback.consumer.appletParams?.logo
            it.appThumbnail = contentUri
        }
        val fxAppInfo = JsonObject()
        val weixinInfo = JsonObject()
        // The path gains a leading slash, so a webViewParams.path of "pages/detail" yields
        // "/pages/detail".
        weixinInfo.addProperty("path", "/${callback.consumer.webViewParams.path}")
        val weixinInfoQuery = JsonObject()
        weixinInfoQuery.addProperty("type", "VIEW_SHARE_WEBVIEW")
        // The query map is serialized to JSON, then URL-encoded, so the whole object travels as
        // one string; for example {"id":"7"} becomes %7B%22id%22%3A%227%22%7D.
        weixinInfoQuery.addProperty("value", URLEncoder.encode(callback.consumer.query.toJson()))
        weixinInfo.add("query", weixinInfoQuery)
        fxAppInfo.add("weixin", weixinInfo)
        info.appInfo = fxAppInfo
        msg.info = info
        msg.extra = mapOf("enable" to "RETAIL")
        // Each !! throws if there is no current session at this point.
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val room = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(callback.consumer.roomId)
        MessageSendService(
            session,
            room,
            ShareImageSendingListener()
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
