/*
 * Static helpers for the current chat session: getters read the user's name, avatar and fields of
 * the credentials payload, while login, logout and the logout event are passed on to the client
 * SDK. saveCache copies the current session's room, server config, store and room summaries into
 * companion fields, and isTranspose compares the level in that saved config with the new session's
 * level. transposeOrderRetail reads the saved room's topic to post an order-transfer request. When
 * the reply names the room held in startOrderRoomAutoOldRoomId, it broadcasts the new room id. All
 * state lives in the companion object and is shared across the process, so saveCache has to run
 * first or the other two do nothing.
 */
package com.syvonix.finochat.repository.account

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.ImageView

import com.syvonix.finochat.model.account.TransposingOrderRetailRequest
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomTopic
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log

import org.gallarel.androidsdk.HomeServerConnectionConfig
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.data.store.IMXStore

class RetailAccountHelper {

    companion object {

        const val TAG = "account"
        const val ACCOUNT_LEVEL_PHONE = "phone"
        const val ACCOUNT_LEVEL_TRADE = "trade"
        const val ACCOUNT_LEVEL_DEVICE = "device"
        const val ACTION_LOGIN_PHONE = "swan.native.login.phone"
        const val ACTION_LOGIN_TRADE = "swan.native.login.trade"
        const val ACTION_LOGIN_HOME = "swan.native.home"
        const val ACTION_LOGIN_SETTING = "swan.native.setting"

        var isHomeActivityComplete = false

        var isSigned = false
        var loginActivityLevel: String? = null
        /**
         * Filled by saveCache; transposeOrderRetail takes all of its order data from this room's
         * topic.
         */
        var roomCache: Room? = null
        var homeServerConnectionConfigLogoutLast: HomeServerConnectionConfig? = null
        var roomSummariesLogoutLast: List<RoomSummary>? = null
        var mxFileStoreLogoutLast: IMXStore? = null;

        fun loadAccountAvatar(context: Context, imageView: ImageView) {
            ImageLoaders.userAvatarLoader()
                .loadByUserId(context, ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId, imageView)
        }

        fun getAccountName(): String? {
            return ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUser?.displayname
        }

        fun getAccountId(): String? {
            // Reads the untyped payload map of the session credentials; the result is null when
            // there is no session, payload or key, and the cast throws if the value has another
            // type.
            val payload = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.credentials?.payload
            return payload?.get("id") as String?
        }

        fun getAccountLevel(): Double? {
            val payload = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.credentials?.payload
            // Level is read as a Double so that isTranspose can compare two of these values.
            return payload?.get("level") as Double?
        }

        fun getAccountType(): String? {
            val payload = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.credentials?.payload
            return payload?.get("account_type") as String?
        }

        // True when the session of the last logout was saved and the current account's level is higher
        fun isTranspose(): Boolean {
            // With no saved logout config the method skips straight to returning false.
            homeServerConnectionConfigLogoutLast?.let { config ->
                val level = getAccountLevel()
                val levelLast = config.credentials?.payload?.get("level") as Double?
                if (level!! > levelLast!!) {
                    Log.v(TAG,"账号体系 - 工单转换 - 是否可以转换：可以转换，当前账号等级 $level, 退出账号等级 $levelLast")
                    return true
                }
            }

            Log.v(TAG,"账号体系 - 工单转换 - 是否可以转换：可以转换")
            return false
        }

        fun getAndroidId(context: Context): String? {
            return "device${Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)}"
        }

        fun getDeviceIdPassword(): String? {
            return "<device-id-password>"
        }

        // Keeps the current session state so it is still available after logout
        fun saveCache(roomId: String?) {
            // A null roomId leaves the earlier roomCache in place, while the config and store
            // below are always overwritten and become null when there is no session.
            roomId?.let {
                roomCache = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.getRoom(roomId)
            }
            homeServerConnectionConfigLogoutLast = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.homeServerConfig
            mxFileStoreLogoutLast = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.store

            // Room summaries are replaced only when a session exists, so they can outlive the
            // config cleared above.
            if (ServiceFactory.getInstance().sessionManager.getCurrentSession() != null) {
                roomSummariesLogoutLast = RoomSummaryUtils.loadRoomSummaries(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!).all
            }
        }

        fun login(username: String, password: String, accountType: String, finoCallBack: FinoCallBack<MutableMap<String, Any>>) {
            FinoChatClient.getInstance().accountManager().login(username, password, accountType, finoCallBack)
        }

        fun logout(back: FinoCallBack<Void>?) {
            FinoChatClient.getInstance().accountManager().logout(back)
        }

        fun reloadLauncherActivity() {
            // Only posts the fino.logout event with no payload; any reload is up to its listeners.
            FinoChatClient.getInstance().notificationManager.notifyEvent("fino.logout", null)
        }

        /**
         * This class only reads and clears it; doOnNext writes the new id on an io thread and the
         * main thread reads it, with no synchronization.
         */
        var startOrderRoomAutoOldRoomId: String? = null
        var startOrderRoomAutoNewRoomId: String? = null

        fun transposeOrderRetail(roomId: String) {
            // Order data comes from the room saved by saveCache, not from roomId, and nothing is
            // sent without it.
            roomCache ?: return

            RoomTopic(roomCache!!.topic).let {
                // Only a topic that names a dispatch customer service with a non-empty order id
                // goes on.
                if ("dispatch" != it.custService?.type) return
                if(it.custService?.orderId.isNullOrEmpty()){
                    return
                }
            }

            val accessToken = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.credentials?.accessToken

            // The token is only checked for presence; it is not put in the request body.
            accessToken ?: return

            // dispatchMode is cast to String, which throws if it holds another type; the topic is
            // parsed again for each field it supplies.
            val body = TransposingOrderRetailRequest(ServiceFactory.getInstance().getOptions().swan.dispatchMode as String,
                RoomTopic(roomCache!!.topic).custService?.retailId,
                roomId,
                RoomTopic(roomCache!!.topic).custService?.orderId,
                ServiceFactory.getInstance().getSessionManager().getCurrentSession()?.credentials?.userId,
                RoomTopic(roomCache!!.topic).custService?.staffId,
                null,0)

            RetrofitUtil.apiService()
                .transposingOrderRetail(body)
                .doOnNext {
                    // Runs on the io scheduler before the switch to the main thread and stores the
                    // new room id only for a 200 reply whose oldRoomId matches exactly, case
                    // included.
                    if (it.code() == 200 && startOrderRoomAutoOldRoomId != null && startOrderRoomAutoOldRoomId.equals(
                            it.body()?.oldRoomId,
                            false
                        )
                    ) {
                        startOrderRoomAutoNewRoomId = it.body()?.roomId
                    }
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    // Example: with the old id "r1", a 200 reply with oldRoomId "r1" and roomId
                    // "r2" sends action.startTransposeRoom with roomId "r2" to this app's package
                    // and clears both ids; a reply for another room leaves both ids unchanged.
                    if (it.code() == 200 && startOrderRoomAutoOldRoomId != null && startOrderRoomAutoOldRoomId.equals(
                            it.body()?.oldRoomId,
                            false
                        )
                    ) {
                        if (startOrderRoomAutoNewRoomId != null) {
                            val intent = Intent("action.startTransposeRoom")
                            intent.putExtra("roomId", startOrderRoomAutoNewRoomId)
                            intent.setPackage(ServiceFactory.getInstance().getSessionManager().getApplicationContext().packageName)
                            ServiceFactory.getInstance().getSessionManager().getApplicationContext().sendBroadcast(intent)
                            startOrderRoomAutoNewRoomId = null
                        }
                        startOrderRoomAutoOldRoomId = null


                    }
                }, {
                    // Errors are only logged, and the pending room ids stay set.
                    Log.i("RetailAccountHelper", "${it.message}   ${it.localizedMessage}")
                })
        }
    }
}
