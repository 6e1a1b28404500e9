package com.syvonix.finochat.components.content

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity

// The Kotlin forms (extensions) of PackageManagerKt's and ScreenShotObserverKt's functions, as the
// Kotlin callers call them.

fun PackageManager.getAppIcon(packageName: String): Drawable? = PackageManagerKt.getAppIcon(this, packageName)

fun PackageManager.getAppName(packageName: String): String? = PackageManagerKt.getAppName(this, packageName)

fun AppCompatActivity.onScreenShot(block: (path: String, fileName: String) -> Unit) = ScreenShotObserverKt.onScreenShot(this, block)

// The getter forms of Context.kt's properties, as the Kotlin callers call them.

fun Context.getActionBarSize(): Int = actionBarSize

fun Context.getBaseActivity(): ComponentName? = baseActivity

fun Context.getAppName(): String = appName

@JvmName("appNameOf")
fun getAppName(context: Context): String = context.appName

fun Context.getAppVersion(): String = appVersion

@JvmName("appVersionOf")
fun getAppVersion(context: Context): String = context.appVersion

// The function form of Context.gotoLaunch, as the Kotlin callers call it.
fun gotoLaunch(context: Context) = context.gotoLaunch()
