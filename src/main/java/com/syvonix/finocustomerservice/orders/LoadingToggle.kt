/*
 * Wraps a dialog as a (Boolean) -> Unit callback that passes each loading flag to the dialog's
 * toggleVisibility; the room poll uses it as its loading handler.
 */
package com.syvonix.finocustomerservice.orders

import android.app.Dialog

import com.syvonix.finochat.modules.custom.toggleVisibility

class LoadingToggle(private val dialog: Dialog) :
    (Boolean) -> Unit {
    private fun toggleLoading(isLoading: Boolean) {
        dialog.toggleVisibility(isLoading)
    }

    override fun invoke(isLoading: Boolean) {
        toggleLoading(isLoading)
    }

}
