/*
 * Shows a fixed short error toast on the given activity; ForwardService posts it through
 * runOnUiThread.
 */
package com.syvonix.finochat.netdisk.forward

import android.app.Activity
import android.widget.Toast

internal class ErrorToastRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        val toast = Toast.makeText(activity, "转发错误", Toast.LENGTH_SHORT)
        toast.show()
    }

}
