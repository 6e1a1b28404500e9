/*
 * Lets the user create a chat channel from a name, an optional purpose and a channel type. The
 * type is shared state: it starts as PRIVATE, is changed by the result of ChannelTypeActivity or
 * forced to PRIVATE by app config, and is read when creating and when leaving. The menu item calls
 * createChannel, which sends one request built from the current fields. On success it waits for
 * the room to be ready to apply the share setting and post the purpose, then either returns the
 * room to the caller or opens it. Public channels also get a server name check when the name field
 * loses focus.
 */
package com.syvonix.finochatmessage.create.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.bindToLifecycleSafely
import com.syvonix.finochat.components.utils.onHttpError
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.matrix.ChannelType
import com.syvonix.finochat.repository.matrix.RoomTopic
import com.syvonix.finochat.repository.matrix.waitReady
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.ChannelServiceKt.createChannelService
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finochatmessage.creation.model.CreationContent
import com.syvonix.finochatmessage.model.CreateChannelReq
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.fc_activity_create_channel.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.message.Signal

@com.alibaba.android.arouter.facade.annotation.Route(path = "/finoChatMessage/createChannelActivity")
class CreateChannelActivity : BaseActivity() {
    /**
     * Set by the focus-loss name check; true only when the server answers with status 1.
     */
    private var nameAvailable = false

    companion object {
        /**
         * When this extra is true, creation returns the room id and name to the caller instead of
         * opening the room; it also picks the menu label.
         */
        private const val EXTRA_SET_RESULT_CHANNEL_ID = "EXTRA_SET_RESULT_CHANNEL_ID"
        private const val EXTRA_CREATED_CHANNEL_ID = "EXTRA_CREATED_CHANNEL_ID"
        private const val EXTRA_CREATED_CHANNEL_NAME = "EXTRA_CREATED_CHANNEL_NAME"
    }

    /**
     * Each type maps to a pair of string resources (title, intro), which are shown in the type
     * row.
     */
    private val channelTypeTexts = mapOf(
            ChannelType.PUBLIC to (R.string.public_channel to R.string.public_channel_intro),
            ChannelType.PRIVATE to (R.string.private_channel to R.string.private_channel_intro),
            ChannelType.SHARE to (R.string.share_channel to R.string.share_channel_intro)
    )
    /**
     * Starting value; onBackPressed treats any other type as an unsaved change.
     */
    private var channelType = ChannelType.PRIVATE

    /**
     * Trimming means a name of only spaces counts as empty; the user gets a toast and false.
     */
    private fun validateChannelName(): Boolean {
        if (channelName.text.trim().isEmpty()) {
            toast("请填写频道名称")
            return false
        }
        return true
    }

    /**
     * Uses the same "#" prefix as the alias sent on creation, e.g. " news " becomes "#news".
     */
    private fun checkChannelNameRequest() =
            createChannelService()
                    .checkChannelName("#${channelName.text.trim()}")
                    .asyncIO()

