package com.syvonix.finochat.share.api

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap

import com.alibaba.android.arouter.facade.template.IProvider

import java.util.ArrayList

/**
 * 其它三方分享能力
 *
 * 如QQ，微博等
 */
interface OtherShareApi : IProvider {

    /**
     * 同时分享图文到QQ
     *
     * @param activity
     * @param title 标题
     * @param description 描述
     * @param imageUrl 图片地址
     * @param targetUrl 点击跳转的Url，如果是文件则为文件路径
     */
    fun shareImageTextToQQ(
            activity: Activity,
            title: String? = null,
            description: String? = null,
            imageUrl: String? = null,
            targetUrl: String? = null
    )

    /**
     * 分享图片到QQ
     *
     * @param activity
     * @param url 图片的本地路径
     */
    fun shareImageToQQ(
            activity: Activity,
            url: String
    )

    /**
     * 分享到qq空间
     *
     * @param activity
     * @param imageUrlList 分享图片到视频的图片链接，如果没有则置空
     * @param title 标题
     * @param description 内容
     * @param targetUrl 点击跳转的Url，如果是文件则为文件路径
     */
    fun shareToQZone(
            activity: Activity,
            imageUrlList: ArrayList<String>? = null,
            title: String? = null,
            description: String? = null,
            targetUrl: String? = null
    )
    //在只用到微博的时候调一次
    fun registerAppToWeiBo(
        activity: Activity
    )
    //微博结果回调
    fun onWeiBoActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        callback: WechatShareApi.ShareApiCallback<Any>? = null
    )
    /**
     * 分享广播到微博
     *
     * text , imagePaths 二者一定要有一个不为空
     *
     * @param text
     * @param imagePaths 本地的或者uri路径
     */
    fun shareMessageToWeiBo(
        title: String = "",
        text: String = "",
        url: String? = null,
        bitmap: Bitmap? = null,
        imagePaths: List<String>? = null,
        type: String? = null
    )
    /**
     * QQ结果回调
     */
    fun onQQShareActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        callback: WechatShareApi.ShareApiCallback<Any>? = null
    )
}
