/*
 * Passes WeChat share requests from the app's share API on to WeChatSdk, mostly as direct
 * delegation. Some variants turn WeChatSdk's boolean result into a WeChatShareResult, serialize it
 * with one shared, lazily built Gson and hand the JSON to the caller's onSuccess. One variant
 * shows a bottom sheet where the user picks a chat share (mini program with a cropped cover), a
 * timeline image share, or cancel. uploadImage writes the bitmap to a JPEG in filesDir, uploads it
 * with FileUploader, and reports either a download URL or an empty string.
 */
package com.syvonix.finowechatshare

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.finochat.repository.upload.FileUploadListener
import com.syvonix.finochat.repository.upload.FileUploader
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finowechatshare.wechat.WeChatSdk
import com.syvonix.finowechatshare.wechat.WeChatShareResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.jakewharton.rxbinding2.view.clicks
import org.gallarel.androidsdk.rest.model.Event
import java.io.File

/**
 * ARouter registers this class under the route path, so callers get it by path rather than by
 * constructing it.
 */
@Route(path = RouterMap.WECHAT_SHARE_SERVICE)
class ShareApiImpl : WechatShareApi {
    /**
     * Built on first serialization and then reused by every method that reports JSON results.
     */
    private val gson: Gson by lazy { GsonBuilder().create() }

    /**
     * Empty, so nothing has to run before the share methods are called.
     */
    override fun init(context: Context?) {
    }

    /**
     * WeChat responses have to be passed in here for WeChatSdk to see them.
     */
    override fun onWeChatResp(resp: BaseResp?) {
        WeChatSdk.onResp(resp)
    }

    override fun shareImageToWeChat(
        context: Context,
        bitmap: Bitmap,
        scene: Int,
        callback: WechatShareApi.ShareApiCallback<BaseResp>?
    ) {
        WeChatSdk.shareImage(context, bitmap, scene, callback)
    }

    override fun shareLocationToWeChat(context: Context, x: Double, y: Double, scene: Int) {
        WeChatSdk.shareLocation(context, x, y, scene)
    }

    override fun shareMiniProgramToWeChat(
        context: Context,
        scene: String,
        title: String,
        description: String,
        bitmap: Bitmap,
        userName: String,
        miniProgramType: String,
        path: String,
        webPageUrl: String,
        isWecard: Boolean,
        shareApiCallback: WechatShareApi.ShareApiCallback<Any>
    ) {
        val result = WeChatSdk.shareMiniProgram(
            context,
            scene,
            title,
            description,
            bitmap,
            userName,
            miniProgramType,
            path,
            webPageUrl,
            isWecard
        )
        // Code 0 means WeChatSdk returned true and -1 means false; the scene string is echoed
        // back. onSuccess is called in both cases, so callers must read the code from the JSON.
        val resp = WeChatShareResult(if (result) 0 else -1, scene)
        shareApiCallback.onSuccess(gson.toJson(resp))
    }

    override fun shareMiniProgramToWeChat(
        context: Context,
        miniProgramId: String,
        path: String,
        title: String,
        description: String,
        icon: Bitmap,
        envVersion: String
    ) {
        // This overload has no callback, and the result of WeChatSdk is dropped.
        WeChatSdk.shareMiniProgram(context, miniProgramId, path, title, description, icon, envVersion)
    }

    override fun shareMiniProgramToWeChat(
        context: Context,
        originId: String,
        envVersion: String,
        shareList: MutableList<String>,
        title: String,
        description: String,
        path: String,
        bitmap: Bitmap,
        shareApiCallback: WechatShareApi.ShareApiCallback<Any>
    ) {
        // Each row is made visible only when shareList holds its exact key, such as
        // "shareMiniprogram". Otherwise the row keeps the visibility it has in the layout.
        val view = LayoutInflater.from(context).inflate(R.layout.fino_share_bottom_sheet_share_to_wechat, null)

        if (shareList.contains("shareMiniprogram")) {
            view.findViewById<RelativeLayout>(R.id.rlWeChatSession).visibility = View.VISIBLE
        }

        if (shareList.contains("shareTimeline")) {
            view.findViewById<RelativeLayout>(R.id.rlWeChatTimeline).visibility = View.VISIBLE
        }

        val bottomSheetDialog = BottomSheet.Builder(context)
            .setView(view)
            .setListener(null as BottomSheetListener?)
            .create()
        // Dismissing by cancel does not go through the tvCancel handler, so onCancel is not called
        // that way.
        bottomSheetDialog.setCancelable(true)

        view.findViewById<RelativeLayout>(R.id.rlWeChatSession)
            .clicks()
            .subscribe {
                // The crop keeps the full width and the top part, up to a square: 300x500 becomes
                // 300x300, while 500x300 stays 500x300 because min(500, 300) is 300.
                val newBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.width,
                    Math.min((1.toFloat() * bitmap.width).toInt(), bitmap.height)
                )
                val success = WeChatSdk.shareMiniProgram(context, originId, path, title, description, newBitmap, envVersion)
                val res = WeChatShareResult(if (success) 0 else -1, "shareMiniprogram")
                shareApiCallback.onSuccess(gson.toJson(res))
                // The source bitmap is recycled only on this branch, so the caller must not draw
                // or reuse it after a mini program share.
                bitmap.recycle()
                bottomSheetDialog.dismiss()
            }

