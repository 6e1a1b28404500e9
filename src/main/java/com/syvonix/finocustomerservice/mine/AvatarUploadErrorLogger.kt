/*
 * Logs a failed avatar file upload with its throwable; nothing is shown to the user.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.utils.Log

import io.reactivex.functions.Consumer

internal object AvatarUploadErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("PersonalDetailActivity", "upload failed", t)
    }
}
