/*
 * Builds the settings screen. In onCreate each row is tied to a flag from the ServiceFactory
 * options or the license service, to another screen, or to a reactive pipeline through
 * SettingViewModel for push notifications and cache size. An update check fetches version records
 * from cloudSecretApi, and showUpdateDialog uses isNewerVersion to decide whether to offer a
 * download link. Logout publishes a "fino.logout" event before logging out. A local
 * "THEME_CHANGED" broadcast recreates the activity; its receiver is registered at the end of
 * onCreate and removed in onDestroy.
 */
package com.syvonix.finochat.mine.view

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.content.gotoLaunch
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.mine.settings.SettingViewModel
import com.syvonix.finochat.model.version.Data
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.rest.cloudSecretApi
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.CommonItemView
import com.syvonix.utility.views.LoadingDialog
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.kyleduo.switchbutton.SwitchButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.startActivity
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

@Route(path = RouterMap.MINE_SETTING_ACTIVITY)
class SettingActivity : BaseActivity() {
    /**
     * Created on first use by the update check; LazyThreadSafetyMode.NONE skips locking around
     * that first creation.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this, "加载中")
    }

    /**
     * Assigned in onCreate before any subscription reads it.
     */
    private lateinit var viewModel: SettingViewModel

    /**
     * recreate() rebuilds the whole activity, so every row and subscription is set up again after
     * a theme change broadcast.
     */
    private val themeChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            recreate()
        }
    }

    /**
     * Shows a toast when no version record came back, or when the record is not newer than the
     * running sdkVersion. Otherwise it shows a dialog whose positive button opens data.url with an
     * ACTION_VIEW intent. When sdkVersion is null the comparison is skipped and the dialog is
     * always shown.
     */
    private fun showUpdateDialog(data: Data?) {
        if (data == null) {
            Toast.makeText(this, "没有找到合适升级版本", Toast.LENGTH_SHORT).show()
            return
        }
        val currentVersion =
            ServiceFactory.getInstance().getOptions().sdkVersion
        if (currentVersion != null) {
            if (!isNewerVersion(data.version, currentVersion)) {
                Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show()
                return
            }
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle("发现了新版本：${data.version}")
        builder.setMessage(data.remarks)
        builder.setPositiveButton("前去更新") { _, _ ->
            this.startActivity(Intent().setAction("android.intent.action.VIEW").setData(Uri.parse(data.url)))
        }
        // The shared DismissClickListener only closes the dialog.
        builder.setNegativeButton("取消", DismissClickListener)
        builder.show()
    }

    /**
     * Compares dotted numeric versions after cutting everything from the first "-" or "_", so
     * "1.2.3-beta" is read as 1.2.3. It returns false when either side is null or empty, and false
     * when the two are equal.
     */
    private fun isNewerVersion(newVersionName: String?, oldVersionName: String?): Boolean {
        if (TextUtils.isEmpty(newVersionName) || TextUtils.isEmpty(oldVersionName)) {
            return false
        }
        val newVersion = newVersionName!!.substringBefore("-").substringBefore("_")
        val oldVersion = oldVersionName!!.substringBefore("-").substringBefore("_")
        // dropLastWhile removes empty pieces left by a trailing dot, so "1.2." splits into two
        // segments.
        val newVersionArray = newVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val oldVersionArray = oldVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // With the same segment count, the first differing segment decides. If all segments match,
        // the loop ends and the final return false applies, e.g. "1.2.3" vs "1.2.3".
        if (newVersionArray.size == oldVersionArray.size) {
            for (i in newVersionArray.indices) {
                val new = Integer.parseInt(newVersionArray[i])
                val old = Integer.parseInt(oldVersionArray[i])
                if (new > old) {
                    return true
                } else if (new < old) {
                    return false
                }
            }
        } else {
            if (newVersionArray.size > oldVersionArray.size) {
                for (i in oldVersionArray.indices) {
                    val new = Integer.parseInt(newVersionArray[i])
                    val old = Integer.parseInt(oldVersionArray[i])
                    if (new > old) {
                        return true
                    } else if (new < old) {
                        return false
                    } else if (oldVersionArray.size == 1) {
                        return newVersionArray.drop(1).any { Integer.parseInt(it) != 0 }
                    } else if (i != oldVersionArray.size - 1) {
                        continue
                    } else {
                        // Old is used up and equal so far: true if any new segment after index i
                        // is non-zero, e.g. "1.0.0" vs "1.0" is false.
                        for (j in i + 1 until newVersionArray.size) {
                            if (Integer.parseInt(newVersionArray[j]) != 0) {
                                return true
                            } else if (j == newVersionArray.size - 1) {
                                return false
                            }
                        }
                    }
                }
            } else {
                // When new has fewer segments, a tie through new's last segment returns false, so
                // "1.2" is never newer than "1.2.3".
                for (i in newVersionArray.indices) {
                    val new = Integer.parseInt(newVersionArray[i])
                    val old = Integer.parseInt(oldVersionArray[i])
                    if (new > old) {
                        return true
                    } else if (new < old) {
                        return false
                    } else if (i == newVersionArray.size - 1) {
                        return false
                    }
                }
            }
        }
        return false
    }
    /**
     * The Disposables returned by subscribe in this method are not kept.
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fc_activity_setting)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        val txtVersion = findViewById<TextView>(R.id.app_version)
        // The !! requires sdkVersion to be set in the options before this screen opens.
        txtVersion.text = ServiceFactory.getInstance().getOptions().sdkVersion!!


        // 创建ViewModel，SettingViewModel有一个 notificationEnabled 变量，保存了推送开启状态
        viewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // 订阅notificationEnabled变化
        viewModel.notificationEnabled.bindToLifecycle(this).subscribe {
            val switchButton = findViewById<SwitchButton>(R.id.switch_button)
            switchButton.setCheckedImmediatelyNoEvent(it)
        }

        // 每次点击都会触发switchButton的CheckedChanges事件
        val notificationChanges = findViewById<SwitchButton>(R.id.switch_button).checkedChanges()
                // 切换io线程，调用setNotificationEnabled(it)修改配置
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .flatMap { viewModel.setNotificationEnabled(it) }
        // 订阅在mainthread
        notificationChanges.bindToLifecycle(this).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val switchButton = findViewById<SwitchButton>(R.id.switch_button)
                    switchButton.setCheckedNoEvent(it)
                }

        findViewById<LinearLayout>(R.id.font_setting).setOnClickListener {
            startActivity<FontSettingActivity>()
        }

        // The theme row and its divider are made visible here unconditionally.
        findViewById<LinearLayout>(R.id.theme_setting).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.theme_setting).setOnClickListener {
            startActivity<ThemeSettingActivity>()
        }

        findViewById<View>(R.id.dividerOne).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.clear_cache).setOnClickListener {
            // TODO 国际化
            val dialog = alert(Appcompat) {
                message = "确认清除缓存?"
                positiveButton("清除") {
                    // clearCache emits whether the clear succeeded, and the result is shown in a
                    // snackbar anchored to the toolbar. cacheSize is then read again so the row
                    // shows the size that remains after clearing.
                    val cacheSizeChanges = viewModel.clearCache(this@SettingActivity)
                        // 清除后的回调
                        .doOnNext {
                            Snackbar.make(toolbar, if (it) "清除成功" else "清除失败", Snackbar.LENGTH_SHORT).show()
                        }
                        // 获取缓存大小
                        .flatMap {
                            viewModel.cacheSize(this@SettingActivity)
                        }
                    cacheSizeChanges.bindToLifecycle(this@SettingActivity).subscribe {
                        findViewById<TextView>(R.id.cache_size).text = it
                    }
                }

                negativeButton(android.R.string.cancel, ClearCacheCancelAction)
            }

            // The positive button exists only after the dialog is shown, so it is recoloured red
            // after show().
            dialog.show().apply {
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED)
            }
        }

        findViewById<CommonItemView>(R.id.device_manage).getTitleView().setTextSize(17.toFloat())
        // The device management row appears only when appConfig.mine.deviceManagement is true.
        findViewById<CommonItemView>(R.id.device_manage).visibility = if (ServiceFactory.getInstance().getOptions().appConfig.mine.deviceManagement) View.VISIBLE else View.GONE

        findViewById<CommonItemView>(R.id.device_manage).setOnClickListener {
            startActivity<DeviceManageActivity>()
        }

        // The security settings row appears only when the license enables end-to-end encryption.
        findViewById<LinearLayout>(R.id.securitySetting).visibility =
                if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isE2EEncryption()) View.VISIBLE else View.GONE

        findViewById<LinearLayout>(R.id.securitySetting).setOnClickListener {
            startActivity<SecurityE2EActivity>()
        }

        // With updateCheck enabled the version row is clickable. Otherwise it is relabelled as
        // version info, its arrow is hidden, and it gets no click handler.
        if (ServiceFactory.getInstance().getOptions().appConfig.mine.updateCheck) {
            findViewById<LinearLayout>(R.id.updateCheck).visibility = View.VISIBLE
            findViewById<TextView>(R.id.app_version).text = ServiceFactory.getInstance().getOptions().sdkVersion
            findViewById<LinearLayout>(R.id.updateCheck).setOnClickListener {
                // The loading dialog opens when the request is subscribed and is dismissed on both
                // success and error.
                val versionCheck = cloudSecretApi.updateVersion()
                        .asyncIO()
                        .doOnSubscribe { loadingDialog.show("正在检查更新") }
                        .doOnError { loadingDialog.dismiss() }
                        .doOnSuccess { loadingDialog.dismiss() }
                versionCheck.bindToLifecycle(this)
                        .subscribe({
                            // Only the first record of the returned list is used. A null or empty
                            // list passes null, which shows the no-version toast.
                            val data = it.data?.firstOrNull()
                            showUpdateDialog(data)
                        }, {
                            Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show()
                            Log.e("SettingActivity", "updateCheck", it)
                        })
            }
        } else {
            findViewById<LinearLayout>(R.id.updateCheck).visibility = View.VISIBLE
            findViewById<TextView>(R.id.app_version_name).text = "版本信息"
            findViewById<TextView>(R.id.app_version).text = ServiceFactory.getInstance().getOptions().sdkVersion
            findViewById<ImageView>(R.id.app_version_arrow).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.aboutUs).visibility =
                if (ServiceFactory.getInstance().getOptions().appConfig.mine.aboutUs) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.aboutUs).setOnClickListener {
            // Navigates by an ARouter path string instead of a class reference.
            ARouter.getInstance().build("/finoaboutus/aboutUsActivity").navigation(this)
        }


        // 每次进入设置页面时显示缓存大小
        val cacheSize = viewModel.cacheSize(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        cacheSize.bindToLifecycle(this).subscribe {
            findViewById<TextView>(R.id.cache_size).text = it
        }

        // 退出
        findViewById<TextView>(R.id.logout).clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    val dialog = alert(Appcompat, R.string.finomine_confirm_quit) {
                        positiveButton("退出") {
                            // The event map holds this activity under "activity" plus every entry
                            // of the current session's credential payload. putAll runs afterwards,
                            // so a payload key named "activity" replaces the activity. The !!
                            // requires a current session.
                            val map = hashMapOf<String, Any>("activity" to this@SettingActivity).apply {
                                ServiceFactory.getInstance().getSessionManager().getCurrentSession()!!.credentials.payload?.let {
                                    putAll(it)
                                }
                            }
                            // Observers receive the event before logout() runs. If nobody observes
                            // "fino.logout", the activity itself sends the app to the launch
                            // screen.
                            ServiceFactory.getInstance().getNotificationManager().notifyEvent("fino.logout", map)
                            ServiceFactory.getInstance().getAccountManager().logout()
                            if (!ServiceFactory.getInstance().getNotificationManager().hasObserver("fino.logout"))
                                applicationContext.gotoLaunch()

                        }

                        negativeButton(R.string.cancel, LogoutCancelAction)
                    }

                    dialog.show().apply {
                        getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED)
                    }
                }
        val appConfig = ServiceFactory.getInstance().getOptions().appConfig
        // The change-password row is hidden when the flag is off and gets a click handler only
        // when it is on.
        if (!appConfig.mine.changePassword ){
            findViewById<LinearLayout>(R.id.changePassword).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.changePassword).setOnClickListener {
                startActivity<ChangePwdActivity>()
            }
        }

        findViewById<LinearLayout>(R.id.feedback).visibility = if (ServiceFactory.getInstance().getOptions().appConfig.setting.feedback) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.feedback).clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // The feedback page URL is built from the trimmed API base URL plus a
                    // screenshot query flag; taps use the same one-second throttle as logout.
                    val url = "${ServiceFactory.getInstance().getOptions().apiURLTrimmed}/complaint/report/h5/#/feedback?withScreenShot=true"
                    WebViewActivity.start(this, url, "全局反馈")
                }
        // Paired with the unregister call in onDestroy, which runs before super, so the receiver
        // is attached only while this activity instance exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(themeChangedReceiver, IntentFilter("THEME_CHANGED"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeChangedReceiver)
        super.onDestroy()
    }
}
