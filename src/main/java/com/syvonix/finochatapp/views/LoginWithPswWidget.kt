/*
 * A login form view for an account and password. It inflates its layout, refills the last saved
 * account from the "ext" preferences, and enables the login button only while both fields hold
 * text. A throttled click handler reads both fields and branches on the app type from the
 * ServiceFactory options. Staff logins show a loading dialog and record a statistics event, while
 * retail logins set the login level to "phone". Both paths pass the credentials to the
 * FinoChatClient account manager, whose callback starts SplashActivity on progress and, on error,
 * either shows a toast or falls back to loginGuest.
 */
package com.syvonix.finochatapp.views

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.repository.account.RetailAccountHelper
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatapp.R
import com.syvonix.finochatapp.modules.login.ui.SplashActivity
import com.syvonix.finochatapp.utils.buryLoginSuccess
import com.syvonix.finochatapp.utils.location
import com.syvonix.utility.views.ClearableEditText
import com.jakewharton.rxbinding2.view.RxView
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class LoginWithPswWidget : RelativeLayout {

    /**
     * Built only when the staff branch first shows it; the staff callbacks later dismiss this same
     * instance.
     */
    private val loadingDialog: Dialog by lazy(LazyThreadSafetyMode.NONE) { context.loadingDialog() }

    private lateinit var loginBtn: Button
    private lateinit var loginAccountEditText: ClearableEditText
    private lateinit var loginPswEditText: ClearableEditText

    private lateinit var preferences: SharedPreferences
    
    /**
     * This is the only constructor and it needs attrs, so the view is built by layout inflation;
     * init runs after super, so context is ready.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_login_psw, this)
        loginAccountEditText = findViewById(R.id.et_login_account)
        loginPswEditText = findViewById(R.id.et_login_psw)
        loginBtn = findViewById(R.id.btn_login)
        val watcher: TextWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Both fields share this watcher, so an edit to either one checks the pair again;
                // for example, account "a" with an empty password leaves the button disabled.
                loginBtn.isEnabled = loginAccountEditText.text!!.isNotEmpty() && loginPswEditText.text!!.isNotEmpty()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        }
        preferences = context.getSharedPreferences("ext", Context.MODE_PRIVATE)
        val account = preferences.getString("account", "")
        // A saved value is restored only when it is non-empty, and the cursor is placed at its
        // end.
        if (!account.isNullOrEmpty()) {
            loginAccountEditText.setText(account)
            loginAccountEditText.setSelection(account.length)
        }
        // The watchers are added after the saved account is filled in, so the button's first state
        // comes from the layout until the first edit.
        loginAccountEditText.addTextChangedListener(watcher)
        loginPswEditText.addTextChangedListener(watcher)
        // throttleFirst lets only the first tap in each 3-second window through, so quick repeated
        // taps start one login.
        RxView.clicks(findViewById<View>(R.id.btn_login)).throttleFirst(3, TimeUnit.SECONDS).subscribe {
            val account: String = loginAccountEditText.text.toString()
            val psw: String = loginPswEditText.text.toString()
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(psw)) {
                val options = ServiceFactory.getInstance().options
                // Only the staff and retail values are handled; any other app type ignores the
                // click.
                if (options.appType == AppType.STAFF.value) {
                    loadingDialog.show()
                    StatisticsManager.onEvent("click","login_icon")
                    FinoChatClient.getInstance().accountManager().login(account,psw,object : FinoCallBack<Map<String, Any>> {
                        override fun onSuccess(data: Map<String, Any>?) {
                            loadingDialog.dismiss()
                            buryLoginSuccess(location(context))
                        }

                        override fun onError(errCode: Int, error: String) {
                            Log.d("LoginActivity", error)
                            loadingDialog.dismiss()
                            Toast.makeText(context,error,Toast.LENGTH_LONG).show()
                        }

                        override fun onProgress(progress: Int, currentStep: String) {
                            // The cast needs the host context to be an Activity; the account is
                            // saved here so the next form can refill it.
                            context.startActivity<SplashActivity>()
                            (context as Activity).finish()
                            preferences.edit().putString("account",account).apply()
                        }
                    })
                } else if (options.appType == AppType.RETAIL.value) {
                    RetailAccountHelper.loginActivityLevel = "phone"
                    FinoChatClient.getInstance().accountManager().login(account, psw, "phone", object : FinoCallBack<Map<String, Any>> {
                        override fun onSuccess(data: Map<String, Any>?) {
                            RetailAccountHelper.reloadLauncherActivity()
                        }

                        override fun onError(errCode: Int, error: String) {
                            Log.d("LoginActivity", error)
                            // On a retail error the message is only logged, and loginGuest is
                            // called instead of showing a toast.
                            loginGuest(context)
                        }

                        override fun onProgress(progress: Int, currentStep: String) {
                            context.startActivity<SplashActivity>()
                        }
                    })
                }
            } else {
                // Reached when either field is empty at click time, even though the watcher
                // normally keeps the button disabled in that case.
                Toast.makeText(context, "用户名或密码为空", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
