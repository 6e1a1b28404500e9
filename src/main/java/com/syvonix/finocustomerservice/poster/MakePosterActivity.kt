/*
 * Collects the inputs for a poster built from a template passed in the launching intent, then
 * hands them to SharePosterActivity. onCreate wires up the form: a product or activity picker
 * chosen by template.posterTypeId, referral code, reason and word fields with length limits and
 * live counters, and a source selector that appears only when the app switch turns on online
 * staff. The picker screens report back through onActivityResult, which fills product or
 * activityDetail. Tapping the make button saves the code, fetches staff details, requests a sense
 * id for a payload built from source, and only then starts the share screen and finishes this one.
 */
package com.syvonix.finocustomerservice.poster

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.components.text.MaxLengthFilter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.model.ActivityDetail
import com.syvonix.finocustomerservice.model.Product
import com.syvonix.finocustomerservice.model.Template
import com.syvonix.finocustomerservice.model.TemplateTypeId
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finocustomerserviceapi.Staff
import com.jakewharton.rxbinding2.widget.RxTextView
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.Observable
import io.reactivex.functions.Function3
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.net.URLEncoder
import java.util.UUID

internal class MakePosterActivity : BaseActivity() {

    /**
     * Read from the intent on first use and reused after that; the code below dereferences it
     * without a null check, so it relies on the launching intent carrying EXTRA_TEMPLATE.
     */
    private val template by lazy { intent.getParcelableExtra<Template>("EXTRA_TEMPLATE") }
    private val posterTypeName by lazy { intent.getStringExtra("EXTRA_POSTER_TYPE_NAME") }
    /**
     * Defaults to 0 when the extra is absent and is passed through unchanged as
     * EXTRA_POSTER_INDEX.
     */
    private val index by lazy { intent.getIntExtra("EXTRA_POSTER_INDEX", 0) }
    /**
     * When present, reason and word prefill their fields near the end of onCreate; the click
     * handler's local word shadows this property.
     */
    private val reason by lazy { intent.getStringExtra("EXTRA_REASON") }
    private val word by lazy { intent.getStringExtra("EXTRA_WORD") }
    /**
     * Set from the intent in onCreate and replaced by picker results; only the one matching the
     * template type is forwarded.
     */
    private var product: Product? = null
    private var activityDetail: ActivityDetail? = null
    /**
     * Keeps the last referral code under the key "code" so the field is prefilled on later
     * launches.
     */
    private val posterPref by lazy { PreferenceManager.getDefaultSharedPreferences(applicationContext) }
    private val loading by lazy { loadingDialog("生成中") }
    private var staff: Staff? = null
    /**
     * Picks which share payload is built in the make handler; only the bottom sheet changes it.
     */
    private var source = "STUDIO_HOME"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the previous selection and its label untouched.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // Matches the request code used for ProductsActivity in the choose-item listener.
            256 -> {
                product = data?.getParcelableExtra("EXTRA_PRODUCT")
                // Setting this label makes productObservable emit again, so the make button's
                // enabled state is re-evaluated.
                findViewById<TextView>(R.id.tv_product).text = product?.name
            }
            // Matches the ActivitiesActivity request code; a null topic shows as an empty label.
            512 -> {
                activityDetail = data?.getParcelableExtra("EXTRA_ACTIVITY")
                findViewById<TextView>(R.id.tv_product).text = activityDetail?.topic ?: ""
            }
            else -> return
        }

        findViewById<TextView>(R.id.tv_product).setTextColor(Color.parseColor("#333333"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_poster)

        val toolbar = findViewById<Toolbar>(R.id.tb_poster_info)
        initToolBar(toolbar)

        findViewById<RelativeLayout>(R.id.rl_choose_item).setOnClickListener {
            // A PRODUCT template opens the product list and any other type opens the activity
            // list; for types that are neither, this row is hidden further down.
            if (template.posterTypeId == TemplateTypeId.PRODUCT.value) {
                startActivityForResult<ProductsActivity>(256)
            } else {
                startActivityForResult<ActivitiesActivity>(512)
            }
        }

        // Restores the saved code and puts the cursor after its last character.
        findViewById<EditText>(R.id.et_referral_code).setText(posterPref.getString("code", ""))
        findViewById<EditText>(R.id.et_referral_code).setSelection(posterPref.getString("code", "")!!.length)

        // The caller may preselect an item; if both extras are present, the activity label wins
        // because it is applied second.
        product = intent.getParcelableExtra("EXTRA_PRODUCT")
        activityDetail = intent.getParcelableExtra("EXTRA_ACTIVITY")

        product?.let {
            findViewById<TextView>(R.id.tv_product).text = it.name ?: ""
            findViewById<TextView>(R.id.tv_product).setTextColor(Color.parseColor("#333333"))
        }
        activityDetail?.let {
            findViewById<TextView>(R.id.tv_product).text = it.topic ?: ""
            findViewById<TextView>(R.id.tv_product).setTextColor(Color.parseColor("#333333"))
        }

        // RxTextView.textChanges emits the current text on subscribe, so combineLatest produces a
        // first value straight away.
        val productObservable = RxTextView.textChanges(findViewById<TextView>(R.id.tv_product))
        val refCodeObservable = RxTextView.textChanges(findViewById<EditText>(R.id.et_referral_code))
        val reasonObservable = RxTextView.textChanges(findViewById<EditText>(R.id.et_referral_reason))

        // The button is enabled when the label is non-empty and not the "unselected" string, or
        // when posterTypeId is 2 or more. For example, type 0 with the unselected label gives
        // false, while type 3 gives true whatever the label says. The code and reason values do
        // not change the result; they only trigger re-evaluation.
        onDestroyDisposer += Observable.combineLatest(
                productObservable, refCodeObservable, reasonObservable,
                Function3<CharSequence, CharSequence, CharSequence, Boolean> { product, code, reason ->
                    (product.isNotEmpty() && product != getString(R.string.unselected)) || template.posterTypeId >= 2
                }
        )
                .subscribe(
                        {
                            findViewById<Button>(R.id.bt_make_poster).isEnabled = it
                        },
                        {
                            Log.e("MakePosterActivity", it.localizedMessage)
                        }
                )

        // Both stay hidden until appSwitch answers, and stay hidden if that request fails.
        findViewById<TextView>(R.id.choose_arcode).visibility = View.GONE
        findViewById<TextView>(R.id.qrcode).visibility = View.GONE

        // provide the selector to choose arcode when the online staff function is turned on
        onDestroyDisposer += orderApi.appSwitch().asyncIO().subscribe({
            // Shown only when online staff is on and the template is neither PRODUCT nor ACTIVITY.
            val show = it.feature.isOnlineStaffs && !listOf(TemplateTypeId.PRODUCT.value, TemplateTypeId.ACTIVITY.value).contains(template.posterTypeId)
            findViewById<TextView>(R.id.choose_arcode).visibility = if (show) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.qrcode).visibility = if (!show) View.GONE else View.VISIBLE
        }, {
            Log.e("MakePosterActivity", "appswitch", it)
        })

        findViewById<TextView>(R.id.qrcode).setOnClickListener {
            val sheetView = com.kennyc.bottomsheet.BottomSheet.Builder(this)
            // The item ids drive the listener below: 1 selects STUDIO_HOME, 2 selects
            // ONLINE_ADD_STAFF, and 0 dismisses without changing source.
            sheetView.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 1, "工作室首页", 0))
            sheetView.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 2, "在线增员", 0))
            sheetView.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 0, "取消", 0))
            sheetView.setListener(SimpleBottomSheetListener(null, { _, item, _ ->
                when (item.itemId) {
                    0 -> {} // do nothing
                    else -> {
                        // Any id other than 0 and 1 maps to ONLINE_ADD_STAFF, and the label
                        // changes with the source.
                        source = if (item.itemId == 1) "STUDIO_HOME" else "ONLINE_ADD_STAFF"
                        findViewById<TextView>(R.id.qrcode).text = if (item.itemId == 1) "工作室首页" else "在线增员"
                    }
                }
            }))

            sheetView.show()
        }

        findViewById<Button>(R.id.bt_make_poster).setOnClickListener {
            // The dialog is hidden again when staff comes back null, or in doFinally once the
            // sense id request ends.
            loading.toggleVisibility(true)
            val code = findViewById<EditText>(R.id.et_referral_code).text.toString().trim()
            val text = findViewById<EditText>(R.id.et_referral_reason).text.toString().trim()
            val word = findViewById<EditText>(R.id.et_referral_word).text.toString().trim()

            // The code is saved before any network step, so it persists even if generation later
            // fails.
            posterPref.edit().putString("code", code).apply()

            // Declared var because staff fields and the share URL are appended later; each +=
            // builds a new array.
            var b = arrayOf<Pair<String, Any?>>(
                    "EXTRA_TEMPLATE" to template,
                    "EXTRA_POSTER_INDEX" to index,
                    "EXTRA_POSTER_TYPE_ID" to template.posterTypeId,
                    "EXTRA_POSTER_TYPE_NAME" to posterTypeName,
                    "EXTRA_CODE" to code,
                    "EXTRA_REASON" to text,
                    "EXTRA_WORD" to word
            )

            // Only the selection matching the template type is forwarded; other types add neither
            // extra.
            if (template.posterTypeId == TemplateTypeId.PRODUCT.value) {
                b += "EXTRA_PRODUCT" to product
            } else if (template.posterTypeId == TemplateTypeId.ACTIVITY.value) {
                b += "EXTRA_ACTIVITY" to activityDetail
            }

            ARouter.getInstance().navigation(ConsultService::class.java).run {
                // currentSession!! throws if no session exists; the callback result decides
                // whether generation continues.
                staffDetail(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId) { staff ->
                    if (staff == null) {
                        loading.toggleVisibility(false)
                        showErrorDialog()
                        return@staffDetail
                    }

                    this@MakePosterActivity.staff = staff
                    b += "EXTRA_NAME" to staff.name
                    b += "EXTRA_DEPARTMENT" to staff.departments
                    // Only the first role is sent, or an empty string when there are no roles.
                    val role = staff.roles?.firstOrNull() ?: ""
                    b += "EXTRA_ROLE" to role
                    b += "EXTRA_COMPANY" to staff.company
                    b += "showGroup" to staff.showGroup

                    // Takes the first share applet entry whose shareType is SWAN_IM, or null when
                    // none matches.
                    val shareParams = ServiceFactory.getInstance().options.swan.shareAppletParams.values.find {
                        it.params().shareType == ("SWAN_IM")
                    }?.params()

                    val userId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
                    // A fresh id on every tap; it goes into the studio payload and is forwarded as
                    // EXTRA_SHARE_ID.
                    val shareId = UUID.randomUUID().toString()

                    // For STUDIO_HOME this gives "type=VIEW_STUDIO&value=" plus the URL-encoded
                    // JSON of staffId and shareId. Otherwise it gives REDIRECT_TO_PAGE with a page
                    // path and a query whose fcid is the current user id.
                    val contentValue = if (source == "STUDIO_HOME") {
                        "type=VIEW_STUDIO&value=" + URLEncoder.encode(
                                mapOf("staffId" to userId, "shareId" to shareId).toJson(),
                                "utf-8"
                        )
                    } else {
                        "type=REDIRECT_TO_PAGE&value=" + URLEncoder.encode(
                                mapOf(
                                        "page" to "/packages/kunlun/pages/addmembers/index",
                                        "query" to mapOf("fcid" to ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                                ).toJson(),
                                "utf-8"
                        )
                    }

                    // doFinally hides the loading dialog on both success and error, so neither
                    // branch below hides it.
                    onDestroyDisposer += apiService.getWechatSenseId(SenseIdReq(contentValue)).asyncIO()
                            .doFinally {
                                loading.toggleVisibility(false)
                            }
                            .subscribe({
                                if (shareParams != null) {
                                    // Strips one trailing slash, then URL-encodes the path; for
                                    // example, "pages/x/" becomes "pages%2Fx".
                                    val encodePage =
                                            URLEncoder.encode((shareParams.path as String).removeSuffix("/"), "utf-8")
                                    // Builds the QR share endpoint from the API base, share type,
                                    // the returned senseId, the encoded path and the session
                                    // authorization token.
                                    val url =
                                            "${ServiceFactory.getInstance().options.apiURLTrimmed}/api/v1/wechat-service/wxa/qrcode/share?" +
                                                    "type=${shareParams.shareType as String}&senseId=${it.senseId}&path=$encodePage&jwt=${ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.authorization}"
                                    // Only this branch adds EXTRA_URL and EXTRA_SHARE_ID; the else
                                    // branch forwards the bundle as built so far.
                                    val params = b + ("EXTRA_URL" to url) + ("EXTRA_SHARE_ID" to shareId)
                                    startActivity<SharePosterActivity>(*params)
                                    // Finishing here takes this form off the back stack once the
                                    // share screen opens.
                                    finish()
                                } else {
                                    val params = b
                                    startActivity<SharePosterActivity>(*params)
                                    finish()
                                }
                                // Recorded after navigation, using the template id, the poster
                                // type name and the title, or an empty string when there is no
                                // title.
                                StatisticsManager.onEvent("done", "work_poster_create",
                                        "id" to template.templateId, "title" to posterTypeName, "content" to (template.title ?: ""))
                            }, {
                                showErrorDialog()
                            })
                }
            }
        }

        // The title names what to pick. Other types hide the picker and reason inputs and show the
        // word inputs instead.
        if (template.posterTypeId == TemplateTypeId.PRODUCT.value) {
            findViewById<TextView>(R.id.tv_title).text = "选择产品*"
        } else if (template.posterTypeId == TemplateTypeId.ACTIVITY.value) {
            findViewById<TextView>(R.id.tv_title).text = "选择活动*"
        } else {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_choose_item).visibility = View.GONE
            findViewById<TextView>(R.id.tv_product).visibility = View.GONE
            findViewById<TextView>(R.id.tv_referral_reason_title).visibility = View.GONE
            findViewById<EditText>(R.id.et_referral_reason).visibility = View.GONE
            findViewById<TextView>(R.id.tv_referral_word).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_referral_word).visibility = View.VISIBLE
        }

        // These limits match the maximums in the counter titles below (15, 20, 50).
        findViewById<EditText>(R.id.et_referral_code).filters = arrayOf(MaxLengthFilter(15))
        findViewById<EditText>(R.id.et_referral_word).filters = arrayOf(MaxLengthFilter(20))
        findViewById<EditText>(R.id.et_referral_reason).filters = arrayOf(MaxLengthFilter(50))

        // Prefills the reason from the intent and moves the cursor to the end.
        reason?.run {
            findViewById<EditText>(R.id.et_referral_reason).setText(this)
            findViewById<EditText>(R.id.et_referral_reason).setSelection(this.length)
        }

        word?.run {
            findViewById<EditText>(R.id.et_referral_word).setText(this)
            findViewById<EditText>(R.id.et_referral_word).setSelection(this.length)
        }

        // Each counter shows the current length over its limit and turns red exactly at the limit;
        // typing 15 characters, for example, shows "(15/15)" in red.
        onDestroyDisposer += RxTextView.textChanges(findViewById<EditText>(R.id.et_referral_code))
                .subscribe {
                    findViewById<TextView>(R.id.tv_referral_code_title).text = "推荐码 (${it.length}/15)"
                    findViewById<TextView>(R.id.tv_referral_code_title)
                            .setTextColor(if (it.length == 15) Color.RED else Color.parseColor("#666666"))
                }

        onDestroyDisposer += RxTextView.textChanges(findViewById<EditText>(R.id.et_referral_word))
                .subscribe {
                    findViewById<TextView>(R.id.tv_referral_word).text = "推荐语 (${it.length}/20)"
                    findViewById<TextView>(R.id.tv_referral_word)
                            .setTextColor(if (it.length == 20) Color.RED else Color.parseColor("#666666"))
                }

        onDestroyDisposer += RxTextView.textChanges(findViewById<EditText>(R.id.et_referral_reason))
                .subscribe {
                    findViewById<TextView>(R.id.tv_referral_reason_title).text = "推荐理由 (${it.length}/50)"
                    findViewById<TextView>(R.id.tv_referral_reason_title)
                            .setTextColor(if (it.length == 50) Color.RED else Color.parseColor("#666666"))
                }

        // color the title from the asterisk to the end
        var text = findViewById<TextView>(R.id.tv_title).text.toString()
        // The span runs from the asterisk to the end of the title, so only the asterisk and
        // anything after it are recoloured.
        val spannableStr = SpannableString(text)
        spannableStr.setSpan(
                ForegroundColorSpan(Color.parseColor("#ea4335")), text.indexOf("*"), text.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_title).text = spannableStr
    }

    /**
     * A single-button alert whose button only dismisses it; it is shown when staff details are
     * null or the sense id request fails.
     */
    private fun showErrorDialog() {
        alert {
            title = "生成失败"
            message = "生成失败，请稍后重试"
            positiveButton("确定") { }
        }.show()
    }

}
