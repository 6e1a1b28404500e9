/*
 * Opens the file tags screen for one space file and passes the file as an intent extra under the
 * key "extra".
 */
package com.syvonix.finochat.netdisk

import android.app.Activity
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.detail.FileTagsActivity
import org.jetbrains.anko.startActivity

class OpenFileTagsAction(private val activity: Activity, private val file: SpaceFile) : (() -> Unit) {
    override fun invoke() {
        activity.startActivity<FileTagsActivity>("extra" to file)
    }
}
