/*
 * Drives the staff login screen, which offers three ways to sign in: account and password, phone
 * and verification code, and company code with account and password. The view model's loginType
 * value picks which input group is visible, and the login button calls the matching view model
 * method. Each result stream closes the loading dialog, and on success it saves the login type and
 * the entered identifiers to the "ext" preferences, then opens SplashActivity. onResume reads
 * those saved values back so the last method and its fields come back pre-filled.
 */
package com.syvonix.finochatapp.modules.login.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.text.isMobileNum
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.view.highClick
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.repository.ThemeKit
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.widget.RadioTab
import com.syvonix.finochat.widget.TimingTextView
import com.syvonix.finochatapp.R
import com.syvonix.finochatapp.modules.login.ui.viewModel.LoginViewModel
import com.syvonix.finochatapp.modules.login.ui.viewModel.Resource
import com.syvonix.finochatapp.utils.buryLoginSuccess
import com.syvonix.finochatapp.utils.locate
import com.syvonix.finochatapp.utils.location

import kotlinx.android.synthetic.main.activity_staff_login.*

import org.jetbrains.anko.startActivity

class StaffLoginActivity : AppCompatActivity() {

    /**
     * Uses no synchronisation, because it is created and used only from UI callbacks on the main
     * thread.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) { loadingDialog() }
    /**
     * Assigned in onCreate, which runs before onResume and before any login result can arrive, so
     * every read here happens after it is set.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * The view model is scoped to this activity, so it keeps its state across configuration
     * changes.
     */
    private val loginVm by lazy {
        ViewModelProviders.of(this)[LoginViewModel::class.java]
    }

    /**
     * Keys in the "ext" preferences file: the login type as an Int, and the last identifiers as
     * Strings.
     */
    companion object {
        const val KEY_LOGIN_TYPE = "loginType"
        const val KEY_LOGIN_ACCOUNT = "loginAccount"
        const val KEY_LOGIN_PHONE = "loginPhone"
        const val KEY_LOGIN_ID_CODE = "loginIdCode"
        const val KEY_LOGIN_ID_ACCOUNT = "loginIdAccount"
    }

    /**
     * Only String and Int values are stored; a value of any other type is dropped without error.
     * apply() writes to disk in the background.
     */
    private fun cacheLoginInfo(key: String, value: Any) {
        when (value) {
            is String -> preferences.edit()
                .putString(key, value)
                .apply()
            is Int -> preferences.edit()
                .putInt(key, value)
                .apply()
        }
    }

    private fun loginAccount() {
        // The dialog stays up until the loginAccount observer gets a Success or an Error.
        loadingDialog.show()
        loginVm.loginAccount(liv_account.getText(), pwv_login.getContent())
    }

    private fun loginCode() {
        loadingDialog.show()
        loginVm.loginCode(liv_phone.getText(), liv_code.getText())
    }

    private fun loginCodeId() {
        loadingDialog.show()
        loginVm.loginCodeId(liv_id_code.getText(), liv_company_account.getText(), pwv_company_login.getContent())
    }

