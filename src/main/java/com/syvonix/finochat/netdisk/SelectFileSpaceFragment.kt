/*
 * Reuses the private file space as a picker for sending a file into the room named by the roomId
 * argument. A click routes the file by its message type. Text and alert messages go to a forward
 * confirmation, and audio messages only get an explanatory alert. Any other file opens
 * SpaceSendActivity with request code 10. When that activity returns RESULT_OK, the hosting
 * activity finishes and the picker closes.
 */
package com.syvonix.finochat.netdisk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.netdisk.forward.ForwardConfirmFragment
import com.syvonix.finochat.netdisk.securityWall.SpaceSendActivity
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivityForResult

@Keep
class SelectFileSpaceFragment : PrivateFileSpaceFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Search is hidden in this picker mode.
        requireView().findViewById<TextView>(R.id.etSearch).visibility = View.GONE
        filesAdapter.setSelectable(false)
        filesAdapter.setOnFileClick { file, position ->
            val msgType = file.message?.msgtype
            // Throws if the fragment was created without a roomId argument; the same id is the
            // forward target and the extra passed to SpaceSendActivity.
            val roomId = arguments!!.getString("roomId")!!
            when (msgType) {
                "m.text", "m.alert" -> {
                    ForwardContent(file.content, roomId).apply {
                        destination = "Room"
                        // roomsList must already be non-null after construction or this throws;
                        // the room is appended so the forward targets this room.
                        roomsList!! += roomId
                    }.also { forwardContent ->
                        ForwardConfirmFragment.show(
                            ForwardConfirmFragment.Companion::class.java.hashCode(),
                            fragmentManager!!,
                            forwardContent
                        )
                    }
                }
                "m.audio" -> {
                    // 语音类型消息不支持转发
                    activity?.alert("语音消息不能转发", null) {
                        ConfirmButtonBuilder.configureButtons(this)
                    }?.show()
                }
                else -> {
                    activity?.let {
                        // Request code 10 must match the check in onActivityResult, or a
                        // successful send will not close the picker.
                        startActivityForResult(
                            it.intentFor<SpaceSendActivity>(
                                "roomId" to roomId,
                                "file" to file
                            ),
                            10
                        )
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the request above closes the picker; a cancel or any other
        // request code keeps it open.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }
}
