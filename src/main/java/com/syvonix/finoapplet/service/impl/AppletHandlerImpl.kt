/*
 * Implements the applet SDK handler around sharing and user identity. shareAppMessage parses the
 * applet's JSON share payload, builds a Gson message of msgtype fc.applet and forwards it through
 * the SelectorService found via ARouter. It reports the outcome on the given callback. When
 * params.imageUrl is a network URL it becomes the thumbnail directly; otherwise the supplied
 * bitmap is uploaded through WechatShareApi first, and the message is built inside the upload
 * callback. getUserInfo reads identity and credential values from the current session, and the
 * more-menu and gray-version hooks supply nothing.
 */
package com.syvonix.finoapplet.service.impl

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.webkit.URLUtil
import com.syvonix.finochat.finocontactsapi.ForwardCallback
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig
import com.syvonix.lib.applet.sdk.api.IAppletHandler
import com.google.gson.Gson
import com.alibaba.android.arouter.launcher.ARouter
import org.json.JSONObject

class AppletHandlerImpl(private val context: Context) : IAppletHandler {

    override fun shareAppMessage(appInfo: String, bitmap: Bitmap?, callback: IAppletHandler.IAppletCallback) {

        // A missing selector service, an empty appInfo string or a missing params object each call
        // onFailure and return before any message is built.
        val selectService = ARouter.getInstance().navigation(SelectorService::class.java)
        if (selectService == null) {
            callback.onFailure()
            return
        }

        if (appInfo.isEmpty()) {
            callback.onFailure()
            return
        }
        val jsonObject = JSONObject(appInfo)
        val paramsJsonObject = jsonObject.optJSONObject("params")
        if (paramsJsonObject == null) {
            callback.onFailure()
            return
        }
        // optString returns an empty string for absent keys, so imageUrl, title and desc are never
        // null.
        val imageUrl = paramsJsonObject.optString("imageUrl")
        var title = paramsJsonObject.optString("title")
        // A params title that is absent or empty falls back to the top-level appTitle.
        if (TextUtils.isEmpty(title)) {
            title = jsonObject.optString("appTitle")
        }
        val desc = paramsJsonObject.optString("desc")
        // The message nests as content, then content holding msgtype and body, then info; info is
        // filled completely before it is attached to msgContent in either branch.
        val content = com.google.gson.JsonObject()
        val msgContent = com.google.gson.JsonObject()
        msgContent.addProperty("msgtype", "fc.applet")
        msgContent.addProperty("body", title)
        val info = com.google.gson.JsonObject()
        info.addProperty("appTitle", title)
        info.addProperty("appAvatar", jsonObject.optString("appAvatar"))
        info.addProperty("appDescription", desc)
        info.addProperty("appId", jsonObject.optString("appId"))
        info.addProperty("userId", jsonObject.optString("userId"))
        val gson = Gson()
        // An http or https URL becomes the thumbnail as is; any other value, including an empty
        // string, takes the bitmap upload path.
        if (URLUtil.isNetworkUrl(imageUrl)) {
            info.addProperty("appThumbnail", imageUrl)
            val appStartParams = com.google.gson.JsonObject()
            val pageUrl = paramsJsonObject.optString("path")
            // The page path is forced to start with a slash: pages/index becomes /pages/index, and
            // an empty path becomes /.
            appStartParams.addProperty("pageURL", if (!pageUrl.startsWith("/")) "/$pageUrl" else pageUrl)
            info.add("appStartParams", appStartParams)
            val appInfoParam = paramsJsonObject.opt("appInfo")
            // params.appInfo is turned back into text and reparsed by Gson into a JsonObject; an
            // absent appInfo yields an empty object.
            info.add("appInfo", if (appInfoParam == null) com.google.gson.JsonObject() else gson.fromJson(appInfoParam.toString(), com.google.gson.JsonObject::class.java))
            msgContent.add("info", info)
            content.add("content", msgContent)
            // ForwardCallbackAdapter maps the forward's success or error onto the applet callback.
            selectService.forwardMessage(context, content.toString(), ForwardCallbackAdapter(callback))
        } else {
            // This branch needs both the share service and a bitmap; if either is missing,
            // onFailure is reported.
            val wechat = ARouter.getInstance().navigation(WechatShareApi::class.java)
            if (wechat == null) {
                callback.onFailure()
                return
            }
            if (bitmap == null) {
                callback.onFailure()
                return
            }
            // Upload the bitmap first and use the returned address as the thumbnail
            wechat.uploadImage(context, bitmap) { mxc ->
                info.addProperty("appThumbnail", mxc)
                // This runs once the upload returns an address, which is stored as appThumbnail;
                // the remaining steps mirror the network-URL branch.
                val appStartParams = com.google.gson.JsonObject()
                val pageUrl = paramsJsonObject.optString("path")
                appStartParams.addProperty("pageURL", if (!pageUrl.startsWith("/")) "/$pageUrl" else pageUrl)
                info.add("appStartParams", appStartParams)
                val appInfoParam = paramsJsonObject.opt("appInfo")
                if (appInfoParam == null) {
                    info.add("appInfo", com.google.gson.JsonObject())
                } else {
                    info.add("appInfo", gson.fromJson(appInfoParam.toString(), com.google.gson.JsonObject::class.java))
                }
                msgContent.add("info", info)
                content.add("content", msgContent)
                // This inline callback maps results the same way as ForwardCallbackAdapter,
                // ignoring the error code and message.
                selectService.forwardMessage(context, content.toString(), object : ForwardCallback {
                    override fun onError(code: Int, msg: String) {
                        callback.onFailure()
                    }

                    override fun onSuccess() {
                        callback.onSuccess()
                    }
                })
            }
        }

    }

    /**
     * No extra more-menu items are registered, so the click handler below has nothing to act on
     * and stays empty.
     */
    override fun getRegisteredMoreMenuItems(appId: String): MutableList<MoreMenuItem>? = null

    override fun onRegisteredMoreMenuItemClicked(appId: String, index: Int) {

    }

    /**
     * Returning null supplies no gray version configuration for any applet.
     */
    override fun getGrayAppletVersionConfigs(appId: String): MutableList<GrayAppletVersionConfig>? = null

    override fun getUserInfo(): MutableMap<String, String> {
        // Both lookups assert a current session with !!, so this must only be called while a
        // session exists.
        val userId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        val credentials = ServiceFactory.getInstance().sessionManager.currentSession!!.credentials
        // A null userId or null credential field becomes an empty string; nickName and avatarUrl
        // are looked up for the same userId.
        return mutableMapOf(
                "userId" to (userId ?: ""),
                "nickName" to RemarkManager.globalDisplayName(userId),
                "avatarUrl" to ImageLoaders.userAvatarLoader().getUrl(userId),
                "jwt" to (credentials.authorization ?: ""),
                "accessToken" to (credentials.accessToken ?: ""),
                "mid" to (credentials.mid ?: "")
        )
    }

}
