/*
 * Opens the operation monitor screen for a space file and hands the file over under the
 * EXTRA_DATA_SPACE_FILE intent extra key.
 */
package com.syvonix.finochat.netdisk

import android.app.Activity
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.detail.SpaceDetailOperationMonitorViewActivity
import org.jetbrains.anko.startActivity

internal class OpenMonitorAction(private val activity: Activity, private val file: SpaceFile) : (() -> Unit) {
    override fun invoke() {
        activity.startActivity<SpaceDetailOperationMonitorViewActivity>("EXTRA_DATA_SPACE_FILE" to file)
    }
}
