/*
 * Builds the settings screen. It shows the app version and hides the staff-only notification rows
 * for other app types. It also wires up password change, theme, logout and feedback. The two
 * notification switches are kept in step with the server and with the "ext" shared preferences:
 * server values are loaded once into the switches and preferences, and each user toggle writes its
 * preference and sends both switch states back. A local receiver registered in onCreate and
 * removed in onDestroy recreates the activity on a theme change.
 */
package com.syvonix.finocustomerservice.mine

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.content.getAppVersion
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.CommonItemView
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.model.NoticeReq
import com.kyleduo.switchbutton.SwitchButton
import org.jetbrains.anko.alert

class SettingsActivity : BaseActivity() {

    // Recreates the screen so a newly selected theme is applied
    private val themeReceiver = object : BroadcastReceiver() {
        // The recreate call is posted through runOnUiThread so it runs on the main thread
        // whichever thread delivers the broadcast.
        override fun onReceive(context: Context?, intent: Intent?) {
            runOnUiThread { recreate() }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))

        // Only broadcasts whose action is exactly "THEME_CHANGED" reach the receiver, and
        // onDestroy unregisters it so it does not outlive the activity.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(themeReceiver, IntentFilter("THEME_CHANGED"))

        val appVersion = getVersionName()
        findViewById<TextView>(R.id.tv_version_name).text = "v$appVersion"

        val prefs = getSharedPreferences("ext", Context.MODE_PRIVATE)

        // The grab row and the dispatch row below use the same test: they are visible only when
        // the configured appType equals AppType.STAFF.value.
        findViewById<LinearLayout>(R.id.ll_grab_notification).visibility =
                if (!ServiceFactory.getInstance().options.appType.equals(AppType.STAFF.value)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

        findViewById<LinearLayout>(R.id.ll_dispatch_notification).visibility =
                if (!ServiceFactory.getInstance().options.appType.equals(AppType.STAFF.value)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

        // The server's flags for the current user are loaded asynchronously, and the subscription
        // is handed to onDestroyDisposer. setCheckedImmediatelyNoEvent sets each switch without
        // calling the change listeners registered below, so loading does not send an update back
        // to the server.
        onDestroyDisposer.add(
                asyncIO(providePosterApi().queryNotice(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId))
                        .subscribe({
                            val rushOnOff = it.rush
                            val dispatchOnOff = it.dispatch
                            findViewById<SwitchButton>(R.id.sb_grab).setCheckedImmediatelyNoEvent(rushOnOff)
                            findViewById<SwitchButton>(R.id.sb_dispatch).setCheckedImmediatelyNoEvent(dispatchOnOff)
                            // A missing local key reads as true. A preference is rewritten only
                            // when it differs from the server. For example, if the server has
                            // rush=false and nothing is stored, "grabNotice" becomes false.
                            val rushLocal = prefs.getBoolean("grabNotice", true)
                            val dispatchLocal = prefs.getBoolean("dispatchNotice", true)
                            if (rushLocal != rushOnOff) {
                                prefs.edit().putBoolean("grabNotice", rushOnOff).apply()
                            }
                            if (dispatchLocal != dispatchOnOff) {
                                prefs.edit().putBoolean("dispatchNotice", dispatchOnOff).apply()

                            }
                        }, {
                            Log.e("SettingsActivity", "queryNotice", it)
                        })
        )

        // Each switch stores its own key and then sends the full pair, reading the other switch's
        // current state. For example, turning grab off while dispatch is on sends NoticeReq(false,
        // true). With no current session the user id is sent as an empty string. Success is
        // ignored, and a failure is only logged, so the switch keeps its new position.
        findViewById<SwitchButton>(R.id.sb_grab).setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("grabNotice", isChecked).apply()
            asyncIO(providePosterApi().updateNotice(
                    ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: "",
                    NoticeReq(isChecked, findViewById<SwitchButton>(R.id.sb_dispatch).isChecked)))
                    .subscribe({

                    }, {
                        Log.e("SettingsActivity", "updateNotice", it)
                    })
        }

        findViewById<SwitchButton>(R.id.sb_dispatch).setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("dispatchNotice", isChecked).apply()
            asyncIO(providePosterApi().updateNotice(
                    ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: "",
                    NoticeReq(findViewById<SwitchButton>(R.id.sb_grab).isChecked, isChecked)))
                    .subscribe({

                    }, {
                        Log.e("SettingsActivity", "updateNotice", it)
                    })
        }

        // The password row is shown only when appConfig.mine.changePassword is true; otherwise it
        // stays hidden.
        findViewById<RelativeLayout>(R.id.rl_reset_password).visibility =
                if (ServiceFactory.getInstance().options.appConfig.mine.changePassword) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

        // Each click asks the account manager whether the current user already has a password, and
        // the answer chooses the screen opened in openPasswordScreen. Errors are only logged, so
        // nothing opens.
        findViewById<RelativeLayout>(R.id.rl_reset_password).setOnClickListener {
            val accountManager = FinoChatClient.getInstance().accountManager()
            val userId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
            accountManager.isPasswordExists(userId, object : FinoCallBack<Boolean> {
                override fun onError(code: Int, message: String?) {
                    Log.e("SettingsActivity", "isPasswordExists", Exception("$code: $message"))
                }

                override fun onProgress(code: Int, data: String?) {
                }

                override fun onSuccess(data: Boolean) {
                    openPasswordScreen(data)
                }
            })
        }

        findViewById<RelativeLayout>(R.id.rl_theme_setting).setOnClickListener {
            ARouter.getInstance().build("/finomine/themeSetting").navigation(this)
            StatisticsManager.onEvent("click", "me_setting_theme")
        }

        // Confirming the dialog logs out only when appType equals AppType.STAFF.value. In that
        // case the "fino.logout" event is sent after logout, and for any other app type the dialog
        // just closes.
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            alert(getString(R.string.swan_logout_hint)) {
                positiveButton(R.string.exit) {
                    if (ServiceFactory.getInstance().options.appType == AppType.STAFF.value) {
                        FinoChatClient.getInstance().accountManager().logout()
                        FinoChatClient.getInstance().notificationManager.notifyEvent("fino.logout", null)
                    }
                }

                negativeButton(R.string.cancel) {

                }
            }.show()
        }

        findViewById<CommonItemView>(R.id.feedback).visibility =
                if (ServiceFactory.getInstance().options.appConfig.setting.feedback) { View.VISIBLE } else { View.GONE }

        // The feedback page URL is the trimmed API base URL with a fixed path appended, opened in
        // WebViewActivity with a fixed title, and the click is also recorded as a statistics
        // event.
        findViewById<CommonItemView>(R.id.feedback).setOnClickListener {
            val url = ServiceFactory.getInstance().options.apiURLTrimmed + "/complaint/report/h5/#/feedback"
            WebViewActivity.start(this, url, "全局反馈")
            StatisticsManager.onEvent("click", "me_setting_suggest")
        }
    }

    /**
     * true routes to the change-password screen; false routes to the register screen in this
     * module.
     */
    private fun openPasswordScreen(hasPassword: Boolean) {
        val path = if (hasPassword) {
            "/finomine/changePasswordActivity"
        } else {
            "/finocustomerservice/swanRegisterActivity"
        }
        ARouter.getInstance().build(path).navigation(this)
    }

    private fun getVersionName() = getAppVersion(this)

    /**
     * Unregistering the theme receiver here pairs with its registration in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver)
    }
}
