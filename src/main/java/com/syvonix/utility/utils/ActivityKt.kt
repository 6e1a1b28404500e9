/*
 * Extension helpers for activities that run fragment transactions, toggle the status bar and hide
 * the keyboard. Each fragment helper passes its single operation to the private transact, which
 * opens a transaction on the support fragment manager, applies the operation, commits it and
 * returns commit's result. The status bar helpers write the decor view's visibility flags
 * directly, and isStatusBarShown reads back the zero value that showStatusBar writes.
 */
@file:JvmName("ActivityKt")

package com.syvonix.utility.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun AppCompatActivity.addFragment(containerId: Int,
                                  fragment: Fragment): Int =
        supportFragmentManager.transact { add(containerId, fragment) }

fun AppCompatActivity.hideFragment(fragment: Fragment): Int =
        supportFragmentManager.transact { hide(fragment) }

fun Activity.hideSoftInput() {
    // With no focused view there is no window token to pass, so the keyboard is left alone.
    val view = currentFocus
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    if (view != null && manager != null) {
        manager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

fun Activity.hideStatusBar() {
    // Assigns rather than adds the flag, so any other visibility flags on the decor view are
    // cleared.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
}

/**
 * True only when no flag at all is set, so any other flag, not just fullscreen, reads as hidden.
 */
fun Activity.isStatusBarShown(): Boolean = window.decorView.systemUiVisibility == 0

fun AppCompatActivity.replaceFragment(containerId: Int,
                                      fragment: Fragment): Int =
        supportFragmentManager.transact { replace(containerId, fragment) }

fun AppCompatActivity.setActionBar(containerId: Int,
                                   action: ActionBar.() -> Unit) {
    // The view found by containerId is installed as the support action bar, and the block runs
    // only if an action bar is then present.
    setSupportActionBar(findViewById(containerId))
    supportActionBar?.run(action)
}

fun AppCompatActivity.showFragment(fragment: Fragment): Int =
        supportFragmentManager.transact { show(fragment) }

fun Activity.showStatusBar() {
    window.decorView.systemUiVisibility = 0
}

/**
 * commit() schedules the work asynchronously and returns a back stack id; none of the helpers
 * above add to the back stack, so they get a negative number.
 */
private fun FragmentManager.transact(action: FragmentTransaction.() -> Unit): Int =
        beginTransaction().apply(action).commit()
