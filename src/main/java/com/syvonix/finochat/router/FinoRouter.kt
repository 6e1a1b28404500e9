/*
 * Turns a link string into an in-app screen, a web page or a dialog. The first navigate acts only
 * on http(s) URLs: links under the configured API base with "/r/" or "/g/" are treated as personal
 * or room QR codes, and everything else opens in WebViewActivity. The second navigate also accepts
 * the app's custom schemes, mapping the text after "://" or the URI path to ARouter routes, chat,
 * applets or the launch screen, and returns whether it handled the link. QR links resolve their
 * encrypted id through the REST service, then open a profile or room, or show an alert.
 */
package com.syvonix.finochat.router

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.content.gotoLaunch
import com.syvonix.finochat.components.text.isUrl
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.matrix.canEnterRoom
import com.syvonix.finochat.repository.matrix.isFcid
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.UrlParse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert

object FinoRouter {
    private val SCHEME_HTTP = "http://"
    private val SCHEME_HTTPS = "https://"
    /**
     * Read from the app's string resources through the session manager's context on every access,
     * not cached.
     */
    private val FINO_SCHEME: String
        get() = ServiceFactory.getInstance().sessionManager.applicationContext.getString(R.string.app_scheme)

    private val PATH_CHAT_HISTORY = "/swan/native/chathistory"
    private val PATH_SWAN_POSTER = "swan/native/poster"
    private val PATH_SWAN_SHARE_DISK = "/native/shareNetdisk"
    private val PATH_WORK_TODO = "work/todoList"
    private val PATH_WORK_TASK = "work/task/(.*)".toRegex()
    private val PATH_WORK_NOTICE = "work/notice/(.*)".toRegex()
    private val PATH_CHAT_ROOM = "chat/room/(.*)".toRegex()
    private val PATH_APPLET = "applet/appid/(.*)".toRegex()

    /**
     * Both QR checks are prefix tests against the API base from options, so these links also begin
     * with http(s).
     */
    private fun isPersonalQRCodeLink(url: String) = url.startsWith("${ServiceFactory.getInstance().options.apiURLTrimmed}/r/")

    private fun isRoomQRCodeLink(url: String) = url.startsWith("${ServiceFactory.getInstance().options.apiURLTrimmed}/g/")

