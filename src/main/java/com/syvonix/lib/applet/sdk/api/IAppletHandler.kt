package com.syvonix.lib.applet.sdk.api

import android.graphics.Bitmap
import android.os.RemoteException
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig
import org.json.JSONObject

/**
 * 宿主应用实现此接口，完成小程序一些相关业务
 */
interface IAppletHandler {

    /**
     * 获取注册到小程序更多菜单的自定义入口
     *
     * @param appId 小程序id
     *
     * @return 自定义入口, null：没有自定义入口
     */
    fun getRegisteredMoreMenuItems(appId: String): List<MoreMenuItem>?

    /**
     * 点击自定义入口触发回调
     *
     * @param appId 小程序id
     *
     * @param index 点击的自定义入口索引
     */
    fun onRegisteredMoreMenuItemClicked(appId: String, index: Int)

    /**
     * 获取用户信息回调
     *
     * @return 用户信息
     */
    fun getUserInfo(): Map<String, String>?

    /**
     * 获取灰度配置
     */
    fun getGrayAppletVersionConfigs(appId: String): List<GrayAppletVersionConfig>?

    interface IAppletCallback {

        /**
         * 成功回调
         *
         * @param data 回调数据
         */
        fun onSuccess(data: JSONObject? = null)

        /**
         * 取消
         */
        @Throws(RemoteException::class)
        fun onCancel()

        /**
         * 失败
         */
        fun onFailure()
    }

    /**
     * 分享小程序的实现
     *
     * @param appId 小程序id
     * @param icon 界面展示的icon，可用于分享
     * @param callback 回调参数
     */
    @Throws(RemoteException::class)
    fun shareAppMessage(appId:String, bitmap:Bitmap?, callback: IAppletCallback)
}