    // 100: account and password, 101: phone and verification code, 102: company login
    private fun onTypeSelect(type: Int?) {
        // For 102 only the outer groups are switched, so the code and account sub-groups keep the
        // visibility they had before. A null or unknown type falls back to the password layout.
        when (type) {
            101 -> {
                fl_login_person.visibility = View.VISIBLE
                rl_login_company.visibility = View.GONE
                rl_login_code.visibility = View.VISIBLE
                rl_login_account.visibility = View.GONE
            }
            102 -> {
                fl_login_person.visibility = View.GONE
                rl_login_company.visibility = View.VISIBLE
            }
            else -> {
                fl_login_person.visibility = View.VISIBLE
                rl_login_company.visibility = View.GONE
                rl_login_code.visibility = View.GONE
                rl_login_account.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeKit.INSTANCE.apply(this)
        setContentView(R.layout.activity_staff_login)
        locate(this)
        // The preferences must be ready before onResume reads the cached login.
        preferences = getSharedPreferences("ext", Context.MODE_PRIVATE)
        bt_settings.visibility = View.GONE
        // Tapping the terms text in the protocol line opens the terms page, built on the
        // configured API base URL, in a web view.
        tv_user_protocol.highClick("《金易联平台用户服务协议》、") {
            WebViewActivity.start(
                this,
                "${ServiceFactory.getInstance().getOptions().apiURLTrimmed}/statics/terms/terms.html"
            )
        }
        // Tapping the privacy text opens the privacy page the same way.
        tv_user_protocol.highClick("《隐私政策》") {
            WebViewActivity.start(
                this,
                "${ServiceFactory.getInstance().getOptions().apiURLTrimmed}/statics/terms/privacy.html"
            )
        }
        bt_settings.setOnClickListener {
            startActivity<LoginSettingsActivity>()
        }
        // Every change of loginType switches the visible input group, including changes caused by
        // the tab clicks below.
        loginVm.loginType.observe(this, Observer {
            onTypeSelect(it)
        })
        liv_code.setImeOptions(EditorInfo.IME_ACTION_DONE)
        pwv_login.setImeOptions(EditorInfo.IME_ACTION_DONE)
        pwv_company_login.setImeOptions(EditorInfo.IME_ACTION_DONE)
        // Only errors from requesting a code are shown here; an error with a null message shows
        // nothing.
        loginVm.getCode.observe(this, Observer {
            if (it is Resource.Error) {
                val errorMsg = it.message
                if (errorMsg != null) {
                    val toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })

        // The get-code action is enabled only while the phone text passes isMobileNum, and this is
        // checked again on every edit.
        liv_phone.textChangeEvents().asyncIO()
            .subscribe {
                liv_code.setActionEnable(it.isMobileNum())
            }
        // The login button follows the agreement checkbox, so it stays disabled until the user
        // accepts.
        cb_agree.setOnCheckedChangeListener { _, isChecked ->
            bt_login.isEnabled = isChecked
        }
        rt_login.setTabSelectedListener(object : RadioTab.ITabSelectedListener {
            override fun onTabSelected(index: Int) {
                // Tab indices other than 0 and 1 are ignored.
                when (index) {
                    0 -> loginVm.select(104)
                    1 -> loginVm.select(103)
                }
            }
        })
        tv_login_pwd.setOnClickListener {
            loginVm.selectType(100)
        }
        tv_login_code.setOnClickListener {
            loginVm.selectType(101)
        }
        tv_forget_password.setOnClickListener {
            ARouter.getInstance()
                .build("/finocustomerservice/swanRegisterActivity")
                .navigation(this)
        }
        bt_login.setOnClickListener {
            // If the type is null or not one of 100, 101 or 102, no login starts, but the click
            // event below is still recorded.
            when (loginVm.loginType.value) {
                100 -> {
                    loginAccount()
                }
                101 -> {
                    loginCode()
                }
                102 -> {
                    loginCodeId()
                }
            }
            StatisticsManager.onEvent("click", "login_icon")
        }
        // Countdown for the verification code button, driven by TimingTextView.
        liv_code.listener = object : TimingTextView.OnTimingListener {
            override fun onComplete() {
                // When the countdown ends, the button label and its white colour are restored so a
                // new code can be requested.
                liv_code.setActionText("获取验证码")
                liv_code.setActionTextColor(Color.parseColor("#ffffff"))
            }

            override fun onKick(cancel: Boolean) {
                // A code is requested only when onKick reports cancel as true. The text is greyed
                // on every kick.
                if (cancel) {
                    loginVm.getCode(liv_phone.getText())
                }
                liv_code.setActionTextColor(Color.parseColor("#9b9b9b"))
            }

            override fun onTick(seconds: Long) {
                // Shows the seconds left out of 60. For example, seconds = 15 shows 45s.
                liv_code.setActionText("重新发送(${60 - seconds}s)")
            }
        }
        loginVm.loginAccount.observe(this, Observer {
            // Only the type and account name are cached, never the password. finish() removes this
            // screen from the back stack once the splash screen opens.
            if (it is Resource.Success) {
                loadingDialog.dismiss()
                cacheLoginInfo(KEY_LOGIN_TYPE, 100)
                cacheLoginInfo(KEY_LOGIN_ACCOUNT, liv_account.getText())
                buryLoginSuccess(location(this))
                startActivity<SplashActivity>()
                finish()
            } else if (it is Resource.Error) {
                loadingDialog.dismiss()
                Toast.makeText(this, it.message, Toast.LENGTH_LONG)
                    .show()
            }
        })
        loginVm.loginCodeId.observe(this, Observer {
            if (it is Resource.Success) {
                loadingDialog.dismiss()
                // The company code and company account are both cached so onResume can refill both
                // fields.
                cacheLoginInfo(KEY_LOGIN_TYPE, 102)
                cacheLoginInfo(KEY_LOGIN_ID_CODE, liv_id_code.getText())
                cacheLoginInfo(KEY_LOGIN_ID_ACCOUNT, liv_company_account.getText())
                buryLoginSuccess(location(this))
                startActivity<SplashActivity>()
                finish()
            } else if (it is Resource.Error) {
                loadingDialog.dismiss()
                // A null message is shown as an empty toast rather than being passed through as
                // null.
                Toast.makeText(this, it.message ?: "", Toast.LENGTH_LONG)
                    .show()
            }
        })
        loginVm.loginCode.observe(this, Observer {
            if (it is Resource.Success) {
                loadingDialog.dismiss()
                // Only the phone number is cached; the verification code is not.
                cacheLoginInfo(KEY_LOGIN_TYPE, 101)
                cacheLoginInfo(KEY_LOGIN_PHONE, liv_phone.getText())
                buryLoginSuccess(location(this))
                startActivity<SplashActivity>()
                finish()
            } else if (it is Resource.Error) {
                loadingDialog.dismiss()
                Toast.makeText(this, it.message, Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // 0 means no successful login has been cached yet, so the form keeps its default state.
        val type = preferences.getInt(KEY_LOGIN_TYPE, 0)
        if (type != 0) {
            onTypeSelect(type)
            // The fields are refilled on every resume, so any text typed before the activity was
            // paused is replaced with the cached values.
            liv_account.setContent(preferences.getString(KEY_LOGIN_ACCOUNT, "") ?: "", true)
            liv_phone.setContent(preferences.getString(KEY_LOGIN_PHONE, "") ?: "", true)
            liv_id_code.setContent(preferences.getString(KEY_LOGIN_ID_CODE, "") ?: "", false)
            liv_company_account.setContent(preferences.getString(KEY_LOGIN_ID_ACCOUNT, "") ?: "", true)
            // For 100 and 101 the click below goes through the same listeners as a user tap, which
            // calls selectType and updates loginType. For 102 the method returns early after
            // selecting tab 1, so no text view is clicked.
            val id = when (type) {
                100 -> {
                    rt_login.select(0)
                    R.id.tv_login_pwd
                }
                101 -> {
                    rt_login.select(0)
                    R.id.tv_login_code
                }
                102 -> {
                    rt_login.select(1)
                    return
                }
                else -> return
            }
            findViewById<TextView>(id).performClick()
        }
    }

}
