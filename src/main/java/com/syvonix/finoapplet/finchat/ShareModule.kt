package com.syvonix.finoapplet.finchat

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.webkit.URLUtil
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.ICallback
import com.tencent.mm.opensdk.modelbase.BaseResp
import io.reactivex.functions.Consumer
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject
import java.io.File
import java.io.IOException

class ShareModule(context: Context) : BaseApi(context) {

    /**
     * Applet id used for the snapshot and for finding the temp and source directories; it starts
     * at a fixed value and nothing in this class reassigns it.
     */
    private var appId: String? = "adviser_zone"

    /**
     * Reports a snapshot of the current applet as the bitmap; capture failures go to
     * CaptureErrorLogger and are reported through onError.
     */
    @SuppressLint("CheckResult")
    private fun captureApplet(back: FinoCallBack<Bitmap?>) {
        if (appId.isNullOrEmpty()) {
            back.onError(-1, "Invalid appId")
        }
        FinAppClient.INSTANCE.appletApiManager.captureAppletPicture(appId!!)
            .asyncIO()
            .subscribe(Consumer { bitmap ->
                back.onSuccess(bitmap)
            }, Consumer { e ->
                CaptureErrorLogger.accept(e)
                // A throwable without a message is reported as "Capture failed"; both error paths
                // in this method report code -1.
                back.onError(-1, e.message ?: "Capture failed")
            })
    }

    /**
     * Joins base and relative by plain string concatenation, canonicalises both, and returns the
     * target only when it equals base or lies beneath it, rejecting targets that ".." segments or
     * symlinks place outside. Example: base "/data/tmp/" with "img/a.png" gives
     * "/data/tmp/img/a.png", which is returned, while "../x.png" canonicalises to "/data/x.png"
     * and yields null. A null base or an IOException during canonicalisation also yields null.
     */
    private fun resolveInBase(base: String?, relative: String): String? {
        base ?: return null
        return try {
            val baseDir = File(base).canonicalFile
            val target = File(base + relative).canonicalFile
            // trimEnd plus separator builds the prefix "/data/tmp/", so a sibling such as
            // "/data/tmpx" is not accepted, and a root base "/" gives the prefix "/" rather than
            // "//".
            if (target.path == baseDir.path ||
                target.path.startsWith(baseDir.path.trimEnd(File.separatorChar) + File.separator)
            ) target.path else null
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Delivers a Bitmap for path through callback. An empty path, a failed download, a path that
     * resolves outside its base or an undecodable file all end in captureApplet, so the caller
     * gets either an image or the capture's error.
     */
    @SuppressLint("CheckResult")
    private fun loadBitmap(path: String, callback: FinoCallBack<Bitmap?>) {
        if (TextUtils.isEmpty(path)) {
            captureApplet(callback)
        } else if (URLUtil.isNetworkUrl(path)) {
            // Glide loads http/https URLs asynchronously into a SimpleTarget; onResourceReady
            // passes the bitmap on, and onLoadFailed falls back to a snapshot.
            val requestBuilder = Glide.with(context).asBitmap().load(path)
            requestBuilder.into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback.onSuccess(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    captureApplet(callback)
                }
            })

        } else {
            var filePath = path
            if (filePath.startsWith("finfile://")) {
                filePath = filePath.removePrefix("finfile://")
                val resolved = resolveInBase(
                    FinAppClient.INSTANCE.appletApiManager.getAppletTempPath(
                        context, appId
                            ?: ""
                    ), filePath
                )
                // BitmapFactory.decodeFile returns null for a missing or non-image file, which
                // triggers the snapshot fallback just as a rejected path does.
                val bitmap = if (resolved == null) null else BitmapFactory.decodeFile(resolved)
                if (bitmap == null) {
                    captureApplet(callback)
                } else {
                    callback.onSuccess(bitmap)
                }
            } else {
                // Other paths are taken as relative to the applet source directory; one leading
                // "/" is dropped, so "/images/logo.png" becomes "images/logo.png" before it is
                // appended.
                if (filePath.startsWith("/")) {
                    filePath = filePath.substring(1)
                }
                val resolved = resolveInBase(
                    FinAppClient.INSTANCE.appletApiManager.getAppletSourcePath(
                        context, appId
                            ?: ""
                    ), filePath
                )
                val bitmap = if (resolved == null) null else BitmapFactory.decodeFile(resolved)
                if (bitmap == null) {
                    captureApplet(callback)
                } else {
                    callback.onSuccess(bitmap)
                }
            }

        }
    }

