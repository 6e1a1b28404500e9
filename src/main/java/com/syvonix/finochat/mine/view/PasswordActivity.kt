/*
 * A six-digit PIN pad for setting, changing or verifying the cloud secret password, run in one of
 * four modes picked by the "type" intent extra. Each digit or delete tap goes through setInput,
 * which updates currentInput and calls updateDots. Once six digits are entered, updateDots calls
 * handlePassword, which acts according to the mode. The two set modes ask for the password twice,
 * keeping the first entry in firstPassword until the second one matches. The old-password check
 * does not change anything itself: it finishes and relaunches this activity in the new-password
 * mode, passing the old password along.
 */
package com.syvonix.finochat.mine.view

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.model.ErrorRsp
import com.syvonix.finochat.model.UserPassword
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.crypto.CloudSecretManager
import com.syvonix.finochat.rest.cloudSecretApi
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.MD5Utils
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import retrofit2.HttpException

/**
 * The screen is opened through the router path. The caller must supply EXTRA_TYPE; without it, or
 * with an unknown value, the screen shows no titles and ignores a full six-digit entry.
 */
@Route(path = RouterMap.MINE_CLOUD_PASSWORD_ACTIVITY)
class PasswordActivity : BaseActivity() {
    /**
     * The four PASSWORD_TYPE values are the only modes the when-blocks below handle.
     * EXTRA_OLD_PASSWORD is set only by the old-password check when it relaunches this activity.
     */
    companion object {
        private const val EXTRA_TYPE = "type"

        private const val PASSWORD_TYPE_SET_PASSWORD = "SET_PASSWORD"
        private const val PASSWORD_TYPE_SET_NEW_PASSWORD = "SET_NEW_PASSWORD"
        private const val PASSWORD_TYPE_VERIFY_PASSWORD = "VERIFY_PASSWORD"
        private const val PASSWORD_TYPE_VERIFY_SET_PASSWORD = "VERIFY_SET_PASSWORD"

        const val EXTRA_OLD_PASSWORD = "EXTRA_OLD_PASSWORD"
    }

    /**
     * Read lazily from the intent once and never changed, so a screen stays in one mode for its
     * whole life. It can be null.
     */
    val type by lazy { intent.getStringExtra(EXTRA_TYPE) }
    /**
     * An empty value means the first entry of a two-step set flow is still expected. A non-empty
     * value means the next six digits are the confirmation.
     */
    private var firstPassword = ""
    /**
     * Holds the digits typed so far. setInput keeps it at zero to six characters.
     */
    private var currentInput = ""