        view.findViewById<RelativeLayout>(R.id.rlWeChatTimeline)
            .clicks()
            .subscribe {
                // The uncropped bitmap is shared here and is not recycled.
                val success = WeChatSdk.shareImage(context, bitmap, 1)
                val res = WeChatShareResult(if (success) 0 else -1, "shareTimeline")
                shareApiCallback.onSuccess(gson.toJson(res))
                bottomSheetDialog.dismiss()
            }

        // Dismisses first, then tells the caller the share was cancelled.
        view.findViewById<TextView>(R.id.tvCancel)
            .clicks()
            .subscribe {
                bottomSheetDialog.dismiss()
                shareApiCallback.onCancel()
            }

        // Shown only after all three click subscriptions are in place, so no tap can arrive before
        // its handler exists.
        bottomSheetDialog.show()
    }

    override fun shareMusicToWeChat(
        context: Context,
        musicUrl: String,
        musicDataUrl: String?,
        musicLowBandUrl: String?,
        musicLowBandDataUrl: String?,
        title: String,
        description: String,
        bmp: Bitmap,
        scene: Int,
        callback: WechatShareApi.ShareApiCallback<BaseResp>?
    ) {
        // The nullable low-band and data URLs are passed on unchanged.
        WeChatSdk.shareMusic(
            context,
            musicUrl,
            musicDataUrl,
            musicLowBandUrl,
            musicLowBandDataUrl,
            title,
            description,
            bmp,
            scene,
            callback
        )
    }

    override fun shareRoomToWeChat(
        context: Context,
        roomId: String,
        name: String,
        fcid: String,
        displayname: String,
        token: String,
        jwt: String,
        envVersion: String
    ) {
        // Calls a shareMiniProgram overload that takes only strings and no cover bitmap, and
        // ignores its result.
        WeChatSdk.shareMiniProgram(context, roomId, name, fcid, displayname, token, jwt, envVersion)
    }

    override fun shareTextToWeChat(
        context: Context,
        text: String,
        scene: Int,
        callback: WechatShareApi.ShareApiCallback<BaseResp>?
    ) {
        WeChatSdk.shareText(context, text, scene, callback)
    }

    override fun shareUrlToWeChat(
        context: Context,
        url: String,
        title: String,
        description: String,
        bitmap: Bitmap?,
        scene: Int,
        callback: WechatShareApi.ShareApiCallback<BaseResp>?
    ) {
        // A null bitmap is passed through, and WeChatSdk decides how to handle it.
        WeChatSdk.shareUrl(context, url, title, description, bitmap, scene, callback)
    }

    override fun shareVideoToWeChat(
        context: Context,
        videoUrl: String,
        lowBandVideoUrl: String?,
        title: String,
        description: String,
        bitmap: Bitmap,
        scene: Int,
        callback: WechatShareApi.ShareApiCallback<BaseResp>?
    ) {
        WeChatSdk.shareVideo(context, videoUrl, lowBandVideoUrl, title, description, bitmap, scene, callback)
    }

    /**
     * The callback gets a download URL, or an empty string when there is no session, no content
     * manager, no URL, or status 4.
     */
    override fun uploadImage(context: Context, bitmap: Bitmap, callback: (String?) -> Unit) {
        // The timestamp keeps names apart across calls. The file is deleted once the upload
        // completes or fails.
        val cacheFile = File(
            context.filesDir,
            "view_point_${System.currentTimeMillis()}.jpg"
        )
        val uploader = FileUploader(context)
        // The listener is assigned before startUpload, so no progress or status event can fire
        // without it.
        uploader.listener = object : FileUploadListener {
            override fun onProgressChanged(fileId: String, percentageProgress: Int) {
                // Reaching 100 percent counts as done. The netdiskID of the tracked upload is
                // turned into a URL, and a missing upload falls back to an empty ID.
                if (percentageProgress == 100) {
                    val uploadFile = uploader.uploadFiles[fileId]

                    val matrixSession =
                        ServiceFactory.getInstance().sessionManager.currentSession
                    val contentManager = matrixSession?.contentManager
                    val url = if (matrixSession != null && contentManager != null) {
                        // A null URL from getDownloadableUrl becomes an empty string, so the
                        // callback never receives null from this path.
                        contentManager.getDownloadableUrl(uploadFile?.netdiskID ?: "", false) ?: ""
                    } else ""

                    callback.invoke(url)
                    cacheFile.delete()
                }
            }

            override fun onStatusChanged(fileId: String, status: Int) {
                // Only status 4 ends the upload here; every other status is ignored and waits for
                // progress to reach 100.
                if (status == 4) {
                    callback.invoke("")
                    cacheFile.delete()
                }
            }

            override fun onEventAvailable(event: Event, roomIds: ArrayList<String>) {
            }
        }

        // The JPEG must be on disk before the file Uri is handed to the uploader.
        FileUtils.saveBitmap(cacheFile, bitmap, Bitmap.CompressFormat.JPEG)
        val cacheFilePath = cacheFile.absolutePath

        val file = SharedDataItem(Uri.parse("file://$cacheFilePath"))
        file.nameSpace = "fan.server"
        val list = ArrayList<SharedDataItem>(1)
        list.add(file)
        uploader.startUpload(list)
    }
}