    /**
     * 分享图片自己封装了分享图片到微信
     */
    private fun shareImageFromUrl(imageUrl: String, scene: String, callback: ICallback) {
        // The bitmap callback is wrapped in runOnUiThread so that the Toast and the WeChat call
        // run on the UI thread whichever thread delivered the image.
        loadBitmap(imageUrl, object : FinoCallBack<Bitmap?> {
            override fun onSuccess(bitmap: Bitmap?) {
                context.runOnUiThread {
                    if (bitmap == null) {
                        Toast.makeText(context, "获取图片信息失败", Toast.LENGTH_SHORT).show()
                        callback.onFail()
                    } else {
                        // WechatShareApi is looked up through ARouter on each share; when no
                        // implementation is found, api is null and the elvis branch reports
                        // onFail.
                        val api = ARouter.getInstance().navigation(WechatShareApi::class.java)
                        // Scene "TIMELINE" maps to 1 and every other value, including an empty
                        // one, maps to 0; a successful response is returned as {"code": errCode}.
                        api?.shareImageToWeChat(
                            context, bitmap,
                            if ("TIMELINE" == scene) 1 else 0,
                            object : WechatShareApi.ShareApiCallback<BaseResp> {
                                override fun onSuccess(resp: BaseResp) {
                                    val result = JSONObject()
                                    result.put("code", resp?.errCode)
                                    callback.onSuccess(result)
                                }

                                override fun onCancel() {
                                    callback.onCancel()
                                }

                                override fun onFailure(code: Int, message: String) {
                                    callback.onFail()
                                }

                            }) ?: callback.onFail()
                    }
                }
            }

            override fun onError(error: Int, message: String) {
                context.runOnUiThread {
                    Toast.makeText(context, "获取图片信息失败", Toast.LENGTH_SHORT).show()
                    callback.onFail()
                }
            }

            override fun onProgress(progress: Int, message: String) {

            }
        })
    }

    /**
     * Unlike the other share paths, this one passes the scene string to shareMiniProgramToWeChat
     * unchanged; when thumbUrl is empty the thumbnail comes from the applet snapshot.
     */
    private fun shareMiniProgram(
        scene: String,
        title: String,
        description: String,
        imageUrl: String,
        userName: String,
        envVersion: String,
        path: String,
        webPageUrl: String,
        withShareTicket: Boolean,
        callback: ICallback
    ) {
        loadBitmap(imageUrl, object : FinoCallBack<Bitmap?> {
            override fun onSuccess(bitmap: Bitmap?) {
                context.runOnUiThread {
                    if (bitmap == null) {
                        Toast.makeText(context, "获取小程序图片信息失败", Toast.LENGTH_SHORT).show()
                        callback.onFail()
                    } else {
                        val api = ARouter.getInstance().navigation(WechatShareApi::class.java)
                        api?.shareMiniProgramToWeChat(
                            context, scene, title, description, bitmap, userName,
                            envVersion, path, webPageUrl, withShareTicket,
                            object : WechatShareApi.ShareApiCallback<Any> {
                                override fun onSuccess(resp: Any) {
                                    // The success payload's string form is parsed as a JSON
                                    // object, and text that is not a JSON object makes the
                                    // JSONObject constructor throw JSONException.
                                    val result = JSONObject(resp?.toString() ?: "")
                                    callback.onSuccess(result)
                                }

                                override fun onCancel() {
                                    callback.onCancel()
                                }

                                override fun onFailure(code: Int, message: String) {
                                    callback.onFail()
                                }

                            }) ?: callback.onFail()
                    }
                }
            }

            override fun onError(error: Int, message: String) {
                context.runOnUiThread {
                    Toast.makeText(context, "获取小程序图片信息失败", Toast.LENGTH_SHORT).show()
                    callback.onFail()
                }
            }

            override fun onProgress(progress: Int, message: String) {

            }
        })
    }

