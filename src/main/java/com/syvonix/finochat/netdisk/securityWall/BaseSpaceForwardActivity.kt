/*
 * Forwards a netdisk file to several rooms and can attach a security-wall setup fragment.
 * Subclasses must assign file before calling initSecurityWallFragment, which adds the fragment
 * only when netdisk is enabled, the file is private and owned by the current user, its type is
 * supported, and the chat is not a group. sendForward reads the fragment's wall and traceable
 * choice, posts a ForwardMultiReq on the io scheduler, then sends the file's message into every
 * room the server reports as successful. On the main thread it refreshes the private space list
 * and finishes with RESULT_OK, or shows an error toast.
 */
package com.syvonix.finochat.netdisk.securityWall

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import android.widget.Toast
import com.syvonix.finochat.model.space.ForwardMultiReq
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.repository.eventbus.SpaceFileRefreshEvent
import com.syvonix.finochat.repository.matrix.addFlag
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.repository.netdisk.NetdiskService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import retrofit2.HttpException

@SuppressLint("CheckResult")
abstract class BaseSpaceForwardActivity : BaseActivity() {

    companion object {
        private const val TAG = "BaseSpaceForward"
    }

    /**
     * Read once when the activity is constructed, so a session change afterwards is not seen here.
     */
    protected val mSession: MXSession = ServiceFactory.getInstance().sessionManager.currentSession
    protected val mMyUserId: String = mSession.myUserId

    /**
     * Stays null when the fragment is not added, so sendForward then sends no wall and traceable
     * false.
     */
    protected var mFragment: SecureConfigFragment? = null

    /**
     * Must be assigned before either method runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var file: SpaceFile

    protected fun initSecurityWallFragment() {
        if (!ServiceFactory.getInstance().options.appConfig.roomMenu.netdisk) return
        if (!file.public) {
            // 如果File的owner是本人才决定,否则不接收
            if (file.owner == ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId) {
                // 极少数场景不支持
                if (file.type == "m.text" || file.type == "m.alert" || file.type == "m.url" || file.type == "m.location") return
                // 只有单聊才添加fragment
                if (intent.getBooleanExtra("isGroup", false)) return

                if (supportFragmentManager.findFragmentByTag(SecureConfigFragment::class.java.name) == null) {
                    mFragment = SecureConfigFragment().setSpaceFile(file)
                            .setMonitorEnabled(true)
                            .setTraceableEditable(true)
                    supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, mFragment!!).commit()
                }
            }
        }
    }

    protected fun sendForward(groupsList: ArrayList<String>) {
        val wall = mFragment?.buildSecurityWall()
        // A null wall or empty password passes; any other password must be exactly 6 characters,
        // so "12345" shows the toast and nothing is sent.
        if (!TextUtils.isEmpty(wall?.password) && wall?.password?.length != 6) {
            Toast.makeText(this, R.string.fino_net_disk_security_wall_6_password, Toast.LENGTH_SHORT).show()
            return
        }
        // Arguments are positional, and file.content!! throws if the file has no content.
        val forwardReq = ForwardMultiReq(
                mSession.myUserId,
                file.type,
                file.content!!,
                file.netdiskID,
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                null,
                file.owner,
                file.public,
                mFragment?.isTraceableChecked() ?: false,
                groupsList,
                ArrayList<String>(),
                wall
        )

        // The message sends in doOnSuccess still run on the io thread, before the result moves to
        // the main thread.
        NetdiskService.forwardMultiple(forwardReq)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .doOnSuccess {rsp->
                    val message = file.message
                    if (message is MediaMessage) {
                        // successRoom and successRes are matched by index, and the same message
                        // object is changed and sent for each room in turn.
                        rsp.successRoom.forEachIndexed { i, room ->
                            if (file.securityWall != null || forwardReq.securityWall != null) {
                                // 当开启安全水印后才加flag 2：证明是安全水印类型
                                addFlag(message, 2)
                            }
                            // Each room gets the resource URL the server returned for it.
                            message.setUrl(null, rsp.successRes[i])
                            sendMessage(message, room!!)
                        }
                    } else {
                        // Non-media messages are sent unchanged, and message!! throws if the file
                        // has no message.
                        rsp.successRoom.forEach { room-> sendMessage(message!!, room!!) }
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rsp ->
                    Log.e(TAG, "failed_users:${rsp.failedUsers}\n failed_group:${rsp.failedRooms}")
                    // Tells listeners to reload the private space file list.
                    SpaceFileRefreshEvent(SpaceType.Private).post()
                    Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    // HTTP 410 gets the deleted-file text, and every other error gets the generic
                    // failure text.
                    val text = if ((it as? HttpException)?.code() == 410) { "文件已删除" } else { "发送失败" }
                    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
                    Log.e(TAG, it.message?:"")
                })
    }

    private fun sendMessage(message: Message, room: String) {
        // Looks up the room by ID in the session's data handler.
        val msgService = MessageSendService(mSession, mSession.dataHandler.getRoom(room))
        msgService.send(message)
    }
}
