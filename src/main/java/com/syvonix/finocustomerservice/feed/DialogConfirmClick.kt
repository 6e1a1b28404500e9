/*
 * Confirm-button listener that dismisses its dialog and then asks DiscoverFragment to show the
 * share dialog for the stored content, text view and result.
 */
package com.syvonix.finocustomerservice.feed

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.syvonix.finocustomerservice.model.FeedContent

internal class DialogConfirmClick(
    val dialog: Dialog,
    val fragment: DiscoverFragment,
    val content: FeedContent,
    val view: TextView,
    val res: FeedContent
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        fragment.showShareDialog(content, view, res)
    }
}
