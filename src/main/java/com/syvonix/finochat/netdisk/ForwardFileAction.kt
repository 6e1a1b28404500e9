/*
 * Starts forwarding a space file, except for audio messages, which get an alert saying voice
 * messages cannot be forwarded.
 */
package com.syvonix.finochat.netdisk

import android.app.Activity
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.netdisk.securityWall.SpaceForwardActivity
import org.jetbrains.anko.alert

class ForwardFileAction(private val file: SpaceFile, private val activity: Activity, private val type: SpaceType) : (() -> Any) {
    override fun invoke(): Any {
        return if (file.message?.msgtype == "m.audio") {
            activity.alert("语音消息不能转发", null, ForwardConfirmAlert).show()
        } else {
            // The boolean passed here is true only when the file comes from a Room space.
            SpaceForwardActivity.start(activity, file, type == SpaceType.Room)
            Unit
        }
    }
}
