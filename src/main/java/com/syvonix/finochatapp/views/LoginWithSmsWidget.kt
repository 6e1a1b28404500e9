/*
 * A login form for phone number plus SMS code, built as a RelativeLayout that inflates its own
 * child views. Two text watchers keep the login button enabled only while the phone field holds 11
 * digits and the code field holds 6. Tapping the get-code view sends the phone number to the SMS
 * endpoint; an HTTP 200 reply starts a 59-tick countdown. During the countdown,
 * stateIsGettingVerification stops the phone watcher from re-enabling that view. Login taps are
 * throttled and passed to FinoChatClient's loginWithSms, with arguments and navigation chosen by
 * the app type, and server or SDK errors go to remindErrorTextView.
 */
package com.syvonix.finochatapp.views

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.model.account.VerificationRsp
import com.syvonix.finochat.repository.account.RetailAccountHelper
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatapp.R
import com.syvonix.finochatapp.modules.login.ui.SplashActivity
import com.syvonix.utility.views.ClearableEditText
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import retrofit2.Response

class LoginWithSmsWidget : RelativeLayout {

    private lateinit var loginPhoneEditText: ClearableEditText
    private lateinit var loginCodeEditText: ClearableEditText
    private lateinit var getVerificationTextView: TextView
    private lateinit var loginBtn: Button
    private lateinit var remindErrorTextView: TextView

    /**
     * Set true when the countdown subscribes and false when it completes; the phone watcher reads
     * it, so editing the number mid-countdown cannot re-enable the get-code view.
     */
    private var stateIsGettingVerification = false

