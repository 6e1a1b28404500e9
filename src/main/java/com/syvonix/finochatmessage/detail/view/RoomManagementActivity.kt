/*
 * Displays and edits one room's management settings: invite and @all limits, mute-all, history
 * visibility, channel join verification and entry/exit notices, WeChat QR sharing, end-to-end
 * encryption and watermark. onCreate resolves the Room from the intent's room id and seeds each
 * switch from room.state, mostly its powerLevels. It then attaches listeners that first mutate the
 * local power levels and then push them with updateUserPowerLevels; on failure, most of the
 * callbacks flip the switch back without firing its listener. The encryption row is recomputed at
 * startup, after an enable attempt, and on every power-levels live event from the registered room
 * listener. An RxBus finish event closes the screen.
 */
package com.syvonix.finochatmessage.detail.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RoomManagementFinishEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.eventbus.WaterMarkEvent
import com.syvonix.finochat.repository.matrix.ChannelType
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.ChannelKt.getAdminName
import com.syvonix.finochat.repository.matrix.ChannelKt.getChannelType
import com.syvonix.finochat.repository.matrix.ChannelKt.getRoomType
import com.syvonix.finochat.rest.getApiService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.ChannelServiceKt.createChannelService
import com.syvonix.finochatmessage.model.AddVerifyBotReq
import com.kyleduo.switchbutton.SwitchButton

import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fc_activity_room_management.*

import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.PowerLevels

import retrofit2.Response

/**
 * Needs the room id under EXTRA_ROOM_ID in its launching intent; the companion start() supplies it
 * under that key.
 */
class RoomManagementActivity : BaseActivity() {

    /**
     * Assigned in onCreate from the intent; later reused for the members screen and for the
     * verify-bot requests.
     */
    private lateinit var roomId: String
    /**
     * Resolved once in onCreate from the current session's data handler. Every switch listener and
     * callback reads or mutates room.state through it, so it must be set before any listener is
     * attached.
     */
    private lateinit var room: Room
    /**
     * Re-read from the app config on every access; false when the securityChat option is on, which
     * is the only case where the secret-group rows can appear.
     */
    private val isNotSecurityChat: Boolean
        get() = !ServiceFactory.getInstance().options.appConfig.chat.securityChat

    /**
     * Kept as one instance so that onDestroy removes the same listener object onCreate added.
     */
    private val eventListener = RoomEventListener()

    /**
     * Callback for updateHistoryVisibility. checked is the value the user switched to, so every
     * failure path can restore the opposite. The activity argument is used only as the toast
     * context.
     */
    private inner class HistoryVisibilityCallback(
        private val activity: RoomManagementActivity,
        private val checked: Boolean
    ) :
        SimpleApiCallback<Void>() {

        private fun showHistoryVisibilityError(reason: String?) {
            // setCheckedNoEvent reverts the switch without re-entering its listener, so the
            // rollback does not send a second visibility request.
            findViewById<SwitchButton>(R.id.history_visible_to_the_new).setCheckedNoEvent(!checked)
            reason?.let {
                org.gallarel.androidsdk.util.Log.e("RoomManagementActivity", it)
            }
            Toast.makeText(activity, "修改历史消息可见性失败", Toast.LENGTH_SHORT).show()
        }

        // On success this only logs the room state's current historyVisibility; the switch already
        // shows the new value.
        override fun onSuccess(info: Void?) {
            room.state.apply {
                Log.i("RoomManagementActivity", "history visibility:$historyVisibility")
            }
        }

        override fun onNetworkError(e: java.lang.Exception?) {
            showHistoryVisibilityError(e?.localizedMessage)
        }

        override fun onMatrixError(e: MatrixError?) {
            showHistoryVisibilityError(e?.localizedMessage)
        }

        override fun onUnexpectedError(e: java.lang.Exception?) {
            showHistoryVisibilityError(e?.localizedMessage)
        }
    }

