/*
 * Shows a staff member's profile in one of two modes, chosen by the boolean "isAudit" extra: the
 * latest submitted audit record, read-only, or the current details with editing. Both modes load
 * personalDetail through orderApi and then call bindDetail to render it. While bindDetail sets the
 * template checkboxes, the bindingTemplate flag stops them from sending updateSmartCard requests.
 * In the normal mode, a cropped avatar is uploaded and saved, WeChat and phone edits go through
 * ProfileEditActivity and trigger a reload, and each detail load also loads the audit banner.
 * Subscriptions are added to onDestroyDisposer, and onDestroy posts the modified flag as a
 * ModifiedEvent.
 */
package com.syvonix.finocustomerservice.mine

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finocustomerservice.api.CustomerServiceApi
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BasePersonalDetailActivity
import com.syvonix.finochat.modules.common.MediaViewerActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.uploadFile
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.PersonalDetail
import com.syvonix.finocustomerservice.model.Profile
import com.syvonix.finocustomerservice.model.UpdateAudio
import com.syvonix.finocustomerservice.model.UpdateSmartCardReq
import com.syvonix.finocustomerservice.service.impl.ModifiedEvent
import com.syvonix.finocustomerservice.util.getMyDisplayName
import com.jakewharton.rxbinding2.view.clicks
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.yalantis.ucrop.UCrop

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_personal_detail.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError

/**
 * Registered with ARouter under this path, so other modules can open it by this string and need no
 * class reference.
 */
@Route(path = "/finocustomerservice/personalDetailActivity")
class PersonalDetailActivity : BasePersonalDetailActivity() {

    companion object {
        /**
         * Result code for the WeChat edit; onActivityResult treats it the same as REQUEST_PHONE
         * and reloads the details.
         */
        private const val REQUEST_FILE = 768
        /**
         * Must not clash with UCrop.REQUEST_CROP or with the codes 512, 257 and 258 that are
         * passed to the smart card fragment.
         */
        private const val REQUEST_PHONE = 1024
    }

    /**
     * Stays null until a response arrives; until then bindDetail does nothing and avatar lookups
     * fall back to an empty string.
     */
    private var personalDetail: PersonalDetail? = null
    /**
     * Created only when businessType is not "TAMP". While it is null, forwarded activity results
     * are dropped.
     */
    private var smartCardFragment: SmartCardFragment? = null
    /**
     * Set to true as soon as the user opens an editor, the album or a template change, even if the
     * edit is then cancelled.
     */
    private var modified: Boolean = false
    /**
     * True only during bindDetail's checkbox assignments; the checkbox listeners read it so that
     * binding sends no template update.
     */
    private var bindingTemplate: Boolean = false

    /**
     * Lazy, so the intent extra is read on first use in onCreate and not while the activity is
     * being constructed.
     */
    private val isAudit by lazy {
        intent.getBooleanExtra("isAudit", false)
    }

    /**
     * Read once per instance from the options; for example, with the V2 flag on, the ids are
     * "classicV2" and "businessV2". These are the values matched against
     * visitingCardDetail.template and sent by updateSmartCard.
     */
    private val classicTemplate = if (ServiceFactory.getInstance().options.swan.isUseV2BusinessTemplate) "classicV2" else "classic"
    private val businessTemplate = if (ServiceFactory.getInstance().options.swan.isUseV2BusinessTemplate) "businessV2" else "business"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The synthetic view references used below need this layout to be set first.
        setContentView(R.layout.activity_personal_detail)

