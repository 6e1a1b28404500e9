/*
 * Exposes four named events to an applet host and answers each through an ICallback with onSuccess
 * or onFail. invoke routes by event name: getThemeConfig turns theme attributes into hex colour
 * strings, getSessionInfo and sendMessage read and use the current session and chat room manager
 * from ServiceFactory, and openRoom polls until a room can be entered and then navigates to it.
 * openRoom's polling stream, its loading dialog and the small helper classes below share state.
 * Disposing the stream is what dismisses the dialog.
 */
package com.syvonix.finoapplet.finchat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.syvonix.finoapplet.R
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.repository.ThemeKit
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.canEnter
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.LoadingDialog
import com.google.gson.JsonElement
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.gallarel.androidsdk.util.JsonUtils
import java.util.concurrent.TimeUnit
import com.alibaba.android.arouter.launcher.ARouter

class FinChatModule(context: Context) :
    BaseApi(context) {

    companion object {
        private const val TAG = "FinChatModule"
    }

    /**
     * Reduces a resolved colour attribute to a lowercase "#rrggbb" string and drops the alpha
     * byte. For example, 0xFF3366CC becomes "#3366cc". invoke only delegates to resolveColorHex.
     */
    private class AttrColorResolver(private val wrapper: ContextWrapper) :
        kotlin.jvm.functions.Function1<Int, String> {
        override fun invoke(attr: Int): String {
            return resolveColorHex(attr)
        }

        fun resolveColorHex(attr: Int): String {
            val color = attrColor(wrapper, attr)
            return "#%02x%02x%02x".format(
                (0xff0000 and color) shr 16,
                (0xff00 and color) shr 8,
                color and 0xff
            )
        }
    }

    /**
     * These are the same four names that invoke handles.
     */
    override fun apis(): Array<String> {
        return arrayOf("getFinChatSession", "openRoom", "getAppConfig", "sendMessage")
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        Log.d(TAG, "invoke event:%s".format(event))
        // An unknown event matches no branch, so its callback is never called.
        when (event) {
            "openRoom" -> {
                openRoom(param, callback)
            }
            "getAppConfig" -> {
                getThemeConfig(callback)
            }
            "sendMessage" -> {
                sendMessage(param, callback)
            }
            "getFinChatSession" -> {
                getSessionInfo(callback)
            }
        }
    }

    private fun getThemeConfig(callback: ICallback) {
        val context = ContextWrapper(ServiceFactory.getInstance().sessionManager.applicationContext)
        // ThemeKit is applied to the wrapper before any attribute is resolved from it.
        ThemeKit.INSTANCE.apply(context)
        val resolver = AttrColorResolver(context)
        val theme = JSONObject()
            .put("NAV_bg", resolver.resolveColorHex(R.attr.NAV_color))
            .put("TP_n", resolver.resolveColorHex(R.attr.TP_color_normal))
            .put("TP_p", resolver.resolveColorHex(R.attr.TP_color_pressed))
            .put("TP_d", resolver.resolveColorHex(R.attr.TP_color_disable))
            .put("Btn_n", resolver.resolveColorHex(R.attr.button_solid_normal))
            .put("Btn_p", resolver.resolveColorHex(R.attr.button_solid_pressed))
            .put("Btn_d", resolver.resolveColorHex(R.attr.button_solid_disable))
            .put("Bubble_Host_fill", resolver.resolveColorHex(R.attr.Bubble_Host_solid_color))
            .put("Bubble_Host_border", resolver.resolveColorHex(R.attr.Bubble_Host_stroke_color))
            .put("Bubble_Guest_fill", resolver.resolveColorHex(R.attr.Bubble_Guest_solid_color))
            .put("Bubble_Guest_border", resolver.resolveColorHex(R.attr.Bubble_Guest_stroke_color))
        // The reply has the shape {"theme": {...}}, with one hex string per key.
        val data = JSONObject().put("theme", theme)
        callback.onSuccess(data)
    }

    private fun openRoom(param: JSONObject, callback: ICallback) {
        try {
            val roomId = param.optString("roomId")

            // optString returns "" for a missing key, so this check also rejects an absent roomId.
            if (roomId.isNullOrEmpty()) {
                callback.onFail()
                return@openRoom
            }

            // The dialog exists only for an Activity context. Otherwise it stays null and every
            // dismiss call below does nothing.
            var loading: LoadingDialog? = null
            if (context is Activity) {
                loading = LoadingDialog(context, context.getString(R.string.fc_is_loading))
                loading.show()
            }

            // Poll every 100 ms (at most 100 times) until the room can be entered.
            var action: Disposable? = null
            // Emits ticks 0..99 on the IO scheduler, the first one at once, so the room gets
            // roughly ten seconds to become enterable. Ticks before that are filtered out. If no
            // tick passes, the stream completes and the Action branch reports failure.
            action = Observable.intervalRange(0, 100, 0, 100, TimeUnit.MILLISECONDS, Schedulers.io())
                .filter(RoomEnterFilter(roomId))
                .asyncIO()
                .doOnDispose(DismissLoadingAction(loading))
                .subscribe({
                    // Disposing on the first tick that passes stops any further ticks, so
                    // navigation runs once. It also triggers doOnDispose, which dismisses the
                    // loading dialog.
                    action?.dispose()

                    // withFlags replaces the flags with CLEAR_TASK, and addFlags then ORs in the
                    // flags chosen below.
                    ARouter.getInstance()
                        .build("/finoroom/roomActivity")
                        .also {
                            it.withString("roomId", roomId)
                        }
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(
                            if (context is Activity) {
                                // A non-Activity context also needs NEW_TASK so the activity can
                                // be started outside an existing task.
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                            } else {
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                        )
                        .navigation(context)
                    // The success reply carries no data.
                    callback.onSuccess(null)
                }, Consumer<Throwable> { error ->
                    DisposeOnErrorConsumer { action }.accept(error)
                    Log.e(TAG, "openRoom", error)
                    loading?.dismiss()
                    callback.onFail()
                }, Action {
                    loading?.dismiss()
                    callback.onFail()
                })
        } catch (e: Exception) {
            // Exceptions thrown while setting up are only logged, and the callback is not called.
            Log.e(TAG, "openRoom", e)
        }
    }

    private fun getSessionInfo(callback: ICallback) {
        val current = ServiceFactory.getInstance().sessionManager.getCurrentSession()
        // With no current session, there is nothing to report.
        if (current == null) {
            callback.onFail()
            return
        }
        val userId = current.myUserId
        val credentials = current.credentials
        // expires_in is refreshTime plus expiresIn scaled by 1000. For example, refreshTime
        // 1000000 and expiresIn 3600 give 4600000. A null payload is serialised as "{}".
        val session = JSONObject()
            .put("userId", userId)
            .put("nickName", RemarkManager.globalDisplayName(userId))
            .put("avatarUrl", ImageLoaders.userAvatarLoader().getUrl(userId))
            .put("jwt", credentials.authorization)
            .put("accessToken", credentials.accessToken)
            .put("baseUrl", ServiceFactory.getInstance().options.apiURL)
            .put("expires_in", credentials.refreshTime + credentials.expiresIn * 1000)
            .put("mid", credentials.mid)
            .put("payload", gson.toJson(credentials.payload ?: emptyMap<String, Any>()))
        callback.onSuccess(JSONObject().put("session", session))
    }

    private fun sendMessage(param: JSONObject, callback: ICallback) {
        val roomId = param.optString("roomId")

        if (roomId.isNullOrEmpty()) {
            callback.onFail()
            return@sendMessage
        }

        // A missing content value defaults to an empty string rather than null.
        val content = param.optString("content", "")

        val room = ServiceFactory.getInstance().chatRoomManager.getRoom(roomId)
        // Parse errors are logged and turned into null. Bad JSON and a null result from toMessage
        // therefore both end in onFail.
        val message = try {
            JsonUtils.toMessage(gson.fromJson(content, JsonElement::class.java))
        } catch (e: Exception) {
            Log.e(TAG, "sendMessage", e)
            null
        }
        if (message == null) {
            callback.onFail()
            return@sendMessage
        }
        // The room looked up above is passed as is, and success is reported right after the send
        // call returns.
        ServiceFactory.getInstance().chatRoomManager.sendMessage(room, message)
        callback.onSuccess(null)
    }

    /**
     * Ignores the tick value. On each tick it looks the room up in the current session's store and
     * asks canEnter. A missing session, handler, store or room reaches canEnter as null.
     */
    private class RoomEnterFilter(
        private val roomId: String
    ) : Predicate<Long> {
        override fun test(it: Long): Boolean {
            val room =
                ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.store?.getRoom(
                    roomId
                )
            return room.canEnter()
        }
    }

    /**
     * Used as the doOnDispose hook, so the dialog is dismissed whenever the polling stream is
     * disposed.
     */
    private class DismissLoadingAction(
        private val loading: LoadingDialog?
    ) : Action {
        override fun run() {
            loading?.dismiss()
        }
    }

    /**
     * Takes a lambda rather than a Disposable, so the value is read when an error arrives. At
     * construction time the action variable may still be null.
     */
    private class DisposeOnErrorConsumer(
        private val disposable: () -> Disposable?
    ) : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            disposable()?.dispose()
        }
    }
}
