// Stand-in for JetBrains Anko (anko-support-v4-commons), which no served registry has: only the
// members the app calls, for AndroidX fragments: start an activity, toast, alert.
@file:JvmName("SupportKt")

package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)

fun Fragment.toast(message: CharSequence): Toast = requireActivity().toast(message)

fun Fragment.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> = requireActivity().alert(init)