    /**
     * Every known mode shows a confirmation dialog instead of leaving straight away. Only the
     * positive button calls the superclass back handling, so the negative button keeps the screen
     * open.
     */
    override fun onBackPressed() {
        when (type) {
            PASSWORD_TYPE_SET_PASSWORD -> {
                alert {
                    message = "是否取消开启云密钥?"
                    positiveButton("是") {
                        super.onBackPressed()
                    }
                    negativeButton("否") {}
                }.show()
            }

            PASSWORD_TYPE_SET_NEW_PASSWORD,
            PASSWORD_TYPE_VERIFY_PASSWORD -> {
                alert {
                    message = "云密钥密码尚未修改成功，是否要放弃本次修改？"
                    positiveButton("放弃修改") {
                        super.onBackPressed()
                    }
                    negativeButton("取消") {}
                }.show()
            }

            PASSWORD_TYPE_VERIFY_SET_PASSWORD -> {
                alert {
                    message = "将无法再读取加密信息"
                    positiveButton("是") {
                        super.onBackPressed()
                    }
                    negativeButton("否") {}
                }.show()
            }

            else -> {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        listOf<TextView>(
                findViewById(R.id.num0),
                findViewById(R.id.num1),
                findViewById(R.id.num2),
                findViewById(R.id.num3),
                findViewById(R.id.num4),
                findViewById(R.id.num5),
                findViewById(R.id.num6),
                findViewById(R.id.num7),
                findViewById(R.id.num8),
                findViewById(R.id.num9)
        ).forEach { num ->
            num.setOnClickListener {
                // Appends the tapped button's own text. A seventh digit makes a string of length
                // 7, which setInput drops unchanged.
                setInput(currentInput + num.text)
            }
        }
        findViewById<ImageView>(R.id.del).setOnClickListener {
            if (currentInput.isNotEmpty()) {
                // Removes the last digit: with "12345", lastIndex is 4, so substring(0, 4) leaves
                // "1234".
                setInput(currentInput.substring(0, currentInput.lastIndex))
            }
        }
        // Sets the labels for the first step. At this point firstPassword is still empty.
        updateTitles()
    }

    /**
     * Shows one dot per typed digit. For input "12", indices 0 and 1 are visible and dots 3–6 are
     * invisible but still take up layout space.
     */
    private fun updateDots(input: String) {
        listOf<ImageView>(
                findViewById(R.id.dot1),
                findViewById(R.id.dot2),
                findViewById(R.id.dot3),
                findViewById(R.id.dot4),
                findViewById(R.id.dot5),
                findViewById(R.id.dot6)
        ).forEachIndexed { index, imageView ->
            imageView.visibility = if (index < input.length) View.VISIBLE else View.INVISIBLE
        }
        // Reaching six digits triggers handling at once, with no confirm button. The handler's
        // calls to setInput("") come back here with length 0, so this does not loop.
        if (input.length == 6) {
            handlePassword(input)
        }
    }

    /**
     * The labels for the two set modes depend on firstPassword, so this must run again whenever
     * firstPassword changes.
     */
    private fun updateTitles() {
        when (type) {
            PASSWORD_TYPE_SET_PASSWORD -> {
                setTitle("设置加密密码")
                val notice = findViewById<TextView>(R.id.notice)
                val subTitle = findViewById<TextView>(R.id.subTitle)
                if (firstPassword.isEmpty()) {
                    notice.text = "设置密码"
                    subTitle.text = "请设置密码，用于验证端到端密钥"
                } else {
                    notice.text = "再次输入密码"
                    subTitle.text = "请再次输入以验证密钥"
                }
            }
            PASSWORD_TYPE_SET_NEW_PASSWORD -> {
                setTitle("修改云密钥密码")
                val notice = findViewById<TextView>(R.id.notice)
                val subTitle = findViewById<TextView>(R.id.subTitle)
                if (firstPassword.isEmpty()) {
                    notice.text = "设置新密码"
                    subTitle.text = "请输入新密码"
                } else {
                    notice.text = "再次输入新密码"
                    subTitle.text = "请再次输入新密码，完成密码修改"
                }
            }
            PASSWORD_TYPE_VERIFY_PASSWORD -> {
                setTitle("修改云密钥密码")
                findViewById<TextView>(R.id.notice).text = "验证旧密码"
                findViewById<TextView>(R.id.subTitle).text = "请输入现在的密码"
            }
            PASSWORD_TYPE_VERIFY_SET_PASSWORD -> {
                setTitle("验证加密密码")
                findViewById<TextView>(R.id.notice).text = "验证加密密码"
                findViewById<TextView>(R.id.subTitle).text = "请输入密码以验证身份"
            }
        }
    }

    private fun handlePassword(password: String) {
        when (type) {
            PASSWORD_TYPE_SET_PASSWORD -> {
                // On the first entry, stores the digits, clears the pad and switches the labels to
                // the confirmation prompt.
                if (firstPassword.isEmpty()) {
                    firstPassword = password
                    setInput("")
                    updateTitles()
                } else {
                    if (password != firstPassword) {
                        alert("两次输入的密码不一致\n请重新设置新密码") {
                            positiveButton(android.R.string.ok) {}
                        }.show()
                        // On a mismatch, discards the first entry too, so the user starts over
                        // from step one.
                        firstPassword = ""
                        setInput("")
                        updateTitles()
                    } else {
                        // Gives the plain password to the manager. The activity finishes whether
                        // this succeeds or fails; only the toast differs.
                        CloudSecretManager.INSTANCE.openCloudSecret(password)
                                .subscribe({
                                    toast("开启成功")
                                    finish()
                                }, {
                                    Log.e("PasswordActivity", "openCloudSecret", it)
                                    toast("开启失败")
                                    finish()
                                })
                    }
                }
            }
            PASSWORD_TYPE_SET_NEW_PASSWORD -> {
                if (firstPassword.isEmpty()) {
                    firstPassword = password
                    setInput("")
                    updateTitles()
                } else {
                    if (password != firstPassword) {
                        alert {
                            message = "两次密码不一致\n请重新设置新密码"
                            positiveButton(android.R.string.ok) {}
                        }.show()
                        firstPassword = ""
                        setInput("")
                        updateTitles()
                    } else {
                        // This is the plain old password that the old-password check put into the
                        // relaunch intent.
                        val oldPassword = intent.getStringExtra(EXTRA_OLD_PASSWORD)
                        CloudSecretManager.INSTANCE.changePassword(oldPassword, password)
                                .subscribe({
                                    toast("修改成功")
                                    finish()
                                }, {
                                    Log.e("PasswordActivity", "changePassword", it)
                                    toast("修改失败")
                                    finish()
                                })
                    }
                }
            }
            PASSWORD_TYPE_VERIFY_PASSWORD -> {
                // Sends the current user's id and an MD5 hex digest of the digits to the server
                // check. A current session must exist, or the !! throws.
                val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()
                val userId = session!!.myUserId
                cloudSecretApi.checkPassword(UserPassword(userId, MD5Utils.getMD5String(password))).asyncIO()
                        .subscribe({
                            // Closes this verify screen before opening a new one in the
                            // new-password mode. Back then does not return to the verify step.
                            finish()
                            startActivity<PasswordActivity>(EXTRA_TYPE to PASSWORD_TYPE_SET_NEW_PASSWORD,
                                    EXTRA_OLD_PASSWORD to password
                            )
                        }, {
                            Log.e("PasswordActivity", "checkPassword", it)
                            // Tries to read the HTTP error body as ErrorRsp. Any parse exception,
                            // or an error that is not an HttpException, gives null.
                            val errorRsp = (it as? HttpException)?.let {
                                try {
                                    gson.fromJson(it.response()!!.errorBody()?.charStream(), ErrorRsp::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                            }
                            // Only errcode "1005" gets the blocking alert dialog. Every other
                            // failure, including a null errorRsp, falls to the short toast.
                            if (errorRsp?.errcode == "1005") {
                                alert {
                                    message = "密码错误\n请重新输入旧密码"
                                    positiveButton(android.R.string.ok) {}
                                }.show()
                            } else {
                                toast("验证失败")
                            }
                            // The screen stays open after a failure, so the pad is cleared for
                            // another try.
                            setInput("")
                            updateTitles()
                        })
            }
            PASSWORD_TYPE_VERIFY_SET_PASSWORD -> {
                // Success closes the screen. On failure only the input is cleared: the labels do
                // not change in this mode, so updateTitles is not needed.
                CloudSecretManager.INSTANCE.verifySetPassword(password)
                        .subscribe({
                            toast("验证成功")
                            finish()
                        }, {
                            Log.e("PasswordActivity", "verifyPassword", it)
                            alert {
                                message = "密码错误"
                                positiveButton(android.R.string.ok) {}
                            }.show()
                            setInput("")
                        })
            }
        }
    }

    /**
     * Ignores input longer than six characters, which keeps the dots and the six-digit trigger in
     * step with currentInput.
     */
    private fun setInput(input: String) {
        if (input.length <= 6) {
            currentInput = input
            updateDots(input)
        }
    }
}