    /**
     * optString returns an empty string for absent keys, so missing fields pass through as ""
     * rather than null. mediaType selects the share path, and any value other than MINIPROGRAM,
     * IMAGE or WEBPAGE leaves callback uncalled.
     */
    private fun shareFromJson(data: JSONObject, callback: ICallback) {
        val scene = data.optString("scene")
        val title = data.optString("title")
        val desc = data.optString("desc")
        val thumbUrl = data.optString("thumbUrl")
        val mediaType = data.optString("mediaType")

        // mediaObject is needed by all three media types; the !! below throws NullPointerException
        // when it is absent or not a JSON object.
        val mediaObject = data.optJSONObject("mediaObject")
        if ("MINIPROGRAM" == mediaType) {
            val userName = mediaObject!!.optString("userName")
            val path = mediaObject.optString("path")
            val webPageUrl = mediaObject.optString("webpageUrl")
            val withShareTicket = mediaObject.optBoolean("withShareTicket")
            val envVersion = mediaObject.optString("envVersion")
            shareMiniProgram(
                scene,
                title,
                desc,
                thumbUrl,
                userName,
                envVersion,
                path,
                webPageUrl,
                withShareTicket,
                callback
            )

        } else if ("IMAGE" == mediaType) {
            val imageUrl = mediaObject!!.optString("imageUrl")
            shareImageFromUrl(imageUrl, scene, callback)

        } else if ("WEBPAGE" == mediaType) {
            // Web-page shares take their thumbnail from the top-level thumbUrl, not from a field
            // of mediaObject.
            val webPageUrl = mediaObject!!.optString("webpageUrl")
            shareUrl(context, thumbUrl, webPageUrl, title, desc, scene, callback)
        }
    }

    /**
     * With no imageUrl the link is shared without a thumbnail. Otherwise the thumbnail is loaded
     * first, with the applet snapshot as the fallback.
     */
    fun shareUrl(
        context: Context,
        imageUrl: String?,
        webPageUrl: String,
        title: String,
        desc: String,
        scene: String,
        callback: ICallback
    ) {
        if (imageUrl.isNullOrEmpty()) {
            val api = ARouter.getInstance().navigation(WechatShareApi::class.java)
            // Scene "SESSION" maps to 0 and anything else to 1, so an unrecognised scene here goes
            // the opposite way from the image share, where it maps to 0.
            api?.shareUrlToWeChat(
                context,
                webPageUrl,
                title,
                desc,
                null,
                if ("SESSION" == scene) 0 else 1,
                object : WechatShareApi.ShareApiCallback<BaseResp> {
                    override fun onSuccess(resp: BaseResp) {
                        val result = JSONObject()
                        result.put("code", resp?.errCode)
                        callback.onSuccess(result)
                    }

                    override fun onCancel() {
                        callback.onCancel()
                    }

                    override fun onFailure(code: Int, message: String) {
                        callback.onFail()
                    }

                }) ?: callback.onFail()
        } else {
            // The isNullOrEmpty check smart-casts imageUrl to non-null, so it can be passed to
            // loadBitmap directly.
            loadBitmap(imageUrl, object : FinoCallBack<Bitmap?> {
                override fun onSuccess(b: Bitmap?) {
                    context.runOnUiThread {
                        if (b == null) {
                            Toast.makeText(context, "获取小程序图片信息失败", Toast.LENGTH_SHORT).show()
                            callback.onFail()
                        } else {
                            val api = ARouter.getInstance().navigation(WechatShareApi::class.java)
                            api?.shareUrlToWeChat(
                                context,
                                webPageUrl,
                                title,
                                desc,
                                b,
                                if ("SESSION" == scene) 0 else 1,
                                object : WechatShareApi.ShareApiCallback<BaseResp> {
                                    override fun onSuccess(resp: BaseResp) {
                                        val result = JSONObject()
                                        result.put("code", resp?.errCode)
                                        callback.onSuccess(result)
                                    }

                                    override fun onCancel() {
                                        callback.onCancel()
                                    }

                                    override fun onFailure(code: Int, message: String) {
                                        callback.onFail()
                                    }

                                }) ?: callback.onFail()
                        }
                    }
                }

                override fun onError(error: Int, message: String) {
                    context.runOnUiThread {
                        Toast.makeText(context, "获取小程序图片信息失败", Toast.LENGTH_SHORT).show()
                        callback.onFail()
                    }
                }

                override fun onProgress(progress: Int, message: String) {

                }
            })
        }
    }

    /**
     * Declares the single event name that invoke dispatches.
     */
    override fun apis(): Array<String> {
        return arrayOf("shareToWechat")
    }

    /**
     * Logs the event and routes "shareToWechat" to shareFromJson; any other event leaves callback
     * uncalled.
     */
    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        FinAppTrace.d("ShareModule", String.format("invoke event:%s", event))
        when (event) {
            "shareToWechat" -> shareFromJson(param, callback)
        }
    }
}
