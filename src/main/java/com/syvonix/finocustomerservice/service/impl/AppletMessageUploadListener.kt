/*
 * Finishes the invitation chain once the image upload returns. On success it builds an
 * AppletMessage whose AppletInfo carries the share params, the uploaded thumbnail and a weixin
 * launch path with an encoded redirect query, then sends it to the consumer's room. On failure it
 * shows a short toast.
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

internal class AppletMessageUploadListener(private val callback: AppletImageUploadCallback) : MXMediaUploadListener() {
    override fun onUploadComplete(uploadId: String?, appThumbnail: String?) {
        val message = AppletMessage()
        message.body = callback.description
        val appletInfo = AppletInfo()
        appletInfo.appTitle = callback.consumer.shareParams?.name
        appletInfo.appDescription = callback.description
        appletInfo.appId = callback.consumer.shareParams?.miniProgramId
        appletInfo.appAvatar = callback.consumer.shareParams?.logo
        appletInfo.appThumbnail = appThumbnail
        val appInfo = JsonObject()
        val weixin = JsonObject()
        // With a null pathParams or path, the template renders "/null".
        weixin.addProperty("path", "/${callback.consumer.pathParams?.path}")
        val query = JsonObject()
        query.addProperty("type", "REDIRECT_TO_PAGE")
        // The route map is serialised to JSON and URL-encoded so it fits in one query value.
        query.addProperty("value", URLEncoder.encode(callback.routeParams.toJson()))
        weixin.add("query", query)
        appInfo.add("weixin", weixin)
        appletInfo.appInfo = appInfo
        val startPath = AppletInfo.AppStartParams()
        // staffId is the current user id; this line and the send below throw if no session is
        // current.
        startPath.pageURL = "/pages/kunlun/addmember/addmember?staffId=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}"
        appletInfo.appStartParams = startPath
        message.info = appletInfo
        // The room is looked up by the consumer's roomId, and DefaultMessageSendingListener
        // receives the send callbacks.
        MessageSendService(ServiceFactory.getInstance().sessionManager.currentSession!!, ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(callback.consumer.roomId), DefaultMessageSendingListener()).send(message)
    }

    override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
        val toast = Toast.makeText(callback.consumer.context, "生成图片失败", Toast.LENGTH_SHORT)
        toast.show()
    }

}
