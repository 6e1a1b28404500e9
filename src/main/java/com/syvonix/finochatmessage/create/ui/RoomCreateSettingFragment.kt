/*
 * Runs the room-creation settings screen. It wires throttled click streams to member selection,
 * room-type selection and creation, and copies view-model state into the views. Creation has two
 * phases: createRoom asks the view model to create the room, a true createResult sends the switch
 * values through submitSettings, and a true roomCreated returns the room id to the host and
 * finishes it. A room type picked in a separate activity comes back through onActivityResult with
 * request code 1. It updates both the label and the view model.
 */
package com.syvonix.finochatmessage.create.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.room.detail.adapter.RoomDetailAvatarsAdapter
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochat.utils.Utils
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.creation.model.CreationContent
import com.syvonix.finochatmessage.creation.viewmodel.RoomCreateSettingViewModel
import com.syvonix.finochatmessage.detail.view.RoomEncryptionIntroductionActivity
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.LoadingDialog
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import java.util.concurrent.TimeUnit

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fc_fragment_room_create_setting.*
import org.jetbrains.anko.startActivity

class RoomCreateSettingFragment : BaseFragment() {

    companion object {
        fun newInstance() = RoomCreateSettingFragment()
    }

    /**
     * Lazy, so the cast runs on first use in initViews. The host must be a
     * RoomCreateSettingActivity, or a ClassCastException is thrown there.
     */
    private val viewModel: RoomCreateSettingViewModel by lazy {
        (activity as RoomCreateSettingActivity).createViewModel()
    }

    /**
     * Its member list also feeds the member selector and the room-avatar loader in onResume.
     */
    private val mAdapter: RoomDetailAvatarsAdapter by lazy {
        RoomDetailAvatarsAdapter(activity, 38)
    }

    private val loadingDialog by lazy {
        LoadingDialog(activity!!, getString(R.string.fc_is_loading))
    }

    /**
     * Read once from the host intent. When true, both member buttons close the activity instead of
     * opening the selector. A missing extra or a detached fragment gives false.
     */
    private val finishIt by lazy {
        activity?.intent?.getBooleanExtra("FINISH_WHEN_ADD_REMOVE", false) ?: false
    }

    /**
     * Tracks the current avatar load, so onResume can cancel the previous load before starting
     * another and onDestroyView can cancel the last one.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_room_create_setting, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for the request code sent by openRoomTypeSelection are handled. secret true
        // maps to isNormal false, so the secret label is shown before the view model takes the
        // content.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val creationContent = data?.getParcelableExtra<CreationContent>("EXTRA_CREATION_CONTENT") as CreationContent
            updateRoomType(!creationContent.secret)
            viewModel.applyCreationContent(creationContent)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views and click streams are set up first, with viewModel.initialize called at the end of
        // initViews, before any observer is registered.
        initViews()
        observeViewModel()
    }

    @SuppressLint("CheckResult")
    private fun initViews() {
        val linearLayoutManager = LinearLayoutManager(activity).apply { orientation = RecyclerView.HORIZONTAL }
        rvAvatars.layoutManager = linearLayoutManager
        rvAvatars.adapter = mAdapter
        // The screen starts in the normal-type state until a result from the type screen says
        // otherwise.
        updateRoomType(true)

        etRoomName.filters = arrayOf(Utils.getLengthFilter(16), Utils.getNewlineFilter())

        // 初始化是不可修改
        if (viewModel.isRoomTypeLocked()) {
            // A locked type disables the row and hides both tips, so no type result with request
            // code 1 can come from this screen.
            tvSecureRoomTip.visibility = View.GONE
            ivRoomTypeTip.visibility = View.GONE
            rlRoomType.isEnabled = false
        } else {
            tvSecureRoomTip.visibility = View.VISIBLE
            ivRoomTypeTip.visibility = View.VISIBLE
            // Click streams are bound to this fragment's lifecycle before throttling
            RxView.clicks(rlRoomType).bindToLifecycle(this)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    openRoomTypeSelection()
                }
        }

        // A 10-second throttle drops repeated taps, so a quick double tap starts only one
        // creation.
        RxView.clicks(btnFinishCreate).bindToLifecycle(this)
            .throttleFirst(10, TimeUnit.SECONDS)
            .subscribe {
                createRoom()
            }

        RxView.clicks(ivAddMember).bindToLifecycle(this)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // When finishIt is set, tapping add closes the host activity instead of opening
                // the selector.
                if (finishIt) {
                    activity?.finish()
                    return@subscribe
                }
                // Add and remove open the same selector, and the current members are passed as
                // both arguments.
                selectMembers()
            }

        RxView.clicks(ivRemoveMember).bindToLifecycle(this)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // Same early exit as the add button when finishIt is set.
                if (finishIt) {
                    activity?.finish()
                    return@subscribe
                }
                selectMembers()
            }

        RxView.clicks(ivWhatIsEncryption).bindToLifecycle(this)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                requireActivity().startActivity<RoomEncryptionIntroductionActivity>()
            }

        viewModel.initialize()
    }

    private fun observeViewModel() {
        observe(viewModel.memberList()) {
            mAdapter.setAll(it)
            // The count comes from the list size, so three members formats fc_people_num with 3.
            tvMemberNum.text = getString(R.string.fc_people_num, it.size)
        }
        observe(viewModel.createResult()) {
            if (it) {
                // Settings are submitted only after creation succeeds. A false result only shows a
                // toast.
                submitSettings()
            } else {
                Toast.makeText(requireActivity(), R.string.fc_create_failed, Toast.LENGTH_SHORT).show()
            }
        }
        observe(viewModel.roomCreated()) {
            if (it) {
                activity?.let { activity ->
                    activity.setResult(Activity.RESULT_OK, Intent().putExtra("ROOM_ID", viewModel.room()?.roomId.orEmpty()))
                    activity.finish()
                }
            } else {
                Toast.makeText(requireActivity(), R.string.fc_create_failed, Toast.LENGTH_SHORT).show()
            }
        }
        observe(viewModel.loadingState()) {
            if (it) loadingDialog.show() else loadingDialog.dismiss()
        }
        observe(viewModel.encryptionLicense()) {
            val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature
            // The row is visible only when both the license feature and the emitted value are
            // true. Each emission also re-enables and unchecks the switch.
            rlEncryption.visibility = if (feature.isE2EEncryption && it) View.VISIBLE else View.GONE
            sbEncryption.isEnabled = true
            sbEncryption.isChecked = false
            // Turning the switch on shows a dialog that cannot be dismissed by tapping outside.
            // The positive button keeps it on. The negative button unchecks it, which calls this
            // listener again with false and shows nothing.
            sbEncryption.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    AlertDialog.Builder(sbEncryption.context)
                        .setTitle("注意")
                        .setMessage("您即将开启端到端加密功能\n1.本聊天室内容，仅对目前已登录设备可见\n2.新设备需导入密钥后可见\n3.此聊天室一旦开启后将无法关闭\n4.请在卸载和登出前导出密钥")
                        .setPositiveButton("是") { _, _ -> }
                        .setNegativeButton("取消") { _, _ -> sbEncryption.isChecked = false }
                        .setCancelable(false)
                        .create()
                        .show()
                }
            }
        }
    }

    /**
     * The selector is looked up through ARouter. If none is found, the safe call skips selection.
     */
    private fun selectMembers() {
        (ARouter.getInstance().navigation(SelectorService::class.java))?.selectForResult(
            activity!!,
            mAdapter.getMembers(),
            mAdapter.getMembers(),
            256
        )
    }