    @SuppressLint("CheckResult")
    private fun createChannel() {
        if (!validateChannelName()) return
        // PUBLIC gives public_chat/public, SHARE gives public_chat/private, PRIVATE gives
        // private_chat/private.
        val join_rule = when (channelType) {
            ChannelType.PUBLIC, ChannelType.SHARE -> "public_chat"
            else -> "private_chat"
        }
        val visibility = when (channelType) {
            ChannelType.PUBLIC -> "public"
            else -> "private"
        }
        // Kept without "#" so the result extra carries the bare name; the request adds the prefix.
        val alias = channelName.text.trim().toString()

        val topic = RoomTopic("").apply {
            topic = purpose.text.toString()
        }

        // The share flag is true only for SHARE; read receipts are enabled for every type.
        val creation_content = CreationContent().apply {
                setShareToWx(channelType == ChannelType.SHARE)
                setAllowReadReceipts(true)
        }

        val dialog = loadingDialog("创建中")

        // The loading dialog follows the request's loading state, and the subscription is bound to
        // this activity's lifecycle.
        createChannelService()
                .createRoom(CreateChannelReq(visibility = visibility, join_rule = join_rule, room_alias_name = "#$alias", creation_content = creation_content, topic = topic.toString()))
                .asyncIO()
                .bindToLifecycleSafely(this)
                .onLoading { dialog.toggleVisibility(it) }
                .onHttpError {
                    // A 400 is taken to mean the name is already in use; any other HTTP error gets
                    // a generic busy message.
                    toast(if (it.code() == 400) "频道名已被使用" else "当前服务器繁忙，请稍候再试")
                }
                .subscribe({
                    // If the session has no room with this id, the ready block is skipped but the
                    // result or navigation below still happens.
                    val matrix = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(it.room_id)
                    matrix?.waitReady {
                        if (channelType == ChannelType.SHARE) {
                            // The power levels are changed and assigned back to the room state
                            // before being sent.
                            val powerLevels = matrix.state.powerLevels
                            powerLevels.share_to_WX = true
                            matrix.state.powerLevels = powerLevels
                            matrix.updateUserPowerLevels(null, 0, SimpleApiCallback())
                        }
                        // A non-empty purpose is posted to everyone as the first message
                        if (purpose.text.trim().isNotEmpty()) {
                            // The text starts with "@" plus the localized all-members label, and a
                            // Signal carrying "@all" is attached to mark that mention.
                            MessageSendService(ServiceFactory.getInstance().sessionManager.currentSession!!, matrix).sendTextMessage(
                                    "@${getString(R.string.at_all)} ${purpose.text.trim()}",
                                    signals = listOf(Signal("@", JsonPrimitive("@all"), 0, 4)))
                        }
                    }
                    // The caller gets the room id and the bare name, and no room is opened.
                    if (intent.getBooleanExtra(EXTRA_SET_RESULT_CHANNEL_ID, false)) {
                        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CREATED_CHANNEL_ID, it.room_id).putExtra(EXTRA_CREATED_CHANNEL_NAME, alias))
                    } else {
                        RoomActivity.start2(this, it.room_id)
                    }
                    toast("创建成功")
                    StatisticsManager.onEvent("done", "msg_shortcuts_channal")
                    finish()
                }, {
                    // Errors not reported through onHttpError are only logged.
                    Log.e("CreateChannelActivity", "createChannel", it)
                })
    }

    /**
     * Any OK result, whatever its request code, is read as a ChannelType name under "channelType",
     * and the type row labels are updated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            channelType = data!!.getStringExtra("channelType").let { ChannelType.valueOf(it) }.also {
                val (name, intro) = channelTypeTexts.getValue(it)
                channel_type_name.setText(name)
                channel_description.setText(intro)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Asks for confirmation when anything differs from the start: a non-PRIVATE type, or any
        // text in name or purpose. Length is untrimmed, so spaces count.
        if (channelType != ChannelType.PRIVATE || channelName.length() > 0 || purpose.length() > 0) {
            alert {
                message = "是否取消创建?"
                positiveButton(android.R.string.ok) { super.onBackPressed() }
                negativeButton(android.R.string.no) { }
            }.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_create_channel)

        initToolBar(toolbar)

        val appConfig =
            ServiceFactory.getInstance().options.appConfig
        // With the private-only config, the type row has no click handler, its icon is hidden and
        // it shows the PRIVATE texts. Otherwise a tap opens ChannelTypeActivity with request code
        // 1 and the current type.
        if (!appConfig.channel.onlySupportPrivateChannel) {
            channel_type.setOnClickListener {
                AnkoInternals.internalStartActivityForResult(
                    this,
                    ChannelTypeActivity::class.java,
                    1,
                    arrayOf("channelType" to channelType.name)
                )
            }
        } else {
            channelType = ChannelType.PRIVATE
            icon.visibility = View.GONE

            channel_type_name.setText(
                channelTypeTexts[channelType]?.first ?: 0
            )
            channel_description.setText(
                channelTypeTexts[channelType]?.second ?: 0
            )
        }

        // validateChannelName runs before the type test, so an empty name shows its toast for any
        // type. Only a PUBLIC channel's name is checked on the server.
        channelName.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && validateChannelName() && channelType == ChannelType.PUBLIC) {
                checkChannelNameRequest().subscribe({
                    nameAvailable = it.status == 1
                    // A non-1 status shows the server's message, or an empty toast when it has
                    // none.
                    if (it.status != 1) {
                        toast(it.message.orEmpty())
                    }
                }, {
                    Log.e("CreateChannelActivity", "checkName", it)
                })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item id 1 is the one onOptionsItemSelected handles. The label follows the same extra
        // that decides between returning a result and opening the room.
        menu.add(Menu.NONE, 1, Menu.NONE, if (intent.getBooleanExtra(EXTRA_SET_RESULT_CHANNEL_ID, false)) "创建并发送"
            else "创建"
        ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Creation starts here, and the item is still passed on to the superclass.
            1 -> createChannel()
        }
        return super.onOptionsItemSelected(item)
    }
}