    fun navigate(
        context: Context,
        url: String,
        name: String? = null,
        type: Int = 0,
        title: String? = null
    ) {
        // Strings without an http or https prefix fall through silently.
        if (url.startsWith(SCHEME_HTTP) || url.startsWith(SCHEME_HTTPS)) {
            if (isPersonalQRCodeLink(url)) {
                openPersonalQRCodeLink(context, url)
            } else if (isRoomQRCodeLink(url)) {
                openRoomQRCodeLink(context, url)
            } else {
                WebViewActivity.start(context, url, title = title)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun openPersonalQRCodeLink(
        context: Context,
        url: String,
        action: (() -> Unit)? = null
    ) {
        // When this config flag is off, nothing opens and the action is not run.
        if (ServiceFactory.getInstance().options.appConfig.mine.personQrCode) {
            val uri = Uri.parse("https://a/${url.substringAfter("${ServiceFactory.getInstance().options.apiURLTrimmed}/")}")
            // A link with no id segment returns without an alert or running the action.
            val fcidEncrypted = uri.pathSegments.getOrNull(1) ?: return

            RetrofitUtil.apiService()
                .getQRCodeUserInfo(fcidEncrypted)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Looks up the IFriendInfoManager service through ARouter and opens the
                    // profile for the fcid the server returned.
                    ARouter.getInstance().navigation(IFriendInfoManager::class.java).toActivity(context, it.fcid)
                    action?.invoke()
                }, {
                    // A dialog needs a live window, so a finishing or destroyed Activity gets no
                    // alert, and the action is skipped.
                    if (context is Activity) {
                        if (context.isDestroyed || context.isFinishing) {
                            return@subscribe
                        }
                    }
                    context.alert("无法找到该用户，请检查你扫描的二维码是否有效") {
                        title = "该用户不存在"
                        positiveButton(context.getString(R.string.fc_confirm)) {
                            action?.invoke()
                        }
                        show()
                    }
                })
        }
    }

    @SuppressLint("CheckResult")
    private fun openRoomQRCodeLink(
        context: Context,
        url: String,
        action: (() -> Unit)? = null
    ) {
        // Shared by malformed links, an invalid inviter segment and a failed request. It does the
        // same live-Activity check before alerting and runs the action only when the user
        // confirms.
        fun alertChannelNotFound() {
            if (context is Activity) {
                if (context.isDestroyed || context.isFinishing) {
                    return
                }
            }
            context.alert(R.string.fc_invalid_channel, R.string.fc_channel_not_found) {
                positiveButton(context.getString(R.string.fc_confirm)) {
                    action?.invoke()
                }
                show()
            }
        }

        var inviteUserId: String? = null
        val uri =
            Uri.parse("https://a/${url.substringAfter("${ServiceFactory.getInstance().options.apiURLTrimmed}/")}")
        val segments = uri.pathSegments
        // At least two segments are needed: the "g" prefix and the encrypted room id.
        if (segments.isNullOrEmpty() || segments.size < 2) {
            alertChannelNotFound()
            return
        }
        // With three segments the middle one is the inviting user's fcid
        val encryptedRoomId = if (segments.size > 2) {
            inviteUserId = segments[1]
            // For "<base>/g/U/R", U is the inviter and R is the room. If U fails isFcid, the
            // request is never made. Segments beyond the third are ignored.
            if (!inviteUserId.isFcid()) {
                alertChannelNotFound()
                return
            }
            segments[2]
        } else {
            segments[1]
        }

        RetrofitUtil.apiService()
            .getQRCodeChannelInfo(encryptedRoomId)
            .asyncIO()
            .subscribe({
                // Members who can enter open the room itself; FLAG_ACTIVITY_CLEAR_TOP lets an
                // already-running room activity come forward instead of stacking a copy. Others
                // see the channel introduction, which carries the inviter and the QR origin. That
                // route navigates without the caller's context.
                if (canEnterRoom(
                        ServiceFactory.getInstance().sessionManager.currentSession,
                        it.roomId
                    )
                ) {
                    ARouter.getInstance()
                        .build("/finoroom/roomActivity")
                        .withString("roomId", it.roomId)
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation(context)
                } else {
                    ARouter.getInstance()
                        .build("/finoroom/channelIntroductionActivity")
                        .withString("roomId", it.roomId)
                        .withString("inviteUserId", inviteUserId)
                        .withBoolean("isQrCode", true)
                        .navigation()
                }
                // Runs after either route has been requested, not after the screen finishes.
                action?.invoke()
            }, {
                alertChannelNotFound()
            })
    }

    /**
     * The action runs immediately after the start request.
     */
    private fun startWebView(context: Context, url: String, action: (() -> Unit)? = null) {
        WebViewActivity.start(context, url)
        action?.invoke()
    }

    /**
     * All five checks are plain prefix tests, so any string beginning with one of these counts as
     * an app link.
     */
    fun isFinoScheme(url: String): Boolean {
        return url.startsWith(FINO_SCHEME) ||
                url.startsWith("fino://") ||
                url.startsWith("finchat://") ||
                url.startsWith("finapplet://") ||
                url.startsWith("jfbemp://")

    }

    fun navigate(
        context: Context,
        url: String,
        action: (() -> Unit)? = null // run after a link is opened or its error dialog is confirmed
    ): Boolean {
        if (isFinoScheme(url)) {
            val uri = Uri.parse(url)
            // This text keeps the host and any query string, so the exact comparisons below fail
            // when a query is appended. The regex branches instead strip everything after "?".
            val path = url.substringAfter("://")
            val postcard = when (uri.path) {
                // Query parameters missing from the link are passed as null extras.
                PATH_CHAT_HISTORY -> {
                    ARouter.getInstance()
                        .build("/finocustomerservice/chatHistoryActivity")
                        .withString("orderId", uri.getQueryParameter("orderId"))
                        .withString("timestamp", uri.getQueryParameter("timestamp"))
                        .withString("roomId", uri.getQueryParameter("roomId"))
                        .withString("staffId", uri.getQueryParameter("staffId"))
                }
                else -> {
                    when {
                        path == PATH_WORK_TODO -> {
                            ARouter.getInstance().build("/finowork/todoListActivity")
                        }
                        path == PATH_SWAN_POSTER -> {
                            ARouter.getInstance().build("/finocustomerservice/posterActivity")
                        }
                        uri.path == PATH_SWAN_SHARE_DISK -> {
                            val netdiskId = uri.getQueryParameter("netdiskId")
                            ARouter.getInstance().build("/finonetdisk/sharedDiskDetail")
                                .withString("EXTRA_NETDISK_ID", netdiskId)
                        }
                        else -> {
                            if (path.matches(PATH_CHAT_ROOM)) {
                                val roomId = PATH_CHAT_ROOM.find(path)?.groupValues?.get(1)?.substringBefore("?")
                                // Chat and applet links start their screens directly and return,
                                // bypassing the postcard step.
                                FinoChatClient.getInstance().chatUIManager().startRoomChat(context, roomId)
                                return true
                            }
                            if (path.matches(PATH_APPLET)) {
                                val appId = PATH_APPLET.find(path)?.groupValues?.get(1)?.substringBefore("?")
                                // Applet parameters are parsed from the full URL, not from the
                                // stripped path.
                                val params = UrlParse.getUrlParams(url)
                                FinoChatClient.getInstance().appletManager.startApp(context, appId, params)
                                return true
                            }
                            when {
                                path.matches(PATH_WORK_TASK) -> {
                                    val taskId =
                                        PATH_WORK_TASK.find(path)?.groupValues?.get(1)?.substringBefore("?")
                                    ARouter.getInstance().build("/finowork/taskDetailActivity")
                                        .withString("taskId", taskId)
                                }
                                path.matches(PATH_WORK_NOTICE) -> {
                                    val noticeId = PATH_WORK_NOTICE.find(path)?.groupValues?.get(1)?.substringBefore("?")
                                    ARouter.getInstance()
                                        .build("/finowork/noticeDetailActivity")
                                        .withString("noticeId", noticeId)
                                }
                                else -> {
                                    // Any other link under the app's schemes opens the launch
                                    // screen and still counts as handled.
                                    gotoLaunch(context)
                                    return true
                                }
                            }
                        }
                    }
                }
            }
            // Every postcard built above is navigated with the caller's context; the action
            // callback is not run on this scheme branch.
            postcard.navigation(context)
            // False only for a link that opened nothing here (neither the app's schemes nor a URL).
            return true
        } else {
            // The QR prefixes are checked before the generic web test because QR links are also
            // https URLs.
            if (isPersonalQRCodeLink(url)) {
                openPersonalQRCodeLink(context, url, action)
            } else if (isRoomQRCodeLink(url)) {
                openRoomQRCodeLink(context, url, action)
            } else if (url.startsWith(SCHEME_HTTP) || url.startsWith(SCHEME_HTTPS) || url.isUrl()) {
                startWebView(context, url, action)
            } else {
                return false
            }
            return true
        }
    }
}
