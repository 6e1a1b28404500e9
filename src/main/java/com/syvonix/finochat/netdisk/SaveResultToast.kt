/*
 * Shows a short toast reporting whether a save succeeded or failed. It runs as a Runnable.
 */
package com.syvonix.finochat.netdisk

import android.app.Activity
import android.widget.Toast

class SaveResultToast(private val success: Boolean, private val activity: Activity) : Runnable {
    override fun run() {
        Toast.makeText(activity, if (success) {
            "保存成功"
        } else {
            "保存失败"
        }, Toast.LENGTH_SHORT).show()
    }
}
