/*
 * Implements ISwanManager and registers it with ARouter under RouterMap.FINCHAT_SWAN_MANAGER. Each
 * network request becomes a swanService or apiService call run through asyncIO. In every one of
 * these calls the onError block hands the failure to the callback's error method, while the
 * subscribe error handler only logs. Most screen requests become ARouter navigations by fixed
 * path. The only state is loginKey, which openOperateTerminal uses together with the "loginType"
 * value in default shared preferences to decide whether to reuse the current login or to log out
 * and log in again.
 */
package com.syvonix.finchat

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.app.Activity
import android.content.Context
import androidx.preference.PreferenceManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.model.swan.NoticeReq
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.rest.swanService
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.services.ApiCallback
import com.syvonix.finochat.services.ISwanManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finocustomerserviceapi.ConsultService
import okhttp3.ResponseBody

@Route(path = RouterMap.FINCHAT_SWAN_MANAGER)
class SwanManager : ISwanManager {
    /**
     * Holds the account for a "pwd" login, or the token for any other login type, from the last
     * successful openOperateTerminal login. It is null until then and lives only in this
     * instance's memory, while the "loginType" preference persists.
     */
    private var loginKey: String? = null

    /**
     * Does nothing, so no setup is needed before the other methods are called.
     */
    override fun init(context: Context?) {
    }

    override fun updateOrderNotice(orderNotice: Boolean, interviewNotice: Boolean, callback: ApiCallback<Boolean>?) {
        // Without a current session the user id is an empty string, and that empty id is still
        // sent to the server.
        val userId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""
        // Success reports true no matter what the response holds.
        swanService.updateNotice(userId, NoticeReq(orderNotice, interviewNotice)).asyncIO()
                .onError { callback?.error(it) }
                .subscribe(
                        { callback?.success(true) },
                        { e -> Log.e("SwanManager", "updateOrderNotice", e) }
                )
    }

    override fun fetchOrderNotice(callback: ApiCallback<ResponseBody>?) {
        val userId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""
        swanService.queryNotice(userId).asyncIO()
                .onError { callback?.error(it) }
                .subscribe(
                        { rsp -> callback?.success(rsp) },
                        { e -> Log.e("SwanManager", "fetchOrderNotice", e) }
                )
    }

    override fun fetchUserInfo(id: String, callback: ApiCallback<ResponseBody>?) {
        swanService.worker(id).asyncIO()
                .onError { callback?.error(it) }
                .subscribe(
                        { callback?.success(it) },
                        { Log.e("SwanManager", "fetchUserInfo", it) }
                )
    }

    override fun fetchUserDetail(id: String, callback: ApiCallback<ResponseBody>?) {
        swanService.getStaffDetails(id).asyncIO()
                .onError { callback?.error(it) }
                .subscribe(
                        { callback?.success(it) },
                        { Log.e("SwanManager", "fetchUserDetail", it) }
                )
    }

    override fun fetchDispatchOrders(id: String, page: Int, size: Int, callback: ApiCallback<ResponseBody>?) {
        // Page and size pass through unchanged, and the second argument is always null.
        swanService.getDeliverOrders(id, null, page, size).asyncIO()
                .onError { callback?.error(it) }
                .subscribe(
                        { callback?.success(it)},
                        { Log.e("SwanManager", "fetchDispatchOrders", it) }
                )
    }

    override fun fetchRushOrders(id: String, page: Int, size: Int, callback: ApiCallback<ResponseBody>?) {
        swanService.getGrabOrders(id, null, page, size).asyncIO()
                .onError { callback?.error(it) }
                .subscribe(
                        { callback?.success(it)},
                        { Log.e("SwanManager", "fetchRushOrders", it) }
                )
    }

    /**
     * The group is passed to the target screen as the int extra "orderGroup".
     */
    override fun orderActivity(context: Context, orderGroup: Int) {
        ARouter.getInstance().build("/finocustomerservice/orderActivity")
                .withInt("orderGroup", orderGroup)
                .navigation(context)
    }

    override fun orderRecordActivity(context: Context) {
        ARouter.getInstance().build("/finocustomerservice/myRecordActivity").navigation(context)
    }

    override fun posterActivity(context: Context) {
        ARouter.getInstance().build("/finocustomerservice/posterActivity").navigation(context)
    }

    override fun personalActivity(context: Context) {
        ARouter.getInstance().build("/finocustomerservice/personalDetailActivity").navigation(context)
    }

    override fun noticeActivity(context: Context) {
        ARouter.getInstance().build("/finowork/noticeActivity").navigation(context)
    }


    /**
     * Both arguments are force-unwrapped, so a null context or b1 throws NullPointerException
     * before any navigation happens.
     */
    override fun shareDiskActivity(context: Context?, b1: Boolean?) {
        openSharedDisk(context!!, b1!!)
    }

    override fun netDiskActivity(context: Context) {
        ARouter.getInstance().build("/finonetdisk/space").navigation(context)
    }

    override fun fetchFeeds(page: Int, size: Int, callback: ApiCallback<ResponseBody>?) {
        swanService.articles(page = page, size = size).asyncIO()
                .onError { callback?.error(it) }
                .subscribe(
                        { callback?.success(it) },
                        { Log.e("SwanManager", "fetchFeeds", it) }
                )
    }