        // The audit mode hides these three views and never calls loadStaffDetails or listens for
        // UpdateAudio.
        if (isAudit) {
            ivAvatarEnter.visibility = View.GONE
            iv_phone.visibility = View.GONE
            iv_wechat.visibility = View.GONE
            initEditMode()
        } else {
            initReadMode()
            loadStaffDetails()
            // Each UpdateAudio event on the bus reloads the details. The cast cannot fail because
            // the filter passes only UpdateAudio.
            onDestroyDisposer.add(RxBus.asObservable()
                    .filter {
                        it is UpdateAudio
                    }
                    .cast(UpdateAudio::class.java)
                    .asyncIO()
                    .subscribe {
                        loadStaffDetails()
                    })
        }

    }


    override fun onDestroy() {
        // Posted before super even when modified is false, so listeners always get a result.
        RxBus.post(ModifiedEvent(this.modified))
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    private fun initEditMode() {
        initToolBar(toolbar)
        // throttleFirst drops repeat taps within one second, and bindToLifecycle ends the stream
        // with the activity.
        ivAvatar.clicks().throttleFirst(1, TimeUnit.SECONDS)
                .bindToLifecycle(this)
                .subscribe {
                    // Opens the viewer with an empty URL if the audit record has not loaded yet.
                    val avatar = personalDetail?.avatar ?: ""
                    MediaViewerActivity.start(this, MediaViewerData("", "", avatar, "image/webp", null, null, null, null, null, null), 1, ivAvatar)
                }

        // The same businessType test gates both the hotline row and the fragment, so a TAMP setup
        // has neither.
        rlHotLine.visibility = if (ServiceFactory.getInstance().getOptions().swan.businessType != "TAMP") View.VISIBLE else View.GONE
        if (ServiceFactory.getInstance().getOptions().swan.businessType != "TAMP") {
            smartCardFragment = SmartCardFragment()
            // This method runs only when isAudit is true, so the fragment here is always
            // read-only.
            smartCardFragment?.setReadOnly(isAudit)
            supportFragmentManager.beginTransaction()?.apply {
                // The property was assigned just above, so the non-null assertion holds.
                add(R.id.fl_container, smartCardFragment!!, SmartCardFragment::class.java.simpleName)
                commit()
            }
        }

        // The template choice is hidden in this mode. bindDetail still sets the checkboxes, but
        // the bindingTemplate guard stops any request.
        card_select.visibility = View.GONE
        setupPracticeLabels()

        // The non-null assertion throws if no session exists. A response without latestAudit
        // leaves the page unbound.
        onDestroyDisposer.add(orderApi.staffAudit(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId).asyncIO()
                .subscribe({ response ->
                    response?.latestAudit?.let { latestAudit ->
                        personalDetail = latestAudit.audit.toPersonalDetail()
                        // loadUserAvatar reads personalDetail.avatar in this mode, so it must run
                        // after the assignment.
                        bindDetail()
                        loadUserAvatar()
                    }
                },StaffAuditErrorLogger))
    }

    @SuppressLint("CheckResult")
    private fun initReadMode() {
        initToolBar(toolbar)

        rlAvatar.clicks().throttleFirst(1, TimeUnit.SECONDS)
                .bindToLifecycle(this)
                .subscribe {
                    // The permission callback sets modified and starts the album only once storage
                    // permission is granted. The crop result then comes back as
                    // UCrop.REQUEST_CROP.
                    checkPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), {
                        modified = true
                        startAlbum()
                    })
                }
        ivAvatar.clicks().throttleFirst(1, TimeUnit.SECONDS)
                .bindToLifecycle(this)
                .subscribe {
                    showAvatar(this.ivAvatar)
                }
        rl_wechat.setOnClickListener {
            modified = true
            // The current text is passed as the starting content; the OK result returns under
            // REQUEST_FILE and causes a reload.
            startActivityForResult<ProfileEditActivity>(REQUEST_FILE,
                    "EXTRA_ACTION" to "ACTION_WECHAT",
                    "EXTRA_TITLE" to getString(R.string.wechatNo),
                    "EXTRA_CONTENT" to tv_wechat.text
            )
        }
        rl_phone.setOnClickListener {
            modified = true
            // The OK result returns under REQUEST_PHONE, which reloads the details from the server
            // rather than using the returned data.
            startActivityForResult<ProfileEditActivity>(REQUEST_PHONE,
                    "EXTRA_CONTENT" to tv_phone.text,
                    "EXTRA_TITLE" to getString(R.string.phone_number),
                    "EXTRA_ACTION" to "ACTION_PHONE"
            )
        }

        rlHotLine.visibility = if (ServiceFactory.getInstance().getOptions().swan.businessType != "TAMP") View.VISIBLE else View.GONE
        if (ServiceFactory.getInstance().getOptions().swan.businessType != "TAMP") {
            // Unlike the audit mode, this fragment is not marked read-only.
            smartCardFragment = SmartCardFragment()
            supportFragmentManager.beginTransaction()?.apply {
                add(R.id.fl_container, smartCardFragment!!, SmartCardFragment::class.java.simpleName)
                commit()
            }
        }

        setupTemplateSelection()
        setupPracticeLabels()
    }

    private fun setupTemplateSelection() {
        card_select.visibility = if (ServiceFactory.getInstance().getOptions().swan.isShowBusinessTemplate) View.VISIBLE else View.GONE
        tv_classic.text = if (ServiceFactory.getInstance().getOptions().swan.isUseV2BusinessTemplate) "常规版" else "经典版"
        tv_business.text = if (ServiceFactory.getInstance().getOptions().swan.isUseV2BusinessTemplate) "风采版" else "商务版"
        // Each listener sets the other box to the opposite state. That change fires the other
        // listener, which resolves to the same template, so the boxes and the selected tiles
        // always agree.
        cb_classic.setOnCheckedChangeListener { _, isChecked ->
            cb_classic.isChecked = isChecked
            cb_business.isChecked = !isChecked
            fl_classic.isSelected = isChecked
            fl_business.isSelected = !isChecked
            // When bindDetail sets the boxes, this guard suppresses the request for every listener
            // in the chain.
            if (!bindingTemplate) updateSmartCard(if (isChecked) classicTemplate else businessTemplate)
        }
        cb_business.setOnCheckedChangeListener { _, isChecked ->
            cb_business.isChecked = isChecked
            cb_classic.isChecked = !isChecked
            fl_classic.isSelected = !isChecked
            fl_business.isSelected = isChecked
            if (!bindingTemplate) updateSmartCard(if (isChecked) businessTemplate else classicTemplate)
        }
        // The tile and the label only check an unchecked box, so tapping the current choice sends
        // no request.
        fl_classic.setOnClickListener {
            if (!cb_classic.isChecked) {
                cb_classic.isChecked = true
            }
        }
        ll_classic.setOnClickListener {
            if (!cb_classic.isChecked) {
                cb_classic.isChecked = true
            }
        }
        fl_business.setOnClickListener {
            if (!cb_business.isChecked) {
                cb_business.isChecked = true
            }
        }
        ll_business.setOnClickListener {
            if (!cb_business.isChecked) {
                cb_business.isChecked = true
            }
        }
    }

    private fun setupPracticeLabels() {
        // The security template sets these titles. For the department title, "TAMP" takes
        // precedence over the security template.
        tv_practice_title.text = if (ServiceFactory.getInstance().getOptions().swan.isSecurityTemplate) "执业编号" else "员工编号"
        tv_department_title.text = if (ServiceFactory.getInstance().getOptions().swan.businessType == "TAMP") {
            getString(R.string.swan_merchant_name)
        } else if (ServiceFactory.getInstance().getOptions().swan.isSecurityTemplate) "营业部" else "网点"
        tv_phone_title.text = if (ServiceFactory.getInstance().getOptions().swan.isSecurityTemplate) "营业部电话" else "网点电话"
        // The employment-time row is enabled and shown only for the security template. In the
        // audit mode, bindDetail may change its visibility again.
        rlEmploymentTime.isEnabled = ServiceFactory.getInstance().options.swan.isSecurityTemplate
        rlEmploymentTime.visibility = if (ServiceFactory.getInstance().options.swan.isSecurityTemplate) View.VISIBLE else View.GONE
    }

    /**
     * Fire-and-forget request: the response is ignored and a failure shows a toast, but modified is
     * set either way.
     */
    private fun updateSmartCard(template: String) {
        modified = true
        // The request sets only the template. The onError toast runs before the subscriber, and
        // IgnoreErrorAction then stops the error from reaching RxJava's default handler.
        onDestroyDisposer.add(UpdateSmartCardReq(template = template).run {
            CustomerServiceApi.OrderApi.updateSmartCard(orderApi, null, this, 1, null)
        }.asyncIO().onError { toast(it.error) }.subscribe(EmptyAction, IgnoreErrorAction))
    }

    private fun bindDetail() {
        // Does nothing while personalDetail is null, so it is safe to call before any response.
        personalDetail?.let { data ->
            tvName.text = data.name ?: getMyDisplayName()
            // Only the first role is shown; an empty or null list gives null.
            tvRoles.setContent(data.roles?.firstOrNull())
            tvPracticeNum.setContent(data.practiceNum)
            // A null value leaves the previous text, and -1 clears it. Otherwise 3 shows "3年", 10
            // shows "10年", and 11 or more shows "10年以上".
            data.employmentTime?.toInt()?.let {
                when (it) {
                    -1 -> tvEmploymentTime.setContent("")
                    else -> tvEmploymentTime.setContent(if (it > 10) "10年以上" else "${it}年")
                }
            }

            tvDepartment.setContent(data.department)
            tvHotLine.setContent(data.hotline)
            tvCompany.setContent(data.company?.name)
            // The company rows are shown only when their value is non-empty and the business type
            // is not "TAMP".
            rlCompanyName.visibility = if (!data.company?.name.isNullOrEmpty() && ServiceFactory.getInstance().options.swan.businessType != "TAMP") View.VISIBLE else View.GONE
            tvCompanyTel.setContent(data.company?.telephone)
            rlCompanyTel.visibility = if (!data.company?.telephone.isNullOrEmpty() && ServiceFactory.getInstance().options.swan.businessType != "TAMP") View.VISIBLE else View.GONE
            // An absent phone or WeChat value shows the "unset" string instead.
            tv_phone.setContent(data.phone, getString(R.string.unset))
            tv_wechat.setContent(data.wechat, getString(R.string.unset))
            // The flag must be reset after the assignments, or later user choices would never be
            // sent.
            bindingTemplate = true
            cb_classic.isChecked = data.visitingCardDetail?.template == classicTemplate
            cb_business.isChecked = data.visitingCardDetail?.template == businessTemplate
            bindingTemplate = false

            if(isAudit){
                // The audit view shows only rows whose field is present, and it also hides the
                // employment time when it is -1.
                rlAvatar.visibility = if (!data.avatar.isNullOrEmpty()) View.VISIBLE else View.GONE
                rlName.visibility = if (!data.name.isNullOrEmpty()) View.VISIBLE else View.GONE
                rlRoles.visibility = if (data.roles != null) View.VISIBLE else View.GONE
                rlPracticeNum.visibility = if (data.practiceNum != null) View.VISIBLE else View.GONE
                rlEmploymentTime.visibility = if (data.employmentTime != null && data.employmentTime != -1) View.VISIBLE else View.GONE
                rlDepartment.visibility = if (!data.department.isNullOrEmpty()) View.VISIBLE else View.GONE
                rlHotLine.visibility = if (data.hotline != null) View.VISIBLE else View.GONE
                rl_phone.visibility = if (data.phone != null) View.VISIBLE else View.GONE
                rl_wechat.visibility = if (data.wechat != null) View.VISIBLE else View.GONE
            }
        }
    }

    override fun loadDisplayName() {
        super.loadDisplayName()
        // Always shows the session's display name here, whatever bindDetail wrote earlier, and
        // records a statistics event with that name.
        tvName.text = getMyDisplayName()

        StatisticsManager.onEvent("field",
                "me_studio_vc_name",
                "name" to getMyDisplayName(), "status" to "Y")
    }

    fun loadAuditStatus() {
        onDestroyDisposer.add(orderApi.staffAudit(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId).asyncIO()
                .subscribe({ response ->
                    response.latestAudit?.let {
                        // Status 1 shows the pending banner and -1 shows the rejection banner with
                        // the server's reason. Any other status leaves the banner as it was.
                        if (it.status == 1) {
                            ll_audit.visibility = View.VISIBLE
                            ll_audit?.setBackgroundColor(Color.parseColor("#ffeacc"))
                            iv_audit.setImageResource(R.drawable.turkey_icon_notice_audit)
                            tv_audit_text.text = "您提交的信息正在审核中，审核通过后会更新信息"
                            tv_audit_text?.setTextColor(Color.parseColor("#dfab5c"))
                        } else if (it.status == -1) {
                            ll_audit.visibility = View.VISIBLE
                            ll_audit?.setBackgroundColor(Color.parseColor("#fae9e7"))
                            iv_audit.setImageResource(R.drawable.turkey_icon_notice_fail)
                            tv_audit_text.text = it.reason
                            tv_audit_text?.setTextColor(Color.parseColor("#e54140"))
                        }

                        // The click handler is set whenever a latest audit exists, whatever its
                        // status, and it opens this screen again in the audit mode.
                        ll_audit.setOnClickListener {
                            startActivity<PersonalDetailActivity>("isAudit" to true)
                        }
                    }

                },AuditInfoErrorLogger))
    }

    private fun loadStaffDetails() {
        // onLoading shows this dialog while the request runs and hides it when the request ends.
        val dialog = loadingDialog()

        // The second argument is true only for the "TAMP" business type.
        onDestroyDisposer.add(orderApi.getStaffDetails(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId, ServiceFactory.getInstance().getOptions().swan.businessType == "TAMP").asyncIO()
                .onLoading(LoadingToggler(dialog))
                .subscribe({
                    personalDetail = it
                    bindDetail()
                }, StaffDetailErrorLogger))

        // Keeps the banner request out of the audit mode, even when reload is called from there.
        if (!isAudit) {
            loadAuditStatus()
        }
    }

    /** Loads the details and the audit banner again (the smart card asks for it after its own load). */
    fun reload() = loadStaffDetails()

    override fun loadUserAvatar() {
        // The audit mode shows the submitted avatar URL; otherwise the avatar is loaded by the
        // session user's id after the base class loads its own.
        if (isAudit) {
            ImageLoaders.userAvatarLoader().loadByUrl(this.ivAvatar.context, personalDetail?.avatar
                    ?: "", this.ivAvatar)
        } else {
            super.loadUserAvatar()
            ImageLoaders.userAvatarLoader().loadByUserId(this.ivAvatar.context, ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId, this.ivAvatar)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Crop results are handled only here, and every other code also goes to the base class
        // first.
        if (requestCode != UCrop.REQUEST_CROP) {
            super.onActivityResult(requestCode, resultCode, data)
        }
        // A cancelled or failed result stops here, so neither a reload nor a forward happens.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            UCrop.REQUEST_CROP -> {
                // A missing result intent ends handling without an upload.
                val resultUri = UCrop.getOutput(data ?: return)
                onDestroyDisposer.add(uploadFile(SharedDataItem(resultUri)).asyncIO().subscribe({
                    // No separator is inserted, so apiHost must end with one for the path to join
                    // correctly.
                    val avatarUrl = "${RetrofitUtil.apiHost()}netdisk/open/download/${it.url}"
                    Profile(avatar = avatarUrl).run {
                        onDestroyDisposer.add(orderApi.updateProfile(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId, this@run)
                                .asyncIO().subscribe({
                                    onDone(getString(R.string.fc_update_avatar_succeed))
                                    // After the profile is saved, the avatar URL is fetched again
                                    // and written to the session user and its store before the
                                    // view reloads. Failures of this fetch are ignored.
                                    ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.dataHandler.profileRestClient
                                            .avatarUrl(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId, object : ApiCallback<String> {
                                                override fun onSuccess(avatarUrl: String?) {
                                                    ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUser.avatarUrl = avatarUrl
                                                    ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.dataHandler.store.setAvatarURL(avatarUrl, System.currentTimeMillis())
                                                    ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.dataHandler.store.storeUser(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUser)
                                                    loadUserAvatar()
                                                }

                                                override fun onNetworkError(e: Exception?) {
                                                }

                                                override fun onMatrixError(e: MatrixError?) {
                                                }

                                                override fun onUnexpectedError(e: Exception?) {
                                                }
                                            })

                                    // Refreshes the audit banner after the profile update.
                                    loadAuditStatus()
                                }, {
                                    Log.e("PersonalDetailActivity", "updateProfile avatar", it)
                                    // A profile-update failure is logged and its message is passed
                                    // to onDone. An upload failure is only logged.
                                    onDone(it.localizedMessage)
                                }))
                    }
                },AvatarUploadErrorLogger))

            }
            REQUEST_FILE, REQUEST_PHONE -> {
                // Reloads from the server instead of reading the returned intent.
                loadStaffDetails()
            }
            512, 257, 258 -> {
                // These codes belong to the smart card fragment and are dropped when no fragment
                // exists.
                smartCardFragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
