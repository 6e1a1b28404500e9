/*
 * Adapts a Boolean show flag into a callback that passes it straight to toggleVisibility on the
 * held Dialog.
 */
package com.syvonix.finocustomerservice.service.impl

import android.app.Dialog
import com.syvonix.finochat.modules.custom.toggleVisibility

class LoadingToggleCallback(private val dialog: Dialog) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        dialog.toggleVisibility(show)
    }
}
