/*
 * Shows and edits the signed-in staff member's profile: it fetches the details from the poster
 * API, binds them into the layout's text views and template check boxes, and lets each row open an
 * editor or a picker. Text fields and the company go out to ProfileEditActivity or
 * OwingCompanyActivity with a per-field request code, and onActivityResult uses that code to route
 * the returned value into the matching view. Template choice and employment years are sent to the
 * server directly from this screen. Subscriptions are added to onDestroyDisposer or bound to the
 * lifecycle, and each UpdateAudio event on RxBus triggers a full reload.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finocustomerservice.api.CustomerServiceApi
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finochat.modules.base.BasePersonalDetailActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.mine.company.OwingCompanyActivity
import com.syvonix.finocustomerservice.model.Company
import com.syvonix.finocustomerservice.model.PersonalDetail
import com.syvonix.finocustomerservice.model.Profile
import com.syvonix.finocustomerservice.model.UpdateAudio
import com.syvonix.finocustomerservice.model.UpdateSmartCardReq
import java.util.concurrent.TimeUnit
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import org.jetbrains.anko.startActivityForResult

class TrialPersonalDetailActivity : BasePersonalDetailActivity() {
    //region 个人信息

    private var personalDetail: PersonalDetail? = null

    /**
     * personalDetail holds the result of the latest successful load and stays null until then.
     * This method fills every profile view from it.
     */
    private fun bindDetails() {


        // Does nothing while personalDetail is null, so until the first load succeeds the views
        // keep what the layout or earlier results put there.
        this.personalDetail?.let { content ->
            findViewById<TextView>(R.id.tvName).setContent(
                content.name,
                getString(R.string.empty_name_hint)
            )
            // Shows only the first role. A null roles list and an empty one both fall back to the
            // empty-job hint.
            findViewById<TextView>(R.id.tvRoles).setContent(
                content.roles?.let { roles ->
                    if (roles.isNullOrEmpty())
                        getString(R.string.empty_job_hint)
                    else
                        roles.first()
                } ?: getString(R.string.empty_job_hint),
                getString(R.string.empty_job_hint)
            )
            findViewById<TextView>(R.id.tv_company).setContent(
                content.company?.name,
                getString(R.string.empty_company_hint)
            )
            findViewById<TextView>(R.id.tvPracticeNum).setContent(
                content.practiceNum
            )
            // Both -1 and null clear the field. Any value above 10 collapses to one over-ten
            // label, so the 11 the picker stores for its last entry reads back as that same label.
            // For example, 3 shows as "3年" and 11 shows as "10年以上".
            content.employmentTime?.run {
                when (this) {
                    -1 -> {
                        findViewById<TextView>(R.id.tvEmploymentTime).setContent( "")
                    }
                    else -> {
                        val newEmploymentTime =
                            if (this > 10) {
                                "10年以上"
                            } else {
                                "$this" + "年"
                            }
                        findViewById<TextView>(R.id.tvEmploymentTime).setContent( newEmploymentTime)
                    }
                }
            } ?: kotlin.run {
                findViewById<TextView>(R.id.tvEmploymentTime).setContent( "")
            }
            findViewById<TextView>(R.id.tvDepartment).setContent(
                content.department
            )
            findViewById<TextView>(R.id.tvHotLine).setContent(
                content.hotline
            )
            findViewById<TextView>(R.id.tv_phone).setContent(
                content.phone,
                getString(R.string.unset)
            )
            findViewById<TextView>(R.id.tv_wechat).setContent(
                content.wechat,
                getString(R.string.unset)
            )
            // A template other than the two literals, or a missing card detail, leaves both boxes
            // unchecked. Setting isChecked here also runs the listeners from initTemplateSelection
            // whenever a box's state actually changes.
            this.findViewById<CheckBox>(R.id.cb_classic).isChecked =
                content.visitingCardDetail?.template == "classic"
            this.findViewById<CheckBox>(R.id.cb_business).isChecked =
                content.visitingCardDetail?.template == "business"
        }
    }

    //endregion

    //region 智能名片

    private fun updateSmartCard(template: String) {
        // Success is dropped and a failure shows a toast. The request is disposed when the
        // activity is destroyed.
        this.onDestroyDisposer += CustomerServiceApi.OrderApi.updateSmartCard(providePosterApi(), null, UpdateSmartCardReq(
                    template = template
                ), 1, null)
            .asyncIO()
            .onError {
                Toast.makeText(this, it.error, Toast.LENGTH_SHORT).show()
            }
            .subscribe(EmptyAction, IgnoreErrorConsumer)
    }

    /**
     * Hides the whole template block unless isShowBusinessTemplate is set. It then wires the two
     * boxes and their cards so that a change to one box sets the other to the opposite state.
     */
    private fun initTemplateSelection() {
        this@TrialPersonalDetailActivity.findViewById<View>(R.id.card_select).visibility =
            if (ServiceFactory.getInstance().options.swan.isShowBusinessTemplate) View.VISIBLE else View.GONE
        this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_classic)
            .setOnCheckedChangeListener { _, isChecked ->
                this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_classic).isChecked =
                    isChecked
                // Flipping the other box runs that box's own listener as well. Trace a tap that
                // checks classic: business becomes false, and its listener sets classic to true
                // (no change, so no further callback), mirrors the frames and calls
                // updateSmartCard("classic"). Control then returns here, and this listener calls
                // updateSmartCard("classic") too.
                this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_business).isChecked =
                    !isChecked
                this@TrialPersonalDetailActivity.findViewById<FrameLayout>(R.id.fl_classic).isSelected =
                    isChecked
                this@TrialPersonalDetailActivity.findViewById<FrameLayout>(R.id.fl_business).isSelected =
                    !isChecked
                updateSmartCard(
                    if (isChecked)
                        "classic"
                    else
                        "business"
                )
            }
        this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_business)
            .setOnCheckedChangeListener { _, isChecked ->
                this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_business).isChecked =
                    isChecked
                this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_classic).isChecked =
                    !isChecked
                this@TrialPersonalDetailActivity.findViewById<FrameLayout>(R.id.fl_classic).isSelected =
                    !isChecked
                this@TrialPersonalDetailActivity.findViewById<FrameLayout>(R.id.fl_business).isSelected =
                    isChecked
                updateSmartCard(
                    if (isChecked)
                        "business"
                    else
                        "classic"
                )
            }
        // Tapping a card or its label row can only check that card's box, which then runs the
        // listener above. Tapping the template that is already chosen does nothing, so these rows
        // never uncheck a box.
        this@TrialPersonalDetailActivity.findViewById<FrameLayout>(R.id.fl_classic)
            .setOnClickListener {
                if (this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_classic).isChecked) return@setOnClickListener
                this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_classic)
                    .isChecked = true
            }
        this@TrialPersonalDetailActivity.findViewById<LinearLayout>(R.id.ll_classic)
            .setOnClickListener {
                if (this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_classic).isChecked) return@setOnClickListener
                this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_classic)
                    .isChecked = true
            }
        this@TrialPersonalDetailActivity.findViewById<FrameLayout>(R.id.fl_business)
            .setOnClickListener {
                if (this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_business).isChecked) return@setOnClickListener
                this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_business)
                    .isChecked = true
            }
        this@TrialPersonalDetailActivity.findViewById<LinearLayout>(R.id.ll_business)
            .setOnClickListener {
                if (this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_business).isChecked) return@setOnClickListener
                this@TrialPersonalDetailActivity.findViewById<CheckBox>(R.id.cb_business)
                    .isChecked = true
            }
    }

    /**
     * Picks each row title from isSecurityTemplate, which is read fresh on every call. Because of
     * that, this runs again after a company change may flip the flag. The employment-time row is
     * enabled and visible only when the flag is true.
     */
    private fun initLabels() {
        this@TrialPersonalDetailActivity.findViewById<TextView>(R.id.tv_practice_title).text =
            if (ServiceFactory.getInstance().options.swan.isSecurityTemplate) "执业编号" else "员工编号"
        this@TrialPersonalDetailActivity.findViewById<TextView>(R.id.tv_department_title).text =
            if (ServiceFactory.getInstance().options.swan.isSecurityTemplate) "营业部" else "网点"
        this@TrialPersonalDetailActivity.findViewById<TextView>(R.id.tv_phone_title).text =
            if (ServiceFactory.getInstance().options.swan.isSecurityTemplate) "营业部电话" else "网点电话"
        //非券商环境不允许修改
        this@TrialPersonalDetailActivity.findViewById<RelativeLayout>(R.id.rlEmploymentTime).isEnabled =
            ServiceFactory.getInstance().options.swan.isSecurityTemplate
        this@TrialPersonalDetailActivity.findViewById<RelativeLayout>(R.id.rlEmploymentTime).visibility =
            if (ServiceFactory.getInstance().options.swan.isSecurityTemplate) View.VISIBLE else View.GONE
    }

    /**
     * Shows a loading dialog while the request runs. The session's user id is read with !!, so
     * this throws if no session is current. The second argument is true only when businessType
     * equals "TAMP".
     */
    private fun loadStaffDetails() {
        val loading = loadingDialog()

        onDestroyDisposer += providePosterApi()
            .getStaffDetails(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, ServiceFactory.getInstance().getOptions().swan.businessType == "TAMP")
            .asyncIO()
            .onLoading {
                loading.toggleVisibility(it)
            }
            .subscribe({
                // The result is stored before binding because bindDetails reads it from
                // personalDetail.
                this.personalDetail = it
                bindDetails()
            }, ErrorLogger)
    }

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initClickListeners, which looks up every view and adds
        // SmartCardFragment into fl_container.
        setContentView(R.layout.activity_saas_personal_detail)

        initClickListeners()
        loadStaffDetails()

        // Reloads the whole profile on each UpdateAudio posted to RxBus. The filter runs before
        // cast, so other event types are dropped instead of failing the cast.
        onDestroyDisposer += RxBus.asObservable()
            .filter(UpdateAudioFilter)
            .cast(UpdateAudio::class.java)
            .asyncIO()
            .subscribe {
                loadStaffDetails()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled editor leaves every view unchanged, and so does any other non-OK result;
        // this includes the company flag.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Each code matches a launch in initClickListeners: 513 name, 768 WeChat, 1280 department,
        // 1536 hotline, 1792 role, 2048 practice number, 2304 company. These branches update only
        // the text view and leave personalDetail as it was, so a later bindDetails shows the
        // server's copy.
        when (requestCode) {
            1280 -> {
                findViewById<TextView>(R.id.tvDepartment).setContent(
                    data?.getStringExtra("EXTRA_CONTENT") ?: "",
                    getString(R.string.unset)
                )
            }
            513 -> {
                findViewById<TextView>(R.id.tvName).setContent(
                    data?.getStringExtra("EXTRA_CONTENT") ?: "",
                    getString(R.string.empty_name_hint)
                )
            }
            768 -> {
                findViewById<TextView>(R.id.tv_wechat).setContent(
                    data?.getStringExtra("EXTRA_CONTENT") ?: "",
                    getString(R.string.unset)
                )
            }
            1024 -> {
                findViewById<TextView>(R.id.tv_phone).setContent(
                    data?.getStringExtra("EXTRA_CONTENT") ?: "",
                    getString(R.string.unset)
                )
            }
            1536 -> {
                findViewById<TextView>(R.id.tvHotLine).setContent(
                    data?.getStringExtra("EXTRA_CONTENT") ?: "",
                    getString(R.string.unset)
                )
            }
            2304 -> {
                // A missing company or a company without a name clears the field to the
                // empty-company hint.
                val company: Company? = data?.getParcelableExtra("EXTRA_COMPANY")
                val name = company?.name ?: ""

                findViewById<TextView>(R.id.tv_company).setContent(
                    name,
                    getString(R.string.empty_company_hint)
                )
                // The flag becomes true for any catalog other than that literal, including when
                // company is null. It is written into the shared ServiceFactory options, so every
                // other reader of isSecurityTemplate sees the new value.
                ServiceFactory.getInstance().options.swan.isSecurityTemplate =
                    company?.catalog != "银行"
                // Re-runs initLabels so the row titles and the employment row follow the new flag.
                initLabels()
            }
            1792 -> {
                findViewById<TextView>(R.id.tvRoles).setContent(
                    data?.getStringExtra("EXTRA_CONTENT") ?: "",
                    getString(R.string.empty_job_hint)
                )
            }
            2048 -> {
                findViewById<TextView>(R.id.tvPracticeNum).setContent(
                    data?.getStringExtra("EXTRA_CONTENT") ?: "",
                    getString(R.string.unset)
                )
            }
            257,
            258,
            512 -> {
                // These codes are not launched from this class and are passed to
                // SmartCardFragment. The lateinit field is assigned inside initClickListeners
                // during onCreate.
                smartCardFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    //region 界面控件刷新相关方法

    @SuppressLint("CheckResult")
    private fun initClickListeners() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        // Template listeners and labels are set up here, before loadStaffDetails starts, so
        // bindDetails always finds the listeners attached.
        initTemplateSelection()
        initLabels()
        // Passes startAlbum to checkPermissions as the callback, along with the storage write
        // permission. throttleFirst drops repeat taps within one second, and bindToLifecycle ends
        // the stream together with the activity.
        RxView.clicks(findViewById<RelativeLayout>(R.id.rlAvatar))
            .map(AnyToUnit)
            .throttleFirst(1, TimeUnit.SECONDS)
            .bindToLifecycle(this)
            .subscribe {
                checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), this::startAlbum)
            }

        RxView.clicks(findViewById<ImageView>(R.id.ivAvatar))
            .map(AnyToUnit)
            .throttleFirst(1, TimeUnit.SECONDS)
            .bindToLifecycle(this)
            .subscribe {
                showAvatar(findViewById<ImageView>(R.id.ivAvatar))
            }

        RxView.clicks(findViewById<RelativeLayout>(R.id.rlName))
            .map(AnyToUnit)
            .throttleFirst(1, TimeUnit.SECONDS)
            .bindToLifecycle(this)
            .subscribe {
                // Every editor launch sends an action key, the row's current title and the row's
                // current text. The title is read from the view, so labels changed by initLabels
                // carry over into the editor.
                startActivityForResult<ProfileEditActivity>(
                    513,
                    "EXTRA_ACTION" to "ACTION_NAME",
                    "EXTRA_TITLE" to findViewById<TextView>(R.id.tv_name_title).text,
                    "EXTRA_CONTENT" to findViewById<TextView>(R.id.tvName).text
                )
            }
        // The rows from here on use plain click listeners, without the one-second throttle used
        // for the avatar and name rows.
        findViewById<RelativeLayout>(R.id.rl_wechat).setOnClickListener {
            startActivityForResult<ProfileEditActivity>(
                768,
                "EXTRA_ACTION" to "ACTION_WECHAT",
                "EXTRA_TITLE" to findViewById<TextView>(R.id.tv_wechat_title).text,
                "EXTRA_CONTENT" to findViewById<TextView>(R.id.tv_wechat).text
            )
        }
        findViewById<RelativeLayout>(R.id.rlDepartment).setOnClickListener {
            startActivityForResult<ProfileEditActivity>(
                1280,
                "EXTRA_ACTION" to "ACTION_DEPARTMENT",
                "EXTRA_TITLE" to findViewById<TextView>(R.id.tv_department_title).text,
                "EXTRA_CONTENT" to findViewById<TextView>(R.id.tvDepartment).text
            )
        }
        findViewById<RelativeLayout>(R.id.rlHotLine).setOnClickListener {
            startActivityForResult<ProfileEditActivity>(
                1536,
                "EXTRA_ACTION" to "ACTION_HOTLINE",
                "EXTRA_TITLE" to findViewById<TextView>(R.id.tv_phone_title).text,
                "EXTRA_CONTENT" to findViewById<TextView>(R.id.tvHotLine).text
            )
        }
        findViewById<RelativeLayout>(R.id.rlRoles).setOnClickListener {
            startActivityForResult<ProfileEditActivity>(
                1792,
                "EXTRA_ACTION" to "ACTION_JOB",
                "EXTRA_TITLE" to findViewById<TextView>(R.id.tv_job_title).text,
                "EXTRA_CONTENT" to findViewById<TextView>(R.id.tvRoles).text
            )
        }
        findViewById<RelativeLayout>(R.id.rlPracticeNum).setOnClickListener {
            startActivityForResult<ProfileEditActivity>(
                2048,
                "EXTRA_ACTION" to "ACTION_NO",
                "EXTRA_TITLE" to findViewById<TextView>(R.id.tv_practice_title).text,
                "EXTRA_CONTENT" to findViewById<TextView>(R.id.tvPracticeNum).text
            )
        }
        findViewById<RelativeLayout>(R.id.rlEmploymentTime).setOnClickListener {
            // Builds 11 options. Indexes 0 to 9 read as 1 to 10 years, and index 10 is the
            // over-ten label, built from i, which is 10 at that point.
            val listView = ArrayList<String>(11)
            for (i in 0..10) {
                if (i < 10) {
                    listView.add("${i + 1}年")
                } else {
                    listView.add("${i}年以上")
                }
            }
            val pickerBuilder =
                    OptionsPickerBuilder(this,
                            OnOptionsSelectListener { option1, option2, option3, v ->
                                // "10年以上" is stored as 11
                                val staffCode =
                                    if (option1 < 10) {
                                        // Index 4 holds "5年", so substringBefore yields 5. Index
                                        // 10 is stored as 11, which lands in the above-10 branch
                                        // of bindDetails.
                                        listView[option1].substringBefore("年").toInt()
                                    } else {
                                        11
                                    }
                                // The label changes before the request is sent and keeps the
                                // picked value whatever the outcome. A failure shows a toast, and
                                // the statistics event below fires only on success.
                                findViewById<TextView>(R.id.tvEmploymentTime).text =
                                    listView[option1]
                                this.onDestroyDisposer += CustomerServiceApi.OrderApi.updateProfile(providePosterApi(), null, Profile(employmentTime = staffCode), 1, null)
                                    .asyncIO()
                                    .onError {
                                        Toast.makeText(this, it.error, Toast.LENGTH_SHORT).show()
                                    }
                                    .subscribe({
                                        StatisticsManager.onEvent(
                                            "field",
                                            "me_studio_vc_employ",
                                            "employmentTime" to staffCode,
                                            "status" to "Y"
                                        )
                                    }, IgnoreErrorConsumer)
                            })
            pickerBuilder.setTitleText("岗位从业年限")
            pickerBuilder.setTitleSize(17)
            pickerBuilder.setDividerColor(Color.parseColor("#dddddd"))
            pickerBuilder.setTitleBgColor(0)
            pickerBuilder.setBgColor(Color.parseColor("#ffffff"))
            pickerBuilder.setTitleColor(Color.parseColor("#ffffff"))
            pickerBuilder.setCancelColor(Color.parseColor("#000000"))
            pickerBuilder.setSubmitColor(Color.parseColor("#4285f4"))
            pickerBuilder.setSubCalSize(17)
            pickerBuilder.setTextColorCenter(Color.parseColor("#000000"))
            pickerBuilder.isRestoreItem(false)
            // The picker and its list are rebuilt on every tap, and no starting selection is set
            // from the current employment time.
            val pickerView = pickerBuilder.build<String>()
            pickerView.setPicker(listView)
            pickerView.show()
        }
        // The chosen company comes back in onActivityResult as a Parcelable under EXTRA_COMPANY
        // with code 2304.
        findViewById<RelativeLayout>(R.id.rl_company).setOnClickListener {
            startActivityForResult<OwingCompanyActivity>(
                2304
            )
        }


        // Creates SmartCardFragment and adds it into fl_container, tagged with the class's simple
        // name. The reference is kept so onActivityResult can pass results on to it.
        smartCardFragment = SmartCardFragment()
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, smartCardFragment, SmartCardFragment::class.java.simpleName)
            .commit()
    }

    //endregion

    override fun loadUserAvatar() {
        // Runs the base loading first, then loads ivAvatar by the current user id. Like
        // loadStaffDetails, it throws if no session is current.
        super.loadUserAvatar()

        val avatarView = findViewById<ImageView>(R.id.ivAvatar)

        ImageLoaders.userAvatarLoader().loadByUserId(
            avatarView.context, ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, avatarView
        )
    }

    //region private

    private lateinit var smartCardFragment: SmartCardFragment

    //endregion

    //region static

    companion object {
        /**
         * Used before cast in onCreate so that only UpdateAudio events reach the reload.
         */
        private object UpdateAudioFilter : Predicate<Any> {
            override fun test(it: Any): Boolean {
                return it is UpdateAudio
            }
        }

        /**
         * No-op completion handler for the updateSmartCard subscription, which passes it together
         * with an error consumer.
         */
        private object EmptyAction : Action {
            override fun run() {

            }
        }

        /**
         * Swallows errors after onError has reacted. Because an error consumer is given, a failed
         * request does not reach RxJava's global error handler.
         */
        private object IgnoreErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable) {

            }
        }

        /**
         * Only logs getStaffDetails failures, and the screen keeps whatever it already showed.
         */
        private object ErrorLogger : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                Log.e("PersonalDetailActivity", "getStaffDetails : ${t.localizedMessage}")
            }
        }

    }

    //endregion

}
