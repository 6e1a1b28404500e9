/*
 * Sorts scanned QR code text into one of several routes. Personal links under the configured API
 * base are looked up over the network to find the user. Other URLs and app-scheme links go to
 * FinoRouter. Versioned JSON with a room or user adding type opens a channel introduction or a
 * friend profile. Anything else is shown as plain text. parse is the single entry point, and the
 * private helpers read the API base and feature flag from ServiceFactory options.
 */
package com.syvonix.finochat.modules.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.text.isUrl
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.model.qrcode.QrCodeModel
import com.syvonix.finochat.model.qrcode.RoomAddingPayload
import com.syvonix.finochat.model.qrcode.UserAddingPayload
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.router.FinoRouter
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert

object QRCodeParser {

    /**
     * Only a prefix of "<apiURLTrimmed>/r/" matches, so the scheme and host must equal the
     * configured value exactly.
     */
    private fun isPersonalQRCodeLink(link: String): Boolean {
        return link.startsWith("${ServiceFactory.getInstance().options.apiURLTrimmed}/r/")
    }

    private fun joinChannel(
        context: Context,
        roomId: String?,
        inviteUserId: String?,
        preset: String? = null,
        domain: String? = null,
        federation: Boolean?
    ) {
        // A null federation is sent as false, while the nullable strings are passed through
        // unchanged.
        ARouter.getInstance()
            .build("/finoroom/channelIntroductionActivity")
            .withString("roomId", roomId)
            .withString("inviteUserId", inviteUserId)
            .withBoolean("isQrCode", true)
            .withString("preset", preset)
            .withString("domain", domain)
            .withBoolean("federation", federation ?: false)
            .navigation(context)
    }

    @SuppressLint("CheckResult")
    private fun openPersonalQRCodeLink(context: Context, content: String, action: (() -> Unit)? = null) {
        val appConfig = ServiceFactory.getInstance().options.appConfig
        // 未开启个人二维码时不响应
        if (!appConfig.mine.personQrCode) return
        // Drops everything up to the API base and reparses under a fixed scheme and host, so
        // pathSegments start after the base. For "<base>/r/abc" the segments are ["r","abc"], and
        // index 1 gives "abc". A missing id returns without calling action.
        val uri = Uri.parse("https://a/${content.substringAfter("${ServiceFactory.getInstance().options.apiURLTrimmed}/")}")
        val qrcodeId = uri.pathSegments.getOrNull(1) ?: return
        // The lookup runs on the io scheduler and delivers on the main thread. On success the
        // user's profile opens and then action runs. On failure an alert appears, and action runs
        // only from its confirm button.
        RetrofitUtil.apiService().getQRCodeUserInfo(qrcodeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                ARouter.getInstance().navigation(IFriendInfoManager::class.java).toActivity(context, it.fcid)
                action?.invoke()
            }, Consumer {
                context.alert("无法找到该用户，请检查你扫描的二维码是否有效") {
                    title = "该用户不存在"
                    positiveButton(context.getString(R.string.fc_confirm)) {
                        action?.invoke()
                    }
                    show()
                }
            })
    }

    fun parse(
        activity: Activity,
        intent: Intent?,
        content: String?,
        action: (() -> Unit)? = null,
        roomAddingAction: ((roomId: String, senderId: String, preset: String?, domain: String?, federation: Boolean?) -> Unit)? = null,
        userAddedAction: (() -> Unit)? = null
    ) {
        if (content == null) {
            return
        }

        // Any parse failure becomes null. The result is used only by the last two branches, after
        // the link checks.
        var qrCodeModel: QrCodeModel?
        try {
            qrCodeModel = gson.fromJson(content, QrCodeModel::class.java)
        } catch (e: Exception) {
            qrCodeModel = null
        }

        // Personal links are URLs too, so this check must come before isUrl.
        if (isPersonalQRCodeLink(content)) {
            openPersonalQRCodeLink(activity, content, action)
        } else if (content.isUrl()) {
            // EXTRA_BROWSER defaults to true. Only an explicit false skips navigation and just
            // runs action.
            if (intent != null && !intent.getBooleanExtra("EXTRA_BROWSER", true)) {
                action?.invoke()
                return
            }
            FinoRouter.navigate(activity, content, action)
        } else if (FinoRouter.isFinoScheme(content)) {
            FinoRouter.navigate(activity, content, action)
        } else if (qrCodeModel == null || qrCodeModel.payload == null || qrCodeModel.version < 1 || (qrCodeModel.type != "roomAdding" && qrCodeModel.type != "userAdding")) {
            TextViewerActivity.start(activity, content, false)
            action?.invoke()
        } else {
            if (qrCodeModel.type == "roomAdding") {
                val payload =
                    gson.fromJson(qrCodeModel.payload, RoomAddingPayload::class.java)
                val roomId = payload.roomId
                val senderId = payload.senderId
                val expireTs = payload.expireTs
                val domain = payload.domain
                val federation = payload.federation
                val preset = payload.preset

                // Unless federation is true, the payload domain must equal the host of apiURL, and
                // a null domain fails here. Next come roomId, then expiry (a null expireTs counts
                // as expired), then senderId. Each failure yields a message for the toast below,
                // while success returns early with no toast.
                val result = if (federation != true && domain != Uri.parse(ServiceFactory.getInstance().options.apiURL).host) {
                    "您没有权限加入此房间"
                } else {
                    if (roomId == null) {
                        "该房间Id无效"
                    } else if (expireTs == null || System.currentTimeMillis() > expireTs) {
                        "二维码已失效"
                    } else if (senderId.isNullOrBlank()) {
                        "邀请人Id无效"
                    } else {
                        // A supplied roomAddingAction replaces the default channel navigation, and
                        // action is not invoked on this path.
                        if (roomAddingAction == null) {
                            joinChannel(activity, roomId, senderId, preset, domain, federation)
                        } else {
                            roomAddingAction(roomId, senderId, preset, domain, federation)
                        }
                        return
                    }
                }
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show()

            } else {
                val payload =
                    gson.fromJson(qrCodeModel.payload, UserAddingPayload::class.java)
                val senderId = payload.senderId

                // Only a null senderId is rejected; a blank one still opens the profile.
                if (senderId == null) {
                    Toast.makeText(activity, "该二维码用户ID无效", Toast.LENGTH_SHORT).show()
                    return
                }

                ARouter.getInstance().navigation(IFriendInfoManager::class.java).toActivity(activity, senderId)
                // This path calls userAddedAction rather than action.
                userAddedAction?.invoke()
            }
        }
    }
}
