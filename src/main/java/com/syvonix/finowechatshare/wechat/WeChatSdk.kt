/*
 * Builds and sends WeChat share requests for webpages, text, images, music, video, locations and
 * mini programs through one SDK handle held by this object. Each share method first checks that
 * WeChat is installed. If it is not, the method shows a toast and returns. Otherwise it wraps a
 * media object in a WXMediaMessage, usually with a scaled thumbnail, and sends a
 * SendMessageToWX.Req whose transaction is a type prefix followed by the current milliseconds. The
 * url, text, image, music and video shares store their callback under that transaction before
 * sending. onResp later matches a response's transaction against those stored ids, calls the
 * callback and drops the entry.
 */
package com.syvonix.finowechatshare.wechat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import com.syvonix.finochat.components.graphics.toByteArray
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finowechatshare.R
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXLocationObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.URLEncoder

object WeChatSdk {
    /**
     * Created once, when the object is first used, so ServiceFactory must already hold a session
     * and options by then. If shareParams or its wechatAppId is null, a fixed literal id is used
     * instead.
     */
    private val api =
            WXAPIFactory.createWXAPI(ServiceFactory.getInstance().sessionManager.applicationContext, ServiceFactory.getInstance().options.shareParams?.wechatAppId ?: "WECHAT_APP_ID_PLACEHOLDER")


    /**
     * Maps a request transaction to the caller's callback; the value is null when the caller
     * passed none. Entries are removed only in onResp, so a share that never gets a response keeps
     * its entry.
     */
    private val shareApiCallbackMap: MutableMap<String, WechatShareApi.ShareApiCallback<BaseResp>?> = mutableMapOf()

    /**
     * Routes a WeChat response to the callback registered when the matching request was sent.
     */
    fun onResp(resp: BaseResp?) {

        if (resp == null) {
            return
        }

        // 根据关联ID找到关联的回调
        val transaction = resp.transaction
        // Responses without a transaction cannot be matched. Location and mini program shares
        // never register here, so their responses also find no callback.
        if (transaction.isNullOrEmpty()) {
            return
        }

        val callback = shareApiCallbackMap[transaction]
        // onSuccess is called for any matched response, whatever its error code; the callback has
        // to inspect resp itself.
        callback?.onSuccess(resp)

        // Removed after the call, whether or not a callback was stored, so a repeated response
        // with the same transaction is ignored.
        shareApiCallbackMap.remove(transaction)
    }

