/*
 * Checks whether the app may draw overlay windows and opens the system settings screen where the
 * user can grant it. checkPermission picks the test by API level: Settings.canDrawOverlays from
 * Android 6.0, an AppOpsManager lookup through reflection on 4.4 to 5.1, and an unconditional
 * grant below that. Both launch methods start the settings activity for a result, so the caller
 * receives the outcome in onActivityResult under the chosen request code.
 */
package com.syvonix.finochat.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings
import com.syvonix.finochat.services.ServiceFactory

object FloatWindowPermissionHelper {
    const val TAG = "FloatWindowPermission"

    /**
     * Default request code used by the one-argument toOverLayPermissionActivity; match it in
     * onActivityResult.
     */
    const val REQUEST_CODE = 1111


    /**
     * 判断悬浮窗权限
     */
    private fun canDrawOverlays(context: Context): Boolean {
        // Any exception from the platform call is logged and treated as no permission.
        return try {
            Settings.canDrawOverlays(context) //23
        } catch (e: Exception) {
            Log.i(TAG, "FloatWindowPermissionHelper - Settings.canDrawOverlays :  $e")
            false
        }
    }


    private fun checkFloatWindowPermission(context: Context): Boolean {
        // 4.4 - 5.1 通过 AppOpsManager 判断悬浮窗权限
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            checkOp(context, 24) // OP_SYSTEM_ALERT_WINDOW = 24;
        } else true
    }


    @SuppressLint("ServiceCast")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun checkOp(context: Context, op: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            try {
                // checkOp is looked up by reflection with (int, int, String) parameters; if the
                // lookup or the call fails, the catch logs it and the method falls through to
                // false.
                val method = AppOpsManager::class.java.getDeclaredMethod("checkOp", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)

                val property = method.invoke(manager, op,
                    // app 的 UID
                    Binder.getCallingUid(),
                    // app 的包名
                    context.packageName) as Int
                // Only MODE_ALLOWED counts as granted; every other mode returns false.
                return property == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }

        } else {
            Log.e(TAG, "Below API 19 cannot invoke!")
        }
        return false
    }


    /**
     * 检测是否有悬浮窗权限
     */
    fun checkPermission(context: Context): Boolean {
        val hasFloatWindowPermission: Boolean
        // For example, on API 21 the first branch is skipped and the AppOpsManager check decides,
        // while on API 16 the result is always true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
            hasFloatWindowPermission = canDrawOverlays(context)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
            hasFloatWindowPermission = checkFloatWindowPermission(context)
        } else {
            hasFloatWindowPermission = true
        }
        Log.i(TAG, "悬浮窗权限 ：SDK_VERSION -> ${Build.VERSION.SDK_INT}, 是否允许 -> $hasFloatWindowPermission")
        return hasFloatWindowPermission

    }


    fun toOverLayPermissionActivity(activity: Activity) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        // The package URI points at this app's entry in the overlay settings, using the package
        // name from the session manager's application context rather than from the activity.
        intent.data = Uri.parse("package:" + ServiceFactory.getInstance().sessionManager.getApplicationContext().packageName)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun toOverLayPermissionActivity(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.data = Uri.parse("package:" + ServiceFactory.getInstance().sessionManager.getApplicationContext().packageName)
        activity.startActivityForResult(intent, requestCode)
    }
}