    /**
     * For a power-level switch: on failure, [restore] puts the changed field back in the room
     * state, the switch is reverted without an event and the busy hint is shown.
     */
    private inner class PowerLevelCallback(
        private val switchButton: SwitchButton,
        private val checked: Boolean,
        private val restore: (PowerLevels) -> Unit
    ) :
        SimpleApiCallback<Void>() {

        /**
         * The order matters: take the room's current power levels, let restore roll the changed
         * field back, then assign them to room.state again so the local state matches the server.
         * For example, if invite was 50 and the user turned the switch on, invite was set to 100;
         * restore puts 50 back and the switch returns to off.
         */
        private fun revert() {
            val currentLevels = room.state.powerLevels
            restore(currentLevels)
            room.state.powerLevels = currentLevels
            switchButton.setCheckedNoEvent(!checked)
            Toast.makeText(this@RoomManagementActivity, getString(R.string.service_busy_hint), Toast.LENGTH_SHORT).show()
        }

        /**
         * All three failure paths roll back the same way. There is no onSuccess override, so on
         * success the local change simply stays.
         */
        override fun onNetworkError(e: java.lang.Exception?) {
            revert()
        }

        override fun onMatrixError(e: MatrixError?) {
            revert()
        }

        override fun onUnexpectedError(e: java.lang.Exception?) {
            revert()
        }
    }

