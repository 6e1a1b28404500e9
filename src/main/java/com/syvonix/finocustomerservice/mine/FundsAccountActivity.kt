/*
 * Shows the account's fund summary and offers a logout that depends on the app type. Each time the
 * screen starts, it requests the asset total for the current account and fills the text views on
 * the main thread. When the screen stops, that request is disposed. Logout first asks for
 * confirmation. Staff logs out and broadcasts a logout event, while retail logs back in with
 * device credentials and reloads the launcher.
 */
package com.syvonix.finocustomerservice.mine

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.account.RetailAccountHelper
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert

class FundsAccountActivity : BaseActivity() {

    /**
     * Holds the running asset request so that onStart and onStop can cancel it. It is null while
     * the screen is stopped.
     */
    private var assetsDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_funds_account)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.tv_funds_account_logout).setOnClickListener {
            confirmLogout()
        }
    }

    private fun confirmLogout() {
        alert("是否退出当前账号？") {
            positiveButton("退出") {
                val appType = ServiceFactory.getInstance().options.appType
                // Only the STAFF and RETAIL values do anything. Any other app type closes the
                // dialog without logging out.
                when (appType) {
                    AppType.STAFF.value -> {
                        FinoChatClient.getInstance().accountManager().logout()
                        FinoChatClient.getInstance().notificationManager.notifyEvent("fino.logout", null)
                    }
                    AppType.RETAIL.value -> {
                        // The level is set to "device" before the login call, so it is already in
                        // place when the callbacks run.
                        RetailAccountHelper.loginActivityLevel = "device"
                        FinoChatClient.getInstance().accountManager().login(RetailAccountHelper.getAndroidId(applicationContext), RetailAccountHelper.getDeviceIdPassword(), "device",
                                object : FinoCallBack<Map<String, Any>> {
                                    override fun onError(code: Int, status: String) {
                                        Toast.makeText(this@FundsAccountActivity, status, Toast.LENGTH_LONG).show()
                                    }

                                    override fun onSuccess(result: Map<String, Any>) {
                                        // Only a successful device login reloads the launcher. On
                                        // error, the status text is shown in a toast and the
                                        // screen stays.
                                        RetailAccountHelper.reloadLauncherActivity()
                                    }

                                    override fun onProgress(code: Int, message: String) {
                                    }
                                })
                    }
                }
            }
            negativeButton("取消") { }
        }.show()
    }

    /**
     * Reloading in every onStart refreshes the figures each time the screen returns to view. The
     * account id must be non-null here, because !! throws otherwise.
     */
    override fun onStart() {
        super.onStart()
        val accountId = RetailAccountHelper.getAccountId()
        // Disposing any earlier request first keeps at most one asset subscription writing to the
        // views.
        assetsDisposable?.dispose()
        assetsDisposable = providePosterApi().getAssetsTotal(accountId!!, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val asset = response.datas[0]
                    findViewById<TextView>(R.id.tv_funds_account_id).text = accountId
                    findViewById<TextView>(R.id.tv_funds_account_totalAssets).text = asset.asset_balance
                    // Profit and rate are not taken from the response; they always show the "- -"
                    // placeholder.
                    findViewById<TextView>(R.id.tv_funds_account_profit).text = "- -"
                    findViewById<TextView>(R.id.tv_funds_account_marketValue).text = asset.market_value
                    findViewById<TextView>(R.id.tv_funds_account_rate).text = "- -"
                }, LoadErrorHandler)
    }

    /**
     * Disposing before super.onStop stops a late response from updating views that are no longer
     * visible.
     */
    override fun onStop() {
        assetsDisposable?.dispose()
        assetsDisposable = null
        super.onStop()
    }

    /**
     * Logs the message, or an empty string if there is none, and prints the stack trace. The views
     * keep their previous text.
     */
    private object LoadErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("FundsAccountActivity", t.message ?: "")
            t.printStackTrace()
        }
    }

}
