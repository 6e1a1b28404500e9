/*
 * Shows a channel's introduction screen and lets the user join that channel, then opens the room.
 * onCreate checks the room id, and checkAndJoin uses the preset, domain and federation extras to
 * choose a path. A cross-domain private channel gets only a message. A cross-domain federated
 * public channel gets a join button wired straight to the session. Every other allowed case
 * fetches channel info, fills in the name, introduction and type label, and wires a throttled join
 * button to joinChannel, which joins through the channel service and polls the local session until
 * the room can be entered.
 */
package com.syvonix.finochatmessage.create.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.asString
import com.syvonix.finochat.model.qrcode.QRCodeChannelResp
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.canEnterRoom
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.ChannelServiceKt.createChannelService
import com.syvonix.finochatmessage.model.JoinChannelReq
import com.syvonix.utility.views.LoadingDialog
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fc_activity_channel_introduction.*
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import org.jetbrains.anko.longToast
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.util.Log

@com.alibaba.android.arouter.facade.annotation.Route(path = "/finoroom/channelIntroductionActivity")
class ChannelIntroductionActivity : BaseActivity() {

    /**
     * Each extra is read from the intent once, on first access; NONE skips locking, so access from
     * several threads is not guarded.
     */
    private val roomId by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("roomId")
    }

    private val inviteUserId by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("inviteUserId")
    }

    private val isQrCode by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBooleanExtra("isQrCode", false)
    }

    private val preset by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("preset")
    }

    private val domain by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("domain")
    }

    private val federation by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBooleanExtra("federation",false)
    }

    private val loadingDialog by lazy {
        LoadingDialog(this,getString(R.string.fc_is_loading))
    }

    /**
     * Set only by loadChannelInfo; joinChannel reads its preset to pick the join endpoint, and a
     * null value leads to the private join.
     */
    private var channelInfo: QRCodeChannelResp? = null

    private var topic: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_channel_introduction)
        // Later code uses roomId!! freely, so a missing or blank id must end the screen here,
        // before any view is wired.
        if (roomId.isNullOrBlank()) {
            toast("无效频道")
            finish()
            return
        }
        setupViews()
        checkAndJoin()
    }

    @SuppressLint("CheckResult")
    private fun setupViews() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initToolBar(toolbar, "频道简介")
        ImageLoaders.roomAvatarLoader().loadByUrl(this, "", findViewById(R.id.ivAvatar))
    }

    @SuppressLint("CheckResult")
    private fun checkAndJoin() {
        // A null preset skips these checks and goes straight to loadChannelInfo, while an
        // unrecognised preset returns without loading anything.
        preset?.also {
            when(it) {
                "private_chat" -> {
                    // The channel counts as cross-domain when the domain extra differs from the
                    // host of the configured API URL. A private channel in that case only hides
                    // the name and description and shows a message.
                    if (domain != Uri.parse(ServiceFactory.getInstance().options.apiURL).host) {
                        descriptionContainer.visibility = View.GONE

                        nameContainer.visibility = View.GONE

                        longToast("此私密频道跨域加入")

                        return
                    }
                }
                "public_chat" -> {

                    if (federation){
                        if (domain != Uri.parse(ServiceFactory.getInstance().options.apiURL).host){
                            descriptionContainer.visibility = View.GONE

                            nameContainer.visibility = View.GONE

                            // Cross-domain federated public channels skip the channel service:
                            // each tap calls joinRoom on the current session and opens the room on
                            // success. Failures only log and show the error text.
                            RxView.clicks(btnJoin).subscribe{
                                ServiceFactory.getInstance().sessionManager.currentSession!!.joinRoom(roomId, object : ApiCallback<String> {
                                    override fun onSuccess(info: String?) {
                                        Log.e(TAG,info)
                                        longToast("加入房间成功" )
                                        openRoomAndFinish(roomId!!)
                                    }

                                    override fun onNetworkError(e: Exception?) {
                                        Log.e(TAG,e?.localizedMessage)
                                        longToast("加入房间失败：${e?.localizedMessage}")
                                    }

                                    override fun onMatrixError(e: MatrixError?) {
                                        Log.e(TAG,e?.error)
                                        longToast("加入房间失败：${e?.error}")
                                    }

                                    override fun onUnexpectedError(e: Exception?) {
                                        Log.e(TAG,e?.localizedMessage)
                                        longToast("加入房间失败：${e?.localizedMessage}")
                                    }
                                })
                            }

                            return
                        }
                    } else {
                        // A cross-domain public channel without federation gets only a message and
                        // never loads channel info.
                        if (domain != Uri.parse(ServiceFactory.getInstance().options.apiURL).host) {
                            longToast("此公开频道不支持跨域加入")
                            return
                        }
                    }


                }
                else -> return
            }
        }
        loadChannelInfo()
    }

    @SuppressLint("CheckResult")
    private fun loadChannelInfo() {
        asyncIO(createChannelService().getChannel(roomId)).subscribe({
            Log.d(TAG, it.toString())
            channelInfo = it

            // The response is stored in channelInfo first because joinChannel later reads its
            // preset.
            tvName.text = channelInfo!!.name

            topic = channelInfo!!.topic


            tvInstruction.text = getIntroduction()

            // Only an explicit true counts as archived, so a null archived flag leaves the join
            // button enabled.
            if (it.archived == true) {
                btnJoin.isEnabled = false
                btnJoin.text =  getString(R.string.fc_archived_channel_can_not_join)
                tvType.visibility = View.VISIBLE
                tvType.text = getString(R.string.fc_room_type_channel_archived)
            } else {
                btnJoin.isEnabled = true
                btnJoin.text = getString(R.string.fc_join_the_channel)
                // throttleFirst keeps only the first tap in each 2-second window: taps at 0 s, 1 s
                // and 2.5 s start joins at 0 s and 2.5 s. Exceptions thrown synchronously by
                // joinChannel are caught here, which also closes the loading dialog it opened, for
                // example a missing inviteUserId on the private path.
                RxView.clicks(btnJoin).throttleFirst(2, TimeUnit.SECONDS).subscribe({
                    try {
                        joinChannel()
                    } catch (e: Exception) {
                        loadingDialog.dismiss()
                        BtnJoinErrorHandler.accept(e)
                        toast("加入失败")
                    }
                }, BtnJoinErrorHandler)
                // Label precedence is federated first, then public with no label, and any other
                // preset is labelled private.
                if (channelInfo?.federate==true) {
                    tvType.visibility = View.VISIBLE
                    tvType.text = getString(R.string.fc_room_type_channel_share)
                }else if (channelInfo?.preset=="public_chat") {
                    tvType.visibility = View.GONE
                    tvType.text = ""
                } else {
                    tvType.visibility = View.VISIBLE
                    tvType.text = getString(R.string.fc_room_type_channel_private)
                }
            }
        }, ChannelInfoErrorHandler);
    }

    /**
     * The raw topic is used only as JSON. A topic such as {"topic":"Welcome"} yields "Welcome",
     * while plain text or an object without that key falls back to the no-introduction string.
     */
    private fun getIntroduction(): String {
        if (!topic.isNullOrBlank()) {
            val topic = parseTopic()
            if (!topic.isNullOrBlank()) {
                return topic
            }
        }
        return getString(R.string.fc_there_is_no_introduction)
    }

    @SuppressLint("CheckResult")
    private fun joinChannel() {
        loadingDialog.show()
        fun onRoomReady(roomId: String) {
            loadingDialog.dismiss()
            openRoomAndFinish(roomId)
        }
        // If the local session can already enter the room, no join request is sent and the room
        // opens at once.
        if (ServiceFactory.getInstance().sessionManager.currentSession.canEnterRoom(roomId)) {
            onRoomReady(roomId!!)
            return
        }

        // Public channels join by id alone; any other preset sends the inviting user id and the
        // QR-code flag.
        val joinChannelService = if (channelInfo?.preset == "public_chat") {
            createChannelService().joinRoom(roomId!!)
        } else {
            createChannelService().joinPrivateRoom(roomId!!, JoinChannelReq(
                inviteUserId!!, isQrCode))
        }

        // bindToLifecycle drops the response if the activity goes away before it arrives, so no
        // toast or navigation runs afterwards.
        asyncIO(joinChannelService.compose(bindToLifecycle())).subscribe({ rsp ->
            rsp.message?.also {
                if (it.isNotEmpty()) {
                    toast(it)
                }
            }
            // A status of 1 only closes the dialog and leaves the user here. Any other status
            // polls every 100 ms until the session can enter the returned room_id.
            if (rsp.status == 1) {
                loadingDialog.dismiss()
            } else {
                // Poll until the joined room can be entered locally
                var disposable: Disposable? = null
                disposable = asyncIO(Observable.interval(100, TimeUnit.MILLISECONDS)
                    .filter(object :Predicate<Long>{
                        override fun test(it: Long): Boolean {
                            if (!ServiceFactory.getInstance().sessionManager.currentSession.canEnterRoom(rsp.room_id)) return false
                            return true
                        }
                    })
                    .compose(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe({
                        // The room is marked read before it opens; the getRoom result is
                        // dereferenced without a check, which relies on canEnterRoom having
                        // passed.
                        ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store.getRoom(rsp.room_id).markAllAsRead(null)

                        onRoomReady(rsp.room_id)

                        // The poll is disposed after its first success, so the room opens only
                        // once.
                        disposable?.dispose()
                    }, JoinErrorHandler)
            }
        }, {
            Log.e(TAG, "joinChannel : ${it.localizedMessage}")
            loadingDialog.dismiss()
            toast("加入失败")
        })
    }

    /**
     * Any parse failure is printed and treated as no topic, so getIntroduction falls back to its
     * default text.
     */
    private fun parseTopic(): String? {
        try {
            val topicJson = JsonParser().parse(topic)
            if (topicJson.isJsonObject) {
                val topicJsonObj = topicJson.asJsonObject
                if (topicJsonObj.has("topic")) {
                    return topicJsonObj["topic"].asString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun openRoomAndFinish(roomId: String) {
        // CLEAR_TOP is set so that an existing instance of the room screen, if it is in the back
        // stack, is brought forward rather than stacked again.
        ARouter.getInstance().build("/finoroom/roomActivity")
            .withString("roomId", roomId)
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation(this@ChannelIntroductionActivity)
        // The caller receives RESULT_OK with JOIN_CHANNEL_SUCCESS set to true, and this screen
        // then finishes.
        setResult(Activity.RESULT_OK, Intent().putExtra("JOIN_CHANNEL_SUCCESS", true))
        finish()
    }

    companion object {
        private const val TAG = "ChannelIntroduction"
    }

    /**
     * Only logs errors from the room-availability polling, so a failure there leaves the loading
     * dialog showing.
     */
    private object JoinErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.e(TAG, "joinChannel : ${throwable.localizedMessage}")
        }
    }

    /**
     * Logs errors from the join-button click stream and from exceptions caught around joinChannel.
     */
    private object BtnJoinErrorHandler : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Log.e(TAG, "Click btnJoin : ${it.localizedMessage}")
        }
    }

    /**
     * Only logs a failed channel-info request; the screen stays in its layout's default state with
     * nothing shown to the user.
     */
    private object ChannelInfoErrorHandler : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Log.e(TAG, "getChannelInfo : ${it.localizedMessage}")
        }
    }

}
