/*
 * Lets the user set a security wall on one shared item before picking a chat to send it to.
 * onCreate reads the items from the intent and accepts exactly one. It wraps that item in a
 * SpaceFile whose content is a Gson-serialized media message, and shows it in a file item view.
 * The security wall is edited through mFragment, which comes from the base class. Pressing send
 * checks the password, then passes the items, the file, the traceable flag and the built wall to a
 * one-chat selector, and closes this screen.
 */
package com.syvonix.finochat.netdisk.securityWall

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.model.share.SharedFile
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.room.select.chatselector.ChatSelector
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.SpaceFileItemView
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.SecurityWallReplace
import com.google.gson.GsonBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.gallarel.androidsdk.rest.model.message.FileInfo
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageInfo
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.VideoInfo
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

/**
 * 发送文件时，安全墙设置页面
 * */
@Route(path = "/finonetdisk/spaceSendSettingActivity")
class SpaceSendSettingActivity : BaseSpaceForwardActivity() {

    companion object {}

    /**
     * Compares the wall built from the fragment with file.securityWall. createSpaceFile sets that
     * to null, so any non-null built wall counts as a change and brings up the discard dialog. The
     * cancel button only closes the dialog.
     */
    override fun onBackPressed() {
        if (mFragment != null && mFragment?.buildSecurityWall() != file.securityWall) {
            alert(Appcompat, "是否放弃已设置内容") {
                positiveButton(R.string.confirm) {
                    super.onBackPressed()
                }
                negativeButton(R.string.cancel) {
                }
            }.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_space_send)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing or empty list shows a toast and finishes. More than one item is also rejected,
        // with a message passed through SecurityWallReplace first.
        val sharedDataItems = intent.getParcelableArrayListExtra<SharedDataItem>("sharedDataItems")
        if (sharedDataItems == null || sharedDataItems.isEmpty()) {
            Toast.makeText(this, "无效文件", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (sharedDataItems.size > 1) {
            val replace = SecurityWallReplace.replace("保密墙不支持分享多个文件")
            Toast.makeText(this, replace, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val sharedDataItem = sharedDataItems[0]

        // Order matters here: createSpaceFile assigns file, which setupSpaceFileItem and
        // onBackPressed then read.
        createSpaceFile(sharedDataItem)
        setupSpaceFileItem()
        initSecurityWallFragment()
        val fragment = mFragment
        if (fragment != null) {
            fragment.setTraceableEditable(true)
            // Enables the wall only when the fragment emits CREATE_VIEW, rather than right away.
            // bindToLifecycle(fragment) ends the subscription with the fragment's lifecycle, and
            // errors are only logged.
            fragment.lifecycle().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).bindToLifecycle(fragment)
                .subscribe({ event ->
                    if (event == com.trello.rxlifecycle2.android.FragmentEvent.CREATE_VIEW) {
                        fragment.setSecurityWallEnabled(true)
                    }
                }, { throwable ->
                    Log.e("SpaceSendSetting", "mFragment lifecycle subscribe : " + throwable.localizedMessage)
                })
        }
        setupSendButton(sharedDataItems)
    }

    private fun setupSpaceFileItem() {
        findViewById<SpaceFileItemView>(R.id.spaceFileItem).let {
            it.spaceFile = file
            // The time and sender labels are hidden, and removing the click listener makes the
            // item inert.
            it.findViewById<TextView>(R.id.time).setVisibility(View.GONE)
            it.findViewById<TextView>(R.id.from).setVisibility(View.GONE)
            it.setOnClickListener(null)
        }
    }

    private fun createSpaceFile(sharedDataItem: SharedDataItem) {
        val fileName = sharedDataItem.getFileName(this)
        val fileSize = sharedDataItem.getFileSize(this)

        // The MIME prefix picks the message class and type. For example, image/png gives
        // ImageMessage and m.image, and video/mp4 gives VideoMessage and m.video. Both
        // application/pdf and a null or empty MIME fall back to FileMessage and m.file.
        var msgType = "m.file"

        val mime = sharedDataItem.getMimeType(this)
        val messageBody: MediaMessage
        if (mime.isNullOrEmpty()) {
            messageBody = FileMessage().apply {
                body = fileName
                info = FileInfo()
                info.size = fileSize
            }
        } else if (mime.startsWith("image/")) {
            messageBody = ImageMessage().apply {
                body = fileName
                info = ImageInfo()
                info.size = fileSize
            }
            msgType = "m.image"
        } else if (mime.startsWith("video/")) {
            messageBody = VideoMessage().apply {
                body = fileName
                info = VideoInfo()
                info.size = fileSize
            }
            msgType = "m.video"
        } else {
            messageBody = FileMessage().apply {
                body = fileName
                info = FileInfo()
                info.size = fileSize
            }
        }

        // The JSON of the chosen message body becomes the SpaceFile content.
        val messageBodyStr = GsonBuilder().create().toJson(messageBody)
        // All three ids read the same user id. creatorId uses !!, so it throws when there is no
        // current session, while the other two become null.
        val senderId = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId
        val ownerId = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId
        val creatorId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        // The file has index 0, an empty netdiskID and no name. It is neither public nor
        // traceable, and it has no security wall.
        file = SpaceFile(
            index = 0,
            fileName = null,
            netdiskID = "",
            operator = senderId,
            type = msgType,
            content = messageBodyStr,
            owner = ownerId,
            from = creatorId,
            `public` = false,
            traceable = false,
            timestamp = System.currentTimeMillis(),
            tag = null,
            securityWall = null
        )
    }

    private fun setupSendButton(sharedDataItems: java.util.ArrayList<SharedDataItem>) {
        findViewById<Button>(R.id.send).setText(getString(R.string.fino_next_step))
        findViewById<Button>(R.id.send).setOnClickListener { view ->
            val securityWall = mFragment?.buildSecurityWall()
            // A password is checked only when it is present. A non-empty password must be exactly
            // six characters, so "12345" is rejected with a toast, while an empty password passes.
            if (securityWall != null && !TextUtils.isEmpty(securityWall.password) && securityWall.password!!.length != 6) {
                Toast.makeText(
                    this@SpaceSendSettingActivity,
                    R.string.fino_net_disk_security_wall_6_password,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // SharedFile bundles the original items, the built file, the traceable checkbox state
            // (false when there is no fragment) and the possibly null wall. The selector allows
            // only one chat.
            ChatSelector.from(this@SpaceSendSettingActivity)
                .userId(ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId)
                .title("发送设置").maxSelectableCount(1)
                .params1(
                    SharedFile(
                        sharedDataItems,
                        file,
                        mFragment?.isTraceableChecked ?: false,
                        securityWall
                    )
                )
                .build()
                .start()
            // The activity finishes right after starting the selector, so it is not kept
            // underneath it.
            finish()
        }
    }

}
