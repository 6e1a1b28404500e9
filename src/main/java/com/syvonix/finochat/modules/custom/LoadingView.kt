/*
 * Creates a loading dialog whose LoadingView shows an optional message and sits centered at
 * 100x100 dp inside a full-size FrameLayout. A helper shows or dismisses any dialog from a
 * boolean.
 */
package com.syvonix.finochat.modules.custom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.syvonix.finochat.sdkcommon.R
import org.jetbrains.anko.dip

/**
 * The dialog is returned unshown, so the caller must call show or toggleVisibility.
 */
fun Context.loadingDialog(msg: String = ""): Dialog {
    return with(Dialog(this)) {
        val view = LoadingView(this@loadingDialog).apply {
            setMessage(msg)
            setBackgroundResource(R.drawable.fc_util_shape_dialog_loading)
        }
        setContentView(FrameLayout(context).apply {
            val width = this@loadingDialog.dip(100)
            val height = this@loadingDialog.dip(100)
            addView(view, FrameLayout.LayoutParams(width, height).apply {
                gravity = Gravity.CENTER
            })
        }, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // Clearing the window background leaves only the view's own background resource visible.
        window?.setBackgroundDrawable(null)
        setCancelable(true)
        // Back press cancels the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false)
        return@with this
    }
}

fun Dialog.toggleVisibility(visible: Boolean) {
    if (visible) show()
    else dismiss()
}