    /**
     * The only constructor takes an AttributeSet, so the widget is meant to be created from XML;
     * inflating into this must happen first, because the findViewById calls below search the
     * inflated children.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_login_sms, this)

        loginPhoneEditText = findViewById(R.id.et_login_phone)
        loginCodeEditText = findViewById(R.id.et_login_code)
        getVerificationTextView = findViewById(R.id.tv_get_verification)
        loginBtn = findViewById(R.id.btn_login)
        remindErrorTextView = findViewById(R.id.tv_remind_error)

        loginPhoneEditText.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // The filter cuts typing or pasting at 11 characters, so the length == 11 checks below
            // mean the field is full.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    this@LoginWithSmsWidget.findViewById<View>(R.id.tv_remind_error).visibility = View.GONE
                    if (!stateIsGettingVerification) {
                        // Typing the 11th digit enables the get-code view and deleting one
                        // disables it again, except while a countdown owns the view's state.
                        getVerificationTextView.isEnabled = s.length == 11
                    }
                    remindErrorTextView.visibility = View.GONE
                    // The button needs both fields, so this watcher reads the code field too; for
                    // example, an 11-digit phone with a 5-digit code keeps it disabled.
                    loginBtn.isEnabled = loginPhoneEditText.text.toString().length == 11 && loginCodeEditText.text.toString().length == 6
                }
            })
        }

        loginCodeEditText.apply {
            hint = "请输入验证码"
            inputType = InputType.TYPE_CLASS_NUMBER
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // This mirrors the phone watcher, so whichever field changes last decides the
                // button state; it also hides any earlier error.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    remindErrorTextView.visibility = View.GONE
                    loginBtn.isEnabled =
                        loginPhoneEditText.text.toString().length == 11 && s!!.length == 6
                }

            })
        }

        getVerificationTextView.apply {
            // Disabled at start, because the phone field is empty and no code can be requested
            // yet.
            isEnabled = false
            setOnClickListener {
                // The request runs on the IO scheduler and its results come back on the main
                // thread, so the view updates in the callbacks touch views on the UI thread.
                RetrofitUtil.apiService().getLoginSms(loginPhoneEditText.text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onLoading { isLoading ->
                        run {
                            // The loading flag is inverted, so the view cannot be tapped again
                            // while a request is in flight.
                            getVerificationTextView.isEnabled = !isLoading
                        }
                    }
                    .subscribe(Consumer<Response<VerificationRsp>> {
                        // Only status 200 counts as sent; any other status, such as 400, goes to
                        // the else branch, which reads the "error" field of the JSON error body.
                        if (it.code() == 200) {
                            remindErrorTextView.visibility = GONE
                            if (context != null) {
                                val toast = Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            // Countdown before another code can be requested
                            var subscription: Subscription? = null
                            // interval(0, 1s) emits 0, 1, 2, … and take(59) keeps the first 59
                            // ticks; map turns them into 59 down to 1, so the label counts 59s…1s
                            // and completes on the last tick; dropped backpressure skips ticks the
                            // main thread cannot keep up with.
                            Flowable.interval(0L, 1L, java.util.concurrent.TimeUnit.SECONDS)
                                .onBackpressureDrop()
                                .take(59)
                                .map { l -> 59 - l }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Subscriber<Long> {
                                    // Restores the label and re-enables the view only if the phone
                                    // number is still 11 digits; for example, if the user cut it
                                    // to 10 during the countdown, the view stays disabled.
                                    override fun onComplete() {
                                        getVerificationTextView.text = "重发动态码"
                                        getVerificationTextView.isEnabled =
                                            loginPhoneEditText.text.toString().length == 11
                                        stateIsGettingVerification = false
                                        subscription?.cancel()

                                    }

                                    // Disables the view and raises the flag before the first tick;
                                    // requesting Long.MAX_VALUE lets every tick flow without
                                    // further demand calls.
                                    override fun onSubscribe(s: Subscription?) {
                                        getVerificationTextView.isEnabled = false
                                        stateIsGettingVerification = true
                                        subscription = s
                                        s?.request(Long.MAX_VALUE)
                                    }

                                    override fun onNext(t: Long?) {
                                        getVerificationTextView.text = "重新获取" + t + "s"
                                    }

                                    // Re-enables the view so the user is not locked out if the
                                    // timer fails.
                                    override fun onError(t: Throwable?) {
                                        t?.printStackTrace()
                                        getVerificationTextView.isEnabled = true
                                    }

                                })
                        } else {
                            remindErrorTextView.text = JSONObject(it.errorBody()!!.string()).get("error").toString()
                            remindErrorTextView.visibility = View.VISIBLE
                        }
                    }, Consumer<Throwable> {
                        it.printStackTrace()
                        remindErrorTextView.text = "Service unavailable"
                        remindErrorTextView.visibility = View.VISIBLE
                    })
            }
        }

        loginBtn.apply {
            isEnabled = false
            // throttleFirst passes the first click and drops the rest for 3 seconds; taps at 0 s,
            // 1 s, 2.5 s and 3.2 s start logins only at 0 s and 3.2 s.
            RxView.clicks(this@LoginWithSmsWidget.findViewById<View>(R.id.btn_login))
                .throttleFirst(3L, TimeUnit.SECONDS)
                .subscribe {
                    val phone: String = loginPhoneEditText.text.toString()
                    val code: String = loginCodeEditText.text.toString()
                    ServiceFactory.getInstance().apply {
                        // The branch is picked by comparing the configured appType with the enum
                        // values; if neither matches, the click does nothing.
                        if (options.appType == AppType.STAFF.value) {
                            // The staff path passes null as the third argument, while the retail
                            // path passes "phone".
                            FinoChatClient.getInstance().accountManager().loginWithSms(phone, code, null,
                                object : FinoCallBack<Map<String, Any>> {
                                    // Closes the hosting Activity on success.
                                    override fun onSuccess(data: Map<String, Any>?) {
                                        (context as Activity).finish()
                                    }

                                    // The SDK's progress callback opens SplashActivity, in both
                                    // the staff and retail paths.
                                    override fun onProgress(status: Int, statusMsg: String) {
                                        if (context != null) {
                                            context.startActivity<SplashActivity>()
                                        }
                                    }

                                    // The SDK's error text replaces any earlier message and makes
                                    // the error view visible.
                                    override fun onError(errCode: Int, error: String) {
                                        remindErrorTextView.text = error
                                        remindErrorTextView.visibility = View.VISIBLE
                                    }

                                }
                            )
                        } else if (options.appType == AppType.RETAIL.value) {
                            FinoChatClient.getInstance().accountManager().loginWithSms(phone, code, "phone",
                                object : FinoCallBack<Map<String, Any>> {
                                    override fun onSuccess(data: Map<String, Any>?) {
                                        // A retail login reloads the launcher through
                                        // RetailAccountHelper instead of finishing the current
                                        // Activity.
                                        RetailAccountHelper.reloadLauncherActivity()
                                    }

                                    override fun onProgress(status: Int, statusMsg: String) {
                                        if (context != null)
                                            context.startActivity<SplashActivity>()
                                    }

                                    override fun onError(errCode: Int, error: String) {
                                        remindErrorTextView.text = error
                                        remindErrorTextView.visibility = View.VISIBLE
                                    }

                                }
                            )
                        }
                    }
                }
        }
    }
}
