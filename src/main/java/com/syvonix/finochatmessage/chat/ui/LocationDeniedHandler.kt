/*
 * An activity callback that writes one fixed error-level log line under the RoomActivity tag and
 * does nothing else.
 */
package com.syvonix.finochatmessage.chat.ui

import android.app.Activity
import com.syvonix.finochat.utils.Log

internal object LocationDeniedHandler : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        // 请求位置信息被拒绝
        Log.e("RoomActivity", "请求位置信息被拒绝")
    }

}