    /**
     * 分享网页
     */
    fun shareUrl(context: Context, url: String, title: String, description: String, bitmap: Bitmap?, scene: Int, callback: WechatShareApi.ShareApiCallback<BaseResp>? = null) {
        // Returns Unit here, so callers of shareUrl cannot tell that nothing was sent.
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, R.string.fino_share_wechat_not_installed, Toast.LENGTH_SHORT).show()
            return
        }

        // initialize a WXWebpageObject for its url
        val webPage = WXWebpageObject(url)
        // initialize a WXMediaMessage with WXWebpageObject
        val msg = WXMediaMessage(webPage).apply {
            this.title = title
            this.description = description
            // The thumbnail is optional here and forced to 150x150, so a non-square bitmap is
            // stretched.
            bitmap?.let {
                val thumbBmp = Bitmap.createScaledBitmap(it, 150, 150, true);
                thumbData = thumbBmp.toByteArray()
            }
        }
        // initialize a SendMessageToWX.Req
        val req = SendMessageToWX.Req().apply {
            // For example, "url" followed by the millisecond clock; the prefix only has to make
            // the key distinct from the other share types.
            this.transaction = "url${System.currentTimeMillis()}"
            this.message = msg
            this.scene = scene
        }

        // Registered before sendReq so that a response arriving right away already finds its
        // callback.
        shareApiCallbackMap[req.transaction] = callback

        // invoke wx api to share
        api.sendReq(req)
    }

    /**
     * 分享文本
     */
    fun shareText(context: Context, text: String, scene: Int, callback: WechatShareApi.ShareApiCallback<BaseResp>? = null): Boolean {
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, R.string.fino_share_wechat_not_installed, Toast.LENGTH_SHORT).show()
            return false
        }

        // initialize a WXTextObject
        val textObject = WXTextObject().apply {
            this.text = text
        }
        // initialize a WXMediaMessage with WXTextObject
        val msg = WXMediaMessage().apply {
            this.mediaObject = textObject
            // The same text doubles as the description, since a text object carries no title.
            this.description = text;
        }
        // initialize a SendMessageToWX.Req
        val req = SendMessageToWX.Req().apply {
            this.transaction = "text${System.currentTimeMillis()}"
            this.message = msg
            this.scene = scene
        }

        // Registered before sending, as in shareUrl; the Boolean result of sendReq is passed back
        // to the caller.
        shareApiCallbackMap[req.transaction] = callback

        // invoke wx api to share
        return api.sendReq(req)
    }

    /**
     * 分享图片
     */
    fun shareImage(context: Context, bmp: Bitmap, scene: Int, callback: WechatShareApi.ShareApiCallback<BaseResp>? = null): Boolean {
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, R.string.fino_share_wechat_not_installed, Toast.LENGTH_SHORT).show()
            return false
        }

        // initialize a WXImageObject
        val imageObject = WXImageObject(bmp)
        // initialize a WXMediaMessage with WXImageObject
        val msg = WXMediaMessage().apply {
            this.mediaObject = imageObject;
            // The thumbnail is one tenth of each side: 1200x800 becomes 120x80. A side under 10
            // pixels scales to 0, which createScaledBitmap rejects with an exception.
            val thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.width / 10, bmp.height / 10, true);
            this.thumbData = thumbBmp.toByteArray();
        }
        // initialize a SendMessageToWX.Req
        val req = SendMessageToWX.Req().apply {
            this.transaction = "img${System.currentTimeMillis()}"
            this.message = msg
            this.scene = scene
        }

        // Same registration step as the other callback-based shares.
        shareApiCallbackMap[req.transaction] = callback

        // invoke wx api to share
        return api.sendReq(req)
    }

    /**
     * 分享音乐
     */
    fun shareMusic(context: Context, musicUrl: String, musicLowBandUrl: String?, musicDataUrl: String?, musicLowBandDataUrl: String?,
                   title: String, description: String, bmp: Bitmap, scene: Int, callback: WechatShareApi.ShareApiCallback<BaseResp>? = null) {
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, R.string.fino_share_wechat_not_installed, Toast.LENGTH_SHORT).show()
            return
        }

        // initialize a WXMusicObject
        val musicObject = WXMusicObject().apply {
            this.musicUrl = musicUrl
            this.musicLowBandUrl = musicLowBandUrl
            this.musicDataUrl = musicDataUrl
            this.musicLowBandDataUrl = musicLowBandDataUrl
        }
        // initialize a WXMediaMessage with WXMusicObject
        val msg = WXMediaMessage(musicObject).apply {
            this.title = title
            this.description = description
            // Unlike shareUrl, a thumbnail is required here and is forced to 150x150.
            val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            this.thumbData = thumbBmp.toByteArray();
        }
        // initialize a SendMessageToWX.Req
        val req = SendMessageToWX.Req().apply {
            this.transaction = "music${System.currentTimeMillis()}"
            this.message = msg
            this.scene = scene
        }

        shareApiCallbackMap[req.transaction] = callback

        // invoke wx api to share
        api.sendReq(req)
    }

    /**
     * 分享视频
     */
    fun shareVideo(context: Context, videoUrl: String, videoLowBandUrl: String?, title: String, description: String, bmp: Bitmap, scene: Int, callback: WechatShareApi.ShareApiCallback<BaseResp>? = null) {
        // Same install check and Unit return as shareUrl.
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, R.string.fino_share_wechat_not_installed, Toast.LENGTH_SHORT).show()
            return
        }

        // initialize a WXVideoObject
        val videoObject = WXVideoObject().apply {
            this.videoUrl = videoUrl
            this.videoLowBandUrl = videoLowBandUrl
        }
        // initialize a WXMediaMessage with WXVideoObject
        val msg = WXMediaMessage(videoObject).apply {
            this.title = title
            this.description = description
            // Fixed 150x150 thumbnail, as in shareMusic.
            val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            this.thumbData = thumbBmp.toByteArray();
        }
        // initialize a SendMessageToWX.Req
        val req = SendMessageToWX.Req().apply {
            this.transaction = "video${System.currentTimeMillis()}"
            this.message = msg
            this.scene = scene
        }

        shareApiCallbackMap[req.transaction] = callback

        // invoke wx api to share
        api.sendReq(req)
    }

    /**
     * 分享位置
     */
    fun shareLocation(context: Context, lng: Double, lat: Double, scene: Int): Boolean {
        // Takes no callback, so no entry is stored and onResp ignores the reply.
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, R.string.fino_share_wechat_not_installed, Toast.LENGTH_SHORT).show()
            return false
        }

        // initialize a WXLocationObject
        val locationObject = WXLocationObject().apply {
            this.lat = lat
            this.lng = lng
        }
        // initialize a WXMediaMessage with WXLocationObject
        val msg = WXMediaMessage().apply {
            this.mediaObject = locationObject
        }
        // initialize a SendMessageToWX.Req
        val req = SendMessageToWX.Req().apply {
            this.transaction = "location${System.currentTimeMillis()}"
            this.message = msg
            this.scene = scene
        }

        // invoke wx api to share
        return api.sendReq(req)
    }


    /**
     * 分享小程序
     */
    fun shareMiniProgram(context: Context, roomId: String, name: String, fcid: String, displayname: String, token: String, jwt: String, envVersion: String = "trial") {
        // Shares a room entry mini program to a chat. The mini program id and thumbnail come from
        // the configured shareParams, not from the arguments.
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, R.string.fino_share_wechat_not_installed, Toast.LENGTH_SHORT).show()
            return
        }


        // Each value is URL-encoded before it goes into the path query string and shadows its
        // parameter; roomId and name are used unencoded.
        val fcid = URLEncoder.encode(fcid, "utf-8")
        val displayname = URLEncoder.encode(displayname, "utf-8")
        val token = URLEncoder.encode(token, "utf-8")
        val jwt = URLEncoder.encode(jwt, "utf-8")
        // The server address from options is embedded in the query so the mini program knows which
        // API to call.
        val server = URLEncoder.encode(ServiceFactory.getInstance().options.apiURL, "utf-8")
        val type = URLEncoder.encode("ENTER_ROOM", "utf-8")

        val miniProgramObj = WXMiniProgramObject().apply {
            // 兼容低版本的网页链接
            webpageUrl = "https://www.webpage-fallback.example/#/"
            // 正式版:0，测试版:1，体验版:2
            userName = ServiceFactory.getInstance().options.shareParams?.miniProgramId

            // With the default "trial", type returns 2.
            miniprogramType = type(envVersion)
            path =
                    "/pages/login/index?roomId=${roomId}&fcid=$fcid&displayname=$displayname&token=$token&jwt=$jwt&server=$server&type=$type"  //拉起的小程序的路径
        }

