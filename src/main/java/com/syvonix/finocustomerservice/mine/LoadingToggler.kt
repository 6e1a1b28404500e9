/*
 * Adapts a Dialog to a Boolean callback, showing or hiding it through toggleVisibility.
 */
package com.syvonix.finocustomerservice.mine

import android.app.Dialog

import com.syvonix.finochat.modules.custom.toggleVisibility

internal class LoadingToggler(private val dialog: Dialog) : (Boolean) -> Unit {
    override fun invoke(showing: Boolean) {
        dialog.toggleVisibility(showing)
    }
}