    /**
     * When the licence has no E2E feature, the row is hidden at once. Otherwise the org profile is
     * fetched for the current user, whose id fills both arguments. If encryptFlag is set and the
     * room is already encrypted, the switch is locked on. If the room is not encrypted and the
     * user's level meets the level needed for the room-encryption state event, the switch becomes
     * usable, provided crypto is enabled. In every other case, and on error, the row is hidden.
     */
    @SuppressLint("CheckResult")
    private fun updateEncryptionVisibility() {
        val finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        if (!finoLicenseService.feature.isE2EEncryption) {
            mEncryptionContainer.visibility = View.GONE
            return
        }

        getApiService().getOrgProfile(
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
            ).bindToLifecycle(this)
            .asyncIO()
            .subscribe({ resp ->
                if (resp.encryptFlag) {
                    if (room.isEncrypted) {
                        mSwitchEncryption.isEnabled = false
                        mSwitchEncryption.isChecked = true
                        return@subscribe
                    } else {
                        // These defaults make a room with no power levels fail the check below (-1
                        // < 0), so the row is hidden.
                        var userPowerLevel = -1
                        var requiredWeight = 0
                        room.state.powerLevels?.let { powerLevel ->
                            userPowerLevel = powerLevel.getUserPowerLevel(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                            requiredWeight = powerLevel.minimumPowerLevelForSendingEventAsStateEvent(Event.EVENT_TYPE_STATE_ROOM_ENCRYPTION)
                        }

                        // For example, a user at level 50 in a room that requires 100 to send the
                        // encryption event falls through to the hide below.
                        if (userPowerLevel >= requiredWeight) {
                            // When crypto is disabled, the user still passes the level check, so
                            // the method returns without hiding the row and leaves the switch as
                            // it was.
                            if (ServiceFactory.getInstance().sessionManager.currentSession!!.isCryptoEnabled) {
                                mSwitchEncryption.isEnabled = true
                                mSwitchEncryption.isChecked = false
                                // setOnCheckedChangeListener replaces any listener set by an
                                // earlier call, so repeated recomputes do not stack dialogs.
                                // Unchecking does nothing here, because encryption cannot be
                                // switched off.
                                mSwitchEncryption.setOnCheckedChangeListener { _, isChecked ->
                                    if (isChecked) {
                                        // The dialog cannot be cancelled, so the user must choose.
                                        // Cancel turns the switch back off, which re-enters this
                                        // listener with isChecked false and so does nothing.
                                        AlertDialog.Builder(this).apply {
                                            setTitle("注意")
                                            setMessage("您即将开启端到端加密功能\n1.本聊天室内容，仅对目前已登录设备可见\n2.新设备需导入密钥后可见\n3.此聊天室一旦开启后将无法关闭\n4.请在卸载和登出前导出密钥")
                                            setPositiveButton(
                                                "是"
                                            ) { _, _ ->
                                                room.enableEncryptionWithAlgorithm(
                                                    "m.megolm.v1.aes-sha2",
                                                    object : ApiCallback<Void>{
                                                        fun onDone() {
                                                            updateEncryptionVisibility()
                                                        }

                                                        override fun onSuccess(info: Void?) {
                                                            onDone()
                                                        }

                                                        override fun onNetworkError(e: java.lang.Exception) {
                                                            onDone()
                                                        }

                                                        override fun onMatrixError(matrixError: MatrixError) {
                                                            onDone()
                                                        }

                                                        override fun onUnexpectedError(e: java.lang.Exception) {
                                                            onDone()
                                                        }
                                                    }
                                                )
                                            }
                                            setNegativeButton("取消") { _, _ ->
                                                mSwitchEncryption.isChecked = false
                                            }
                                            setCancelable(false)
                                            create().show()
                                        }
                                    }
                                }
                            }
                            return@subscribe
                        }
                    }
                }
                // Reached when encryptFlag is false, or when the user's power level is below the
                // required level.
                mEncryptionContainer.visibility = View.GONE
            }, { throwable ->
                Log.e("RoomManagementActivity", "isInE2eWhiteList : ${throwable.localizedMessage}")
                // A failed profile request also hides the row, rather than leaving a switch whose
                // state is unknown.
                mEncryptionContainer.visibility = View.GONE
            })
    }

    /**
     * Lets only RoomManagementFinishEvent through, so the cast that follows it in onCreate cannot
     * fail.
     */
    private class RoomFinishEventFilter : Predicate<Any> {
        override fun test(o: Any): Boolean {
            return o is RoomManagementFinishEvent
        }
    }

    /**
     * Shows three read-only switches only when the room is secret and security chat is on. In that
     * case the section's top margin becomes 0; otherwise the rows are hidden and the margin is set
     * to 20dp.
     */
    private fun updateSecretGroupPermissions() {
        val secretGroupContainerLayoutParams = findViewById<LinearLayout>(R.id.secret_group_container).layoutParams as LinearLayout.LayoutParams
        room.state.let { state ->
            if (state.is_secret && !isNotSecurityChat) {
                forbidForwardContainer.visibility = View.VISIBLE
                forbidFavouriteContainer.visibility = View.VISIBLE
                screenshotNotificationContainer.visibility = View.VISIBLE
                tvSecretGroupPermission.visibility = View.VISIBLE
                tvSecretGroupPermission.text = SecurityWallReplace.replace("保密群权限")
                mSwitchForbidForward.isEnabled = false
                // The forbid switches are inverted: forwarding allowed (enable_forward true) shows
                // as unchecked. Favourites work the same way below, while the screenshot switch
                // mirrors enable_snapshot directly.
                mSwitchForbidForward.setCheckedImmediatelyNoEvent(!state.enable_forward)
                mSwitchForbidFavourite.isEnabled = false
                mSwitchForbidFavourite.setCheckedImmediatelyNoEvent(!state.enable_favorite)
                mSwitchScreenshotNotification.isEnabled = false
                mSwitchScreenshotNotification.setCheckedImmediatelyNoEvent(state.enable_snapshot)

                secretGroupContainerLayoutParams.topMargin = 0
            } else {
                forbidForwardContainer.visibility = View.GONE
                forbidFavouriteContainer.visibility = View.GONE
                screenshotNotificationContainer.visibility = View.GONE
                tvSecretGroupPermission.visibility = View.GONE

                secretGroupContainerLayoutParams.topMargin = dip(20)
            }
        }
    }

    /**
     * In a secret room, the switch is locked to the room's enable_watermark. Otherwise the app
     * config decides first: with watermarking off, the row is hidden; when it is not changeable,
     * the switch is forced on and locked. Otherwise the switch reflects the room and can be edited
     * only in direct rooms or by admins.
     */
    private fun updateWatermarkSwitch() {
        if (room.state.is_secret) {
            mSwitchWatermark.isEnabled = false
            mSwitchWatermark.setCheckedImmediatelyNoEvent(room.state.enable_watermark)
        } else {
            val appConfig = ServiceFactory.getInstance().options.appConfig
            if (!appConfig.watermark.watermark) {
                watermarkContainer.visibility = View.GONE
                return
            }

            if (!appConfig.watermark.watermarkChangeable) {
                mSwitchWatermark.setCheckedImmediatelyNoEvent(true)
                mSwitchWatermark.isEnabled = false
                return
            }

            // There is no else branch, so a room without a watermark keeps the switch's initial
            // checked state.
            if (RoomUtils.isWatermark(room)) {
                mSwitchWatermark.setCheckedImmediatelyNoEvent(true)
            }

            if (room.state.is_direct || RoomUtils.isAdmin(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, room)) {
                mSwitchWatermark.isEnabled = true
                mSwitchWatermark.setOnCheckedChangeListener { _, isChecked ->
                    val newTopic = RoomUtils.setTopicWaterMark(room, isChecked)
                    room.updateTopic(newTopic, object : ApiCallback<Void> {
                        override fun onUnexpectedError(e: java.lang.Exception) {
                            processError()
                        }

                        override fun onSuccess(info: Void?) {
                            RxBus.post(WaterMarkEvent(isChecked))
                        }

                        override fun onNetworkError(e: java.lang.Exception) {
                            processError()
                        }

                        override fun onMatrixError(matrixError: MatrixError) {
                            processError()
                        }

                        private fun processError() {
                            mSwitchWatermark.setCheckedImmediatelyNoEvent(!isChecked)
                            Toast.makeText(this@RoomManagementActivity, "水印修改不成功", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            } else {
                mSwitchWatermark.isEnabled = false
            }
        }
    }

    private fun openEncryptionIntro() {
        startActivity<RoomEncryptionIntroductionActivity>()
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_room_management)

        initToolBar(toolbar)

        // This key must match the one used by start() in the companion.
        roomId = intent.getStringExtra("EXTRA_ROOM_ID")
        room = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(roomId)
        // The listener is removed again in onDestroy.
        room.addEventListener(eventListener)

        title = "${getRoomType(room)}管理"

        findViewById<TextView>(R.id.room_can_invite_title).text = "仅${getAdminName(room)}可加人"
        findViewById<TextView>(R.id.room_can_at_all_title).text = "仅${getAdminName(room)}可@所有人"
        findViewById<TextView>(R.id.transfer_room_owner_title).text = "转让${getAdminName(room)}"
        findViewById<TextView>(R.id.ban_to_post_title).text = "${getRoomType(room)}内全员禁言"

        findViewById<TextView>(R.id.tv_join_group_verify).text = "入${getRoomType(room)}验证"
        // The verify title is shown only for channels.
        findViewById<TextView>(R.id.tv_join_group_verify).visibility = if (room.state.isChannel) View.VISIBLE else View.GONE
        // 入群验证开关始终隐藏
        findViewById<LinearLayout>(R.id.rl_join_group_verify).visibility = if (room.state.isChannel && getChannelType(room) == ChannelType.PUBLIC) View.GONE else View.GONE
        // The switch values are assigned before their listeners are attached, so seeding them here
        // sends no request. The same pattern is used for the other power-level switches below.
        findViewById<SwitchButton>(R.id.sb_join_group_verify).isChecked = room.state.powerLevels.join_group_verify
        // The flag is written into the local power levels first, then pushed through
        // updateUserPowerLevels with a null user and level 0. Success shows an opened or closed
        // toast and, when the flag is turned on, asks the channel service to add the verify bot.
        // Failure flips the switch back without an event and shows the busy hint.
        findViewById<SwitchButton>(R.id.sb_join_group_verify).setOnCheckedChangeListener { _, isChecked ->
            val roomState = room.state
            val powerLevels = roomState.powerLevels
            powerLevels.join_group_verify = isChecked
            roomState.powerLevels = powerLevels
            room.updateUserPowerLevels(null, 0, object : SimpleApiCallback<Void>() {
                override fun onSuccess(info: Void?) {
                    Toast.makeText(
                        this@RoomManagementActivity,
                        if (isChecked) getString(R.string.opened) else getString(R.string.closed),
                        Toast.LENGTH_SHORT
                    ).show()
                    if (isChecked) {
                        createChannelService()
                            .addVerifyBot(AddVerifyBotReq(this@RoomManagementActivity.roomId))
                            .asyncIO()
                            .subscribe(AddVerifyBotSuccessConsumer, AddVerifyBotErrorConsumer)
                    }
                }

                private fun showError(msg: String?) {
                    findViewById<SwitchButton>(R.id.sb_join_group_verify).setCheckedNoEvent(!isChecked)
                    Toast.makeText(this@RoomManagementActivity, getString(R.string.service_busy_hint), Toast.LENGTH_SHORT).show()
                }

                override fun onMatrixError(e: MatrixError?) {
                    showError(e?.localizedMessage)
                }

                override fun onNetworkError(e: java.lang.Exception?) {
                    showError(e?.localizedMessage)
                }

                override fun onUnexpectedError(e: java.lang.Exception?) {
                    showError(e?.localizedMessage)
                }
            })
        }

        findViewById<LinearLayout>(R.id.rl_hide_in_out_channel_notice).visibility = if (room.state.isChannel) View.VISIBLE else View.GONE
        findViewById<SwitchButton>(R.id.sb_hide_in_out_channel_notice).isChecked = room.state.powerLevels.hide_in_out_channel_notice
        // The restore lambda sets the field to !isChecked, which is the value it had before this
        // toggle.
        findViewById<SwitchButton>(R.id.sb_hide_in_out_channel_notice).setOnCheckedChangeListener { _, isChecked ->
            val roomState = room.state
            val powerLevels = roomState.powerLevels
            powerLevels.hide_in_out_channel_notice = isChecked
            roomState.powerLevels = powerLevels
            room.updateUserPowerLevels(null, 0, PowerLevelCallback(findViewById(R.id.sb_hide_in_out_channel_notice), isChecked) { it.hide_in_out_channel_notice = !isChecked })
        }

        // Channels hide the invite, history, encryption and watermark rows. Private and share
        // channels get the invite row back. The update calls at the end of onCreate only ever hide
        // the encryption and watermark rows, so those two rows stay hidden for channels.
        if (room.state.isChannel) {
            listOf<View>(
                    rl_room_can_invite,
                    rl_history_visible_to_the_new,
                    mEncryptionContainer,
                    watermarkContainer
            ).forEach {
                it.visibility = View.GONE
            }

            if (getChannelType(room) == ChannelType.PRIVATE || getChannelType(room) == ChannelType.SHARE) {
                rl_room_can_invite.visibility = View.VISIBLE
                findViewById<TextView>(R.id.room_can_invite_title).text = "仅${getAdminName(room)}可加人"
            }
        }

        // throttleFirst drops repeated taps within one second, so a double tap opens the member
        // screen only once. The subscription ends with the activity's lifecycle.
        RxView.clicks(transfer_room_owner)
            .compose(this.bindToLifecycle())
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                RoomMembersActivity.start(this, roomId, 2)
            }
        // Finishes the screen when a RoomManagementFinishEvent is posted. If join verification is
        // on, the verify-bot request is sent first; that request is not tied to the lifecycle, so
        // it can complete after finish().
        RxBus.asObservable()
            .filter(RoomFinishEventFilter())
            .cast(RoomManagementFinishEvent::class.java)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                if (room.state.powerLevels.join_group_verify) {
                    createChannelService()
                        .addVerifyBot(AddVerifyBotReq(roomId))
                        .asyncIO()
                        .subscribe(FinishVerifyBotSuccessConsumer, FinishVerifyBotErrorConsumer)
                }
                finish()
            }

        // The switch is checked only for shared visibility. Turning it on requests shared
        // visibility, and turning it off requests joined-only visibility.
        history_visible_to_the_new.setCheckedNoEvent(room.state.historyVisibility == RoomState.HISTORY_VISIBILITY_SHARED)
        history_visible_to_the_new.setOnCheckedChangeListener { _, isChecked ->
            val historyVisibility = if (isChecked) {
                RoomState.HISTORY_VISIBILITY_SHARED
            } else {
                RoomState.HISTORY_VISIBILITY_JOINED
            }
            room.updateHistoryVisibility(historyVisibility, HistoryVisibilityCallback(this, isChecked))
        }

        // The switch is checked only when invite is exactly 100, so a value such as 50 shows as
        // unchecked. Toggling writes 100 or 0, and previousInvite is kept so that a failure
        // restores 50 rather than 0.
        room_can_invite.setChecked(room.state.powerLevels.invite == 100)
        room_can_invite.setOnCheckedChangeListener { _, isChecked ->
            val roomState = room.state
            val powerLevels = roomState.powerLevels
            val previousInvite = powerLevels.invite
            powerLevels.invite = if (isChecked) 100 else 0
            roomState.powerLevels = powerLevels
            room.updateUserPowerLevels(null, 0, PowerLevelCallback(room_can_invite, isChecked) { it.invite = previousInvite })
        }

        // A boolean flag, so the rollback is simply the opposite of isChecked.
        room_can_at_all.setChecked(room.state.powerLevels.only_admin_can_at_all)
        room_can_at_all.setOnCheckedChangeListener { _, isChecked ->
            val roomState = room.state
            val powerLevels = roomState.powerLevels
            powerLevels.only_admin_can_at_all = isChecked
            roomState.powerLevels = powerLevels
            room.updateUserPowerLevels(null, 0, PowerLevelCallback(room_can_at_all, isChecked) { it.only_admin_can_at_all = !isChecked })
        }

        // Setting events_default to 100 means a member below level 100 cannot send ordinary
        // messages. As with invite, the exact previous value is restored on failure.
        ban_to_post.setChecked(room.state.powerLevels.events_default == 100)
        ban_to_post.setOnCheckedChangeListener { _, isChecked ->
            val roomState = room.state
            val powerLevels = roomState.powerLevels
            val previousEventsDefault = powerLevels.events_default
            powerLevels.events_default = if (isChecked) 100 else 0
            roomState.powerLevels = powerLevels
            room.updateUserPowerLevels(null, 0, PowerLevelCallback(ban_to_post, isChecked) { it.events_default = previousEventsDefault })
        }

        // After removing the double negation, the condition is: the room is a channel,
        // channelWechatQrCode is on, and either noneShareChannelWechatQrCode is on or the channel
        // type is SHARE. For example, a private channel with noneShareChannelWechatQrCode off
        // stays hidden.
        val showShareToWeChat =
            room.state.isChannel && ServiceFactory.getInstance().options.appConfig.channel.channelWechatQrCode && !(!ServiceFactory.getInstance().options.appConfig.channel.noneShareChannelWechatQrCode && (getChannelType(room) != ChannelType.SHARE))
        rl_share_to_wechat.visibility = if (showShareToWeChat) View.VISIBLE else View.GONE
        share_to_wechat_intro.visibility = if (rl_share_to_wechat.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        share_to_wechat.setChecked(room.state.powerLevels.share_to_WX)
        // Nothing changes until the user confirms. Confirming writes share_to_WX and sends it with
        // a bare SimpleApiCallback. Cancel sets the switch back without an event, and the dialog
        // cannot be dismissed any other way.
        share_to_wechat.setOnCheckedChangeListener { _, isChecked ->
            AlertDialog.Builder(this).apply {
                setTitle("确认${if (isChecked) "开启" else "关闭"}微信二维码?")
                setMessage(if (isChecked) "分享后，微信用户可以进入频道并查看聊天内容" else "关闭后，微信用户将无法进入此频道")
                setPositiveButton("确认") { _, _ ->
                    val roomState = room.state
                    val powerLevels = roomState.powerLevels
                    powerLevels.share_to_WX = isChecked
                    roomState.powerLevels = powerLevels
                    room.updateUserPowerLevels(null, 0, SimpleApiCallback())
                }
                setNegativeButton("取消") { _, _ ->
                    findViewById<SwitchButton>(R.id.share_to_wechat).setCheckedImmediatelyNoEvent(!isChecked)
                }
                setCancelable(false)
                create().show()
            }
        }

        // These run after the channel block. updateEncryptionVisibility finishes asynchronously,
        // while the other two apply immediately.
        updateEncryptionVisibility()
        updateWatermarkSwitch()
        updateSecretGroupPermissions()

        // Opens the encryption introduction screen. Click errors are only logged.
        RxView.clicks(ivWhatIsEncryption).subscribe({
            openEncryptionIntro()
        }, {
            Log.e("RoomManagementActivity", "Click ivWhatIsEncryption : ${it.localizedMessage}")
        })
    }

    /**
     * Only power-levels state events trigger a recompute, because the encryption switch depends on
     * comparing the user's level with the required level. The other overrides do nothing.
     */
    private inner class RoomEventListener : MXEventListener() {
        override fun onLiveEvent(event: Event?, roomState: RoomState?) {
            if (event?.type == Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS) {
                updateEncryptionVisibility()
            }
        }

        override fun onRoomTagEvent(roomId: String?) {
        }

        override fun onRoomFlush(roomId: String?) {
        }
    }

    /**
     * Stateless objects hold no reference to the activity. The verify-bot response is ignored on
     * success, and only the error message is logged on failure; the three objects below follow the
     * same pattern.
     */
    private object AddVerifyBotSuccessConsumer : Consumer<Response<Void>> {
        override fun accept(t: Response<Void>?) {
        }
    }

    private object AddVerifyBotErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("RoomManagementActivity", t.localizedMessage)
        }
    }

    private object FinishVerifyBotSuccessConsumer : Consumer<Response<Void>> {
        override fun accept(t: Response<Void>?) {
        }
    }

    private object FinishVerifyBotErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("RoomManagementActivity", t.localizedMessage)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener added in onCreate, so live room events no longer reach this
        // finished activity.
        room.removeEventListener(eventListener)
    }

    companion object Launcher {
        /**
         * Builds an explicit intent carrying the room id under EXTRA_ROOM_ID, the key onCreate
         * reads.
         */
        fun start(context: Context, roomId: String) {
            context.startActivity(Intent(context, RoomManagementActivity::class.java).apply {
                putExtra("EXTRA_ROOM_ID", roomId)
            })
        }
    }
}
