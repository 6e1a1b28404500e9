/*
 * Checks and requests Android runtime permissions. checkPermissions drops the ones RxPermissions
 * already reports as granted and calls granted at once if none remain. Otherwise it builds a
 * request that gathers every per-permission result into one list and picks a single callback:
 * granted if all were granted, refuseAny if some refusal can still be asked again, and denied when
 * no result carries the rationale flag. Given a rationale callback, it may hand the request over
 * to be started later. onPermissionDenied is the default denied handler and offers to open this
 * app's system settings page.
 */
package com.syvonix.finochat.components.content

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat

/**
 * Returns false at the first permission not granted; with no permissions passed it returns true.
 */
fun Context.isPermissionGranted(vararg permission: String): Boolean {
    permission.forEach {
        if (ContextCompat.checkSelfPermission(
                this,
                it
            ) != PackageManager.PERMISSION_GRANTED
        ) return false
    }
    return true
}

/** The same check for callers that hold the permissions as an array. */
@JvmName("checkPermissionArray")
fun Activity.checkPermissions(
    permissions: Array<String>,
    granted: (() -> Unit)? = null,
    rationale: ((Activity, Array<out String>, () -> Unit) -> Unit)? = null,
    denied: (Activity) -> Unit = ::onPermissionDenied,
    refuseAny: (() -> Unit)? = null
) = checkPermissions(*permissions, granted = granted, rationale = rationale, denied = denied, refuseAny = refuseAny)

@JvmOverloads
fun Activity.checkPermissions(
    vararg permission: String,
    granted: (() -> Unit)? = null,
    rationale: ((Activity, Array<out String>, () -> Unit) -> Unit)? = null,
    denied: (Activity) -> Unit = ::onPermissionDenied,
    refuseAny: (() -> Unit)? = null
) {
    val rxPermissions = RxPermissions(this)
    permission.filter {
        !rxPermissions.isGranted(it)
    }.toTypedArray().let { unConfirmPermission ->
        if (unConfirmPermission.isEmpty()) {
            //如果unConfirmPermission为空，说明申请的权限都已经授权了
            granted?.invoke()
        } else {
            // toList waits until every pending permission has a result, so each request ends in at
            // most one callback. Example: camera granted and storage refused with never ask again
            // match neither of the first two branches, and if no result carries the rationale
            // flag, denied runs.
            val subscription: () -> Unit = { rxPermissions.requestEach(*unConfirmPermission).toList().subscribe { it: List<Permission> ->
                when {
                    //全部同意后，调用
                    it.all { it.granted } -> granted?.invoke()
                    // A refusal the system may still ask again calls refuseAny; one ticked never
                    // to be asked again falls through to denied below.
                    it.any { !it.granted && it.shouldShowRequestPermissionRationale } -> refuseAny?.invoke()
                    //没有需要说明理由的权限时，调用denied
                    it.none { it.shouldShowRequestPermissionRationale } -> {
                        denied.invoke(this@checkPermissions)
                    }
                }
            } }
            if (rationale != null) {
                //有权限需要说明理由时，先弹框提示申请权限用处

                if (unConfirmPermission.any {
                        // Android reports false here before a permission was ever refused, so a
                        // first request goes straight to the system dialog without the rationale.
                        ActivityCompat.shouldShowRequestPermissionRationale(this, it)
                    }) {
                    rationale(this, unConfirmPermission, subscription)
                } else {
                    subscription()
                }
            } else {
                subscription()
            }

        }
    }
}

fun onPermissionDenied(activity: Activity) {
    activity.alert(Appcompat) {
        message = "您拒绝了权限申请,请前往设置页面开启权限"
        negativeButton("取消") {
        }
        positiveButton("去设置"){
            // Targets this app's details page in system settings, built from the activity's own
            // package name.
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", activity.packageName, null)).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK)
                .run {
                    // Skips the launch when no activity handles the intent, so tapping the button
                    // then does nothing instead of throwing.
                    if (resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(this)
                    }
                }
        }
    }.show()
}
