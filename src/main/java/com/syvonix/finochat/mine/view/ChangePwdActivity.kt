/*
 * Lets the user change their password. Three text fields control whether the confirm button is
 * enabled. The click handler checks the input locally and then submits it through
 * requestPasswordUpdate. When the license feature isSwan is set, an RSA public key is fetched
 * first and, if the response asks for it, both passwords are encrypted. Both network subscriptions
 * go into onDestroyDisposer, so they are disposed with the activity.
 */
package com.syvonix.finochat.mine.view

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.model.account.UpdatePassword
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.RsaUtils

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fc_activity_change_pwd.*

@Route(path = RouterMap.MINE_CHANGE_PASSWORD_ACTIVITY)
class ChangePwdActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_change_pwd)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Enables the button only when each trimmed field has at least 6 characters; for
                // example, a 5-character old password keeps it disabled. This is also what
                // re-enables the button after showError has disabled it.
                bt_confirm.isEnabled = old_pwd_input.text!!.trim().length >= 6
                        && new_pwd_input.text!!.trim().length >= 6
                        && confirm_pwd_input.text!!.trim().length >= 6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Hides any shown error as soon as any field starts to change.
                tipsView.visibility = View.GONE
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Ignore
            }
        }

        old_pwd_input.addTextChangedListener(watcher)
        new_pwd_input.addTextChangedListener(watcher)
        confirm_pwd_input.addTextChangedListener(watcher)

        bt_confirm.setOnClickListener {
            val oldPwd = old_pwd_input.text!!.trim().toString()
            val newPwd = new_pwd_input.text!!.trim().toString()
            val confirmPwd = confirm_pwd_input.text!!.trim().toString()

            // The old password is not rechecked here, so its 6-character minimum rests on the
            // watcher alone.
            if (newPwd.length < 6 || confirmPwd.length < 6) {
                showError("密码不少于6个字符")
            } else if (oldPwd == newPwd) {
                showError("新旧密码不能相同")
            } else if (newPwd != confirmPwd) {
                showError("确认密码与新密码不一致")
            } else if (!Regex("[0-9]+").containsMatchIn(newPwd)
                || !Regex("[a-z]+").containsMatchIn(newPwd)
                || !Regex("[A-Z]+").containsMatchIn(newPwd)
            ) {
                // Reached when the new password lacks an ASCII digit, a lowercase letter or an
                // uppercase letter; for example, "abcdef1" fails for lack of an uppercase letter.
                showError("新密码必须包含大小写字母和数字")
            } else {
                if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan) {
                    // Encrypt the passwords with the server's RSA key when required; abort if the key cannot be fetched
                    val disposable = apiService.getRsaPublicKey().asyncIO()
                        .subscribe({
                            // The crypto flag in the response decides whether to encrypt, so the
                            // trimmed plain passwords may still be sent on this branch.
                            val finalOldPwd = if (it.crypto) RsaUtils.encrypt(it.publicKey, oldPwd)
                            else oldPwd
                            val finalNewPwd = if (it.crypto) RsaUtils.encrypt(it.publicKey, newPwd)
                            else newPwd
                            requestPasswordUpdate(finalOldPwd, finalNewPwd)
                        }, {
                            // If the key fetch fails, no update request is sent; the user only
                            // sees the generic failure message.
                            ErrorLogger.accept(it)
                            showError("修改密码失败，请稍后重试")
                        })
                    onDestroyDisposer.add(disposable)
                } else {
                    requestPasswordUpdate(oldPwd, newPwd)
                }
            }
        }
    }

    // Disables the button so the same input can't be resubmitted; the next edit in any field
    // clears the message and rechecks the lengths.
    private fun showError(msg: String) {
        bt_confirm.isEnabled = false
        tipsView.visibility = View.VISIBLE
        tipsView.text = msg
    }

    private fun requestPasswordUpdate(oldPwd: String, newPwd: String) {
        // The !! on myUserId throws if there is no current session or it has no user id.
        val d = RetrofitUtil.apiService().updatePassword(
            ServiceFactory.getInstance().sessionManager.currentSession?.myUserId!!,
            UpdatePassword(oldPwd, newPwd)
        ).asyncIO().onError {
            // Shows the server's error text in tipsView; ErrorLogger below also receives the error
            // and logs it.
            showError(it.error)
        }.subscribe({
            Toast.makeText(this@ChangePwdActivity, R.string.finomine_change_password_succeed, Toast.LENGTH_SHORT).show()
            StatisticsManager.onEvent("done", "me_setting_password")
            // Closes the screen only after the update succeeds.
            finish()
        }, ErrorLogger)
        onDestroyDisposer.add(d)
    }

    // Logs the throwable's localized message under this activity's tag, and serves as the error
    // consumer for both requests.
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("ChangePwdActivity", t.localizedMessage)
        }

    }
}