// 小程序消息
        val msg = WXMediaMessage(miniProgramObj).apply {
            title = name
            description = name
            // Uses the configured applet avatar resource if it is a positive id, otherwise the
            // built-in preview drawable.
            val bitmap = BitmapFactory.decodeResource(context.resources,
                    ServiceFactory.getInstance().options.shareParams?.appletAvatar?.takeIf { it > 0 } ?: R.drawable.cs_ic_applets_preview)       //小程序的预览图
            val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            // createScaledBitmap can return the same instance when the size is unchanged, so the
            // decoded bitmap is recycled only if a new one was made.
            if (thumbBmp !== bitmap) bitmap.recycle();
            thumbData = thumbBmp.toByteArray()
        }

        val req = SendMessageToWX.Req().apply {
            transaction = "webpage${System.currentTimeMillis()}"
            message = msg
            // Always sent to a single chat, with no callback registered.
            scene = SendMessageToWX.Req.WXSceneSession
        }

        api.sendReq(req)
    }

    /**
     * 分享小程序
     */
    fun shareMiniProgram(context: Context, scene: String, title: String, description: String, bitmap: Bitmap, userName: String, miniProgramType: String, path: String, webPageUrl: String, withShareTicket: Boolean): Boolean {
        // General mini program share in which the caller supplies every field. The scene comes as
        // a string: "SESSION" selects a chat, and any other value, including lowercase "session",
        // selects the timeline.
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, R.string.fino_share_wechat_not_installed, Toast.LENGTH_SHORT).show()
            return false
        }

        val miniProgramObj = WXMiniProgramObject().apply {
            // 兼容低版本的网页链接
            this.webpageUrl = if (webPageUrl.isNullOrBlank()) "https://www.webpage-fallback.example/#/" else webPageUrl
            this.userName = userName
            // Lowercased first, so "RELEASE" maps the same as "release".
            this.miniprogramType = type(miniProgramType.toLowerCase())
            this.path = path  //拉起的小程序的路径
            this.withShareTicket = withShareTicket
        }

