/*
 * Declares the WeChat sharing contract as an ARouter IProvider. It covers text, image, URL, video,
 * music, location, room and mini-program shares, plus image upload. Scene values and mini-program
 * type strings come from the companion constants. Results come back through ShareApiCallback, or
 * through a lambda with a nullable URL for uploadImage.
 */
package com.syvonix.finochat.share.api

import android.content.Context
import android.graphics.Bitmap

import com.alibaba.android.arouter.facade.template.IProvider
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * 微信相关的分享能力
 */
interface WechatShareApi : IProvider {

    /**
     * The scene constants go in the Int scene argument of the share methods. The three type
     * strings go in miniProgramType, which defaults to TYPE_APPLET_TRIAL.
     */
    companion object {
        const val WXSceneSession = 0     //会话
        const val WXSceneTimeline = 1    // 朋友圈
        const val WXSceneFavorite = 2    // 收藏
        const val TYPE_APPLET_RELEASE = "release"
        const val TYPE_APPLET_TRIAL = "trial"
        const val TYPE_APPLET_DEVELOP = "develop"
    }

    /**
     * Generic result listener: only onSuccess carries a typed result, and onFailure adds an Int
     * code and a message. OtherShareApi also uses it for QQ and Weibo results.
     */
    interface ShareApiCallback<T> {
        fun onSuccess(result: T)

        fun onCancel()

        fun onFailure(code: Int, msg: String)

    }

    /**
     * Takes a nullable OpenSDK BaseResp, so implementations must handle a missing response.
     */
    fun onWeChatResp(resp: BaseResp?)

    /**
     * The callback is optional and typed to BaseResp, the same type onWeChatResp receives.
     */
    fun shareTextToWeChat(
            context: Context,
            text: String,
            scene: Int,
            callback: ShareApiCallback<BaseResp>? = null
    )

    fun shareImageToWeChat(
            context: Context,
            bitmap: Bitmap,
            scene: Int,
            callback: ShareApiCallback<BaseResp>? = null
    )

    /**
     * Takes a roomId and a thumbPath string instead of a Bitmap, and has no result callback.
     */
    fun shareRoomToWeChat(
            context: Context,
            roomId: String,
            title: String,
            description: String,
            thumbPath: String,
            mpUserName: String,
            mpAppType: String,
            miniProgramType: String = TYPE_APPLET_TRIAL
    )

    /**
     *@param title eg:  "title"
     *@param description eg: "description"
     *@param userName eg:  "gh_xxxxxxxxxxxx"
     *@param path eg:  "pages/wxChatRoom/wxChatRoom?roomId=12306"
     *@param bitmap
     *@param miniProgramType  if success(like official release is available)eg:TYPE_APPLET_RELEASE
     */
    fun shareMiniProgramToWeChat(
            context: Context,
            title: String,
            description: String,
            userName: String,
            path: String,
            bitmap: Bitmap,
            miniProgramType: String = TYPE_APPLET_TRIAL
    )

    /**
     * 上传图片，结果通过 callback 返回
     */
    fun uploadImage(context: Context, bitmap: Bitmap, callback: (tempFileUrl: String?) -> Unit)

    /**
     *
     * 分享小程序
     */
    fun shareMiniProgramToWeChat(
            context: Context,
            title: String,
            description: String,
            imagePaths: MutableList<String>,
            userName: String,
            path: String,
            appId: String,
            bitmap: Bitmap,
            callback: ShareApiCallback<Any>
    )

    /**
     * Of the three mini-program overloads, only this one adds webPageUrl and a compress flag, and
     * here miniProgramType has no default.
     */
    fun shareMiniProgramToWeChat(
            context: Context,
            title: String,
            description: String,
            userName: String,
            bitmap: Bitmap,
            path: String,
            webPageUrl: String,
            miniProgramType: String,
            appId: String,
            compress: Boolean,
            callback: ShareApiCallback<Any>
    )

    /**
     * The coordinates come as two separate Double values, and there is no callback.
     */
    fun shareLocationToWeChat(
            context: Context,
            locationLat: Double,
            locationLng: Double,
            scene: Int)

    /**
     * Unlike the video and music shares, bitmap may be null here, so the thumbnail is optional.
     */
    fun shareUrlToWeChat(
            context: Context,
            webUrl: String,
            title: String,
            description: String,
            bitmap: Bitmap?,
            scene: Int, callback: ShareApiCallback<BaseResp>? = null
    )

    fun shareVideoToWeChat(
            context: Context,
            videoUrl: String,
            filePath: String? = null,
            title: String,
            description: String,
            bitmap: Bitmap,
            scene: Int,
            callback: ShareApiCallback<BaseResp>? = null
    )

    /**
     * Both band URLs are required strings, while title, description and filePath may be null.
     */
    fun shareMusicToWeChat(
            context: Context,
            musicUrl: String,
            filePath: String? = null,
            title: String? = null,
            description: String? = null,
            highBandDataUrl: String,
            lowBandDataUrl: String,
            bitmap: Bitmap,
            scene: Int,
            callback: ShareApiCallback<BaseResp>? = null
    )
}