    private fun openRoomTypeSelection() {
        // Request code 1 matches the check in onActivityResult. The current type and encryption
        // flag let the type screen start from the present choice.
        RoomCreateTypeActivity.start(this, 1, viewModel.getRoomType(), viewModel.getEncryptionEnabled())
    }

    private fun createRoom() {
        activity?.let {
            // Sends the typed name and the encryption switch state. The outcome arrives later
            // through createResult.
            viewModel.createRoom(it as BaseActivity, etRoomName.text.toString(), sbEncryption.isChecked)
        }
    }

    private fun updateRoomType(isNormal: Boolean) {
        if (isNormal) {
            tvRoomType.text = getString(R.string.fc_room_type_normal)
            tvSecret.visibility = View.GONE
        } else {
            tvRoomType.text = SecurityWallReplace.replace("保密群")
            tvSecret.visibility = View.VISIBLE
            tvSecret.text = SecurityWallReplace.replace("保密")
        }
        updateSecureRoomTip(isNormal)
    }

    private fun updateSecureRoomTip(isNormal: Boolean) {
        // The sentence is chosen by room type. The clickable span is placed where indexOf finds
        // the trailing link phrase.
        val text: String = if (isNormal) SecurityWallReplace.replace("现在是普通群，您可以试试更安全的保密群。了解更多。")
        else SecurityWallReplace.replace("已选择保密群。了解更多。")
        val moreInfoText = "了解更多。"
        val startIndex = text.indexOf(moreInfoText)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                requireActivity().startActivity<AboutSecureRoomActivity>()
            }

            // The link is drawn without an underline, in the theme color TP_color_normal.
            override fun updateDrawState(ds: TextPaint) {
                ds.apply {
                    isUnderlineText = false
                    color = context!!.attrColor(R.attr.TP_color_normal)
                }
            }
        }
        val spannableStr = SpannableString(text).apply {
            setSpan(clickableSpan, startIndex, startIndex + moreInfoText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        tvSecureRoomTip.text = spannableStr
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        tvSecureRoomTip.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun submitSettings() {
        // The four switch states are passed by position, in this order, after creation has
        // succeeded.
        viewModel.submitSettings(
            sbOnlyOwnerCanAddMember.isChecked,
            sbAllMembersForbidSpeak.isChecked,
            sbHistoryMessageVisibility.isChecked,
            sbEncryption.isChecked
        )
    }

    override fun onResume() {
        super.onResume()
        // The previous load is cancelled first, so two loads never write to room_avatar at once.
        disposable?.dispose()
        // If the fragment has no context, the load is skipped.
        disposable = ImageLoaders.roomAvatarLoader().loadByUserIds(context ?: return, mAdapter.getMembers(), room_avatar)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any avatar load still running once the view is gone.
        disposable?.dispose()
    }
}