// 小程序消息
        val msg = WXMediaMessage(miniProgramObj).apply {
            this.title = title
            this.description = description

            var finalBmp: Bitmap = bitmap
            // img is the bitmap area divided by 1,024,000 pixels. For 2000x1024, img is 2.0 and
            // the thumbnail becomes 1000x512. Because each side is divided by the whole ratio, the
            // area drops to a quarter. Areas between 0 and 1 are kept as they are.
            val img = (bitmap.width * bitmap.height).toDouble() / 1024000
            // A zero-area bitmap gives img 0 and falls back to a fixed 150x150 size.
            if (img <= 0) {
                finalBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            } else if (img > 1) {
                finalBmp = Bitmap.createScaledBitmap(bitmap, (bitmap.width / img).toInt(), (bitmap.height / img).toInt(), true);
            }
            thumbData = finalBmp.toByteArray()
        }

        val req = SendMessageToWX.Req().apply {
            this.transaction = "webpage${System.currentTimeMillis()}"
            this.message = msg
            this.scene = when (scene){
                "SESSION" -> SendMessageToWX.Req.WXSceneSession
                else -> SendMessageToWX.Req.WXSceneTimeline
            }
        }

        return api.sendReq(req)
    }

    /**
     * 分享小程序
     */
    fun shareMiniProgram(context: Context, miniProgramId: String, path: String, title: String, description: String, icon: Bitmap, envVersion: String = "trial"): Boolean {
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, R.string.fino_share_wechat_not_installed, Toast.LENGTH_SHORT).show()
            return false
        }

        val miniProgramObj = WXMiniProgramObject().apply {
            // 兼容低版本的网页链接
            webpageUrl = "https://www.webpage-fallback.example/#/"
            // 正式版:0，测试版:1，体验版:2
            userName = miniProgramId

            miniprogramType = type(envVersion)
            this.path = path  //拉起的小程序的路径
        }

// 小程序消息
        val msg = WXMediaMessage(miniProgramObj).apply {
            this.title = title
            this.description = description
            var finalBmp: Bitmap = icon
            // Same area-ratio scaling as the overload above: an icon of 1,024,000 pixels or fewer
            // is used unchanged.
            val img = (icon.width * icon.height).toDouble() / 1024000
            if (img <= 0) {
                finalBmp = Bitmap.createScaledBitmap(icon, 150, 150, true);
            } else if (img > 1) {
                finalBmp = Bitmap.createScaledBitmap(icon, (icon.width / img).toInt(), (icon.height / img).toInt(), true);
            }
            this.thumbData = finalBmp.toByteArray()
        }

        val req = SendMessageToWX.Req().apply {
            transaction = "webpage${System.currentTimeMillis()}"
            this.message = msg
            this.scene = SendMessageToWX.Req.WXSceneSession
        }

        return api.sendReq(req)
    }


    /**
     * Maps an environment name to the SDK mini program type. The match is case-sensitive, and any
     * unknown name falls back to 0, the same as "release".
     */
    fun type(envVersion: String): Int {
        return when (envVersion) {
            "release" -> 0
            "trial" -> 2
            "develop" -> 1
            else -> 0
        }
    }
}
