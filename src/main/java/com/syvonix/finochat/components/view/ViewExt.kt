package com.syvonix.finochat.components.view

import android.view.Menu
import android.view.MenuItem
import android.view.View

// The getter and setter forms of ViewKt's and Menu.kt's properties, as the Kotlin callers call them.

fun Menu.getItems(): List<MenuItem> = items

fun View.setPadding(value: Int) {
    padding = value
}
