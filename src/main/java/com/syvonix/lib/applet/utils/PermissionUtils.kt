/*
 * Requests Android runtime permissions through RxPermissions on the UI thread and routes the
 * outcome to caller callbacks. It falls back to a dialog that opens the app's system settings
 * page. checkPermissions drops permissions already granted and honours a disable-requests setting.
 * It may then show a rationale before requesting, and classifies the answers as all granted,
 * partly granted or denied without rationale. The second checkPermissions takes Kotlin's
 * default-argument signature and ignores mask and marker.
 */
@file:JvmName("PermissionUtils")

package com.syvonix.lib.applet.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.main.FinAppDataSource
import io.reactivex.functions.Consumer
import org.jetbrains.anko.alert

/**
 * JvmOverloads gives Java overloads that omit trailing defaulted parameters one by one.
 */
@JvmOverloads
fun Activity.checkPermissions(
        permission: Array<String>,
        onGranted: (() -> Unit)? = null,
        rationale: ((Activity, Array<String>, () -> Unit) -> Unit)? = null,
        denied: (Activity) -> Unit = ::onPermissionDenied,
        onPartiallyGranted: (() -> Unit)? = null,
        onRequestDisabled: (() -> Unit)? = null
) {
    runOnUiThread {
        val rxPermissionRequester = com.tbruyelle.rxpermissions2.RxPermissions(this)
        // Only ungranted permissions are requested. With CAMERA granted and LOCATION not, only
        // LOCATION is asked for.
        val toRequestPermissions = permission.filterNot(rxPermissionRequester::isGranted).toTypedArray()
        // An empty list means nothing is pending, so onGranted runs without prompting. An empty
        // input array also ends here.
        if (toRequestPermissions.isEmpty()) {
            onGranted?.invoke()
            return@runOnUiThread
        }

        // The applet process reads the setting from its own data source, the host process from the client config
        if (FinAppProcess.CREATOR.isFinAppProcessContext(this)) {
            if (FinAppDataSource.INSTANCE.isDisableRequestPermissions()) {
                onRequestDisabled?.invoke()
                return@runOnUiThread
            }
        } else if (FinAppClient.finAppConfig?.isDisableRequestPermissions == true) {
            onRequestDisabled?.invoke()
            return@runOnUiThread
        }

        // Wrapping the request in a lambda lets it run now or be passed to rationale as the step
        // to call after the explanation.
        val requestPermissionsTask = {
            rxPermissionRequester.requestEach(*toRequestPermissions)
                    .toList()
                    .subscribe(Consumer<List<com.tbruyelle.rxpermissions2.Permission>> {
                        // Branches are tried in order. Answers of granted and denied give
                        // onPartiallyGranted. A lone denial where a rationale could still be shown
                        // calls nothing. A lone denial with no rationale, which usually means the
                        // user chose "don't ask again", calls denied.
                        when {
                            it.all { it.granted } -> onGranted?.invoke()
                            it.any { it.granted } -> onPartiallyGranted?.invoke()
                            it.none { it.shouldShowRequestPermissionRationale } -> denied(this)
                        }
                    })
        }
        // A rationale is shown only when a callback exists and at least one pending permission
        // calls for an explanation.
        if (rationale != null && toRequestPermissions.any { androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
            rationale(this, toRequestPermissions, requestPermissionsTask)
        } else {
            requestPermissionsTask()
        }
    }
}

/** The form Java callers call with Kotlin's mask of defaults: a null denied takes its default. */
fun checkPermissions(
        activity: Activity, permission: Array<String>, onGranted: (() -> Unit)?,
        rationale: ((Activity, Array<String>, () -> Unit) -> Unit)?, denied: ((Activity) -> Unit)?,
        onPartiallyGranted: (() -> Unit)?, onRequestDisabled: (() -> Unit)?, mask: Int, marker: Any?
) = activity.checkPermissions(permission, onGranted, rationale, denied ?: ::onPermissionDenied, onPartiallyGranted, onRequestDisabled)

/**
 * True only when every listed permission is granted. An empty argument list yields true.
 */
fun Context.isPermissionGranted(vararg permission: String) =
        permission.all { androidx.core.content.ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

fun onPermissionDenied(activity: Activity) {
    activity.alert {
        message = "您拒绝了权限申请,请前往设置页面开启权限"
        negativeButton("取消") { }
        positiveButton("去设置") {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Starting an intent that no activity resolves would throw ActivityNotFoundException,
            // so it is started only when resolved.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
        }
    }.show()
}