    override fun fetchMarketingClues(callback: ApiCallback<ResponseBody>?) {
        swanService.intents().asyncIO().onError { callback?.error(it) }.subscribe({
            callback?.success(it)
        }, {
            Log.e("SwanManager", "fetchMarketingClues", it)
        })
    }

    override fun forwardArticle(id: String, callback: ApiCallback<ResponseBody>?) {
        swanService.forwardArticle(id).asyncIO().onError { callback?.error(it) }.subscribe({
            callback?.success(it)
        }, {
            Log.e("SwanManager", "forwardArticle", it)
        })
    }

    override fun orderRecord(id: String, page: Int, size: Int, callback: ApiCallback<ResponseBody>?) {
        swanService.orderRecord(id, page = page, size = size).asyncIO().onError { callback?.error(it) }.subscribe({
            callback?.success(it)
        }, {
            Log.e("SwanManager", "orderRecord", it)
        })
    }

    override fun injectDrawApi(activity: Activity) {
        // If ARouter finds no ConsultService, navigation returns null and the injection is
        // skipped.
        ARouter.getInstance().navigation(ConsultService::class.java)?.injectDrawApi(activity)
    }

    override fun unreadSummary(callback: ApiCallback<ResponseBody>?) {
        swanService.unReadSum().asyncIO().onError { callback?.error(it) }.subscribe({
             callback?.success(it)
        }, {
            Log.e("SwanManager", "unreadSummary", it)
        })
    }

    /**
     * Reuses or replaces the current login and then opens the adviser applet. For example, suppose
     * the user is logged in, the stored loginType is "pwd", loginKey is "alice", the account is
     * "alice" and the user id contains "alice". The session is kept and onSuccess(null) fires. If
     * the requested type is "token" but the stored type is "pwd", nothing matches, so the user is
     * logged out and loginWithToken runs.
     */
    override fun openOperateTerminal(context: Context, loginType: String, account: String?, password: String?, token: String?, callBack: FinoCallBack<*>) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (ServiceFactory.getInstance().accountManager.isLogin) {
            // Reuse the current login when it was made with the requested login type
            var backdoor = false
            if ("token" == loginType && sharedPreferences.getString("loginType", "") == "token") {
                backdoor = token != null && loginKey == token
            } else if ("pwd" == loginType && sharedPreferences.getString("loginType", "") == "pwd") {
                // currentSession is force-unwrapped, so being logged in without a session throws
                // here.
                val id = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                backdoor = account != null && id.contains(account) && loginKey == account
            }
            if (backdoor) {
                startAdviserZone(context)
                callBack.onSuccess(null)
                return
            }
            // Reached when the stored type, key or account does not match, so the new login never
            // runs on top of the old session.
            ServiceFactory.getInstance().accountManager.logout()
        }
        // Wraps the caller's callback so that the bookkeeping below happens before the caller
        // hears of success.
        val finoCallBack: FinoCallBack<Any> = object : FinoCallBack<Any> {
            override fun onSuccess(o: Any?) {
                // The preference and loginKey are written only on success. A failed login leaves
                // both at their earlier values, even though the old session was already logged
                // out.
                sharedPreferences.edit().putString("loginType", loginType).apply()
                // This must match the checks above: a "pwd" login compares the account and a
                // "token" login compares the token.
                loginKey = if ("pwd" == loginType) account else token
                startAdviserZone(context)
                callBack.onSuccess(null)
            }

            // Errors and progress are forwarded unchanged, with no bookkeeping.
            override fun onError(code: Int, message: String?) {
                callBack.onError(code, message)
            }

            override fun onProgress(code: Int, message: String?) {
                callBack.onProgress(code, message)
            }
        }
        // Any loginType other than "pwd", including unknown values, takes the token path.
        if ("pwd" == loginType) {
            ServiceFactory.getInstance().accountManager.login(account, password, finoCallBack)
        } else {
            ServiceFactory.getInstance().accountManager.loginWithToken(token, finoCallBack)
        }
    }

    override fun qrCode(queryString: String, callback: ApiCallback<String>?) {
        apiService.getWechatSenseId(SenseIdReq(queryString)).asyncIO()
                .onError { callback?.error(it) }
                .subscribe({
                    // Builds the share URL from the trimmed API URL, the senseId returned by the
                    // server and the current session's authorization value. Because currentSession
                    // is force-unwrapped, having no session throws inside this success handler.
                    var url = "${ServiceFactory.getInstance().options.getApiURLTrimmed()}/api/v1/wechat-service/wxa/qrcode/share?" +
                            "type=SWAM_IM&senseId=${it.senseId}&path=pages/login/index" +
                            "&jwt=${ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.authorization}"
                    // The callback receives the built URL, not the server response.
                    callback?.success(url)
                }, {
                    Log.e("SwanManager", "qrCode", it)
                })
    }

    /**
     * Public helper that always opens the shared disk with hasCustomer set to false and an empty
     * roomId. Only the permission flag varies.
     */
    fun openSharedDisk(context: Context, sharedDiskPermission: Boolean) {
        ARouter.getInstance().build("/finonetdisk/sharedDisk").apply {
            withBoolean("sharedDiskPermission", sharedDiskPermission)
            withBoolean("hasCustomer", false)
            withString("roomId", "")
            navigation(context)
        }
    }

    private fun startAdviserZone(context: Context) {
        // Opens the "adviser_zone" applet at a fixed page, passing the current user id as fcid.
        // This throws if there is no current session.
        startApplet(context, "adviser_zone", "/pages/hx/operate-content", "fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}")
    }
}
