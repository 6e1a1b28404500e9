/*
 * Collects Context extensions for app metadata, screen sizes, process checks, relaunching, sharing
 * an image file, opening map directions and showing a single-choice popup list. Most are one-shot
 * calls into PackageManager, ActivityManager or resources. The share helper lists the activities
 * that accept an image send and keeps only three fixed target classes, wrapping each with an icon
 * and label. The navigation helper builds three map intents and starts the first one that
 * resolves, or shows a toast if none does. The popup helper puts a RecyclerView inside a
 * PopupWindow and calls the window dim helpers while the popup is open.
 */
package com.syvonix.finochat.components.content

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.view.clearDarkBackground
import com.syvonix.finochat.components.view.darkenBackground
import com.syvonix.finochat.model.share.ShareIntentWrapper
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.utils.FileUtils

import java.io.File

import kotlinx.android.synthetic.main.item_text_check.view.checked_textview

import org.jetbrains.anko.dip

/**
 * Reads the secure ANDROID_ID setting; the lint warning about hardware identifiers is suppressed
 * for this call.
 */
@SuppressLint("HardwareIds")
fun Context.androidId(): String {
    return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
}


val Context.actionBarSize: Int
    get() {
        // Resolves the theme's actionBarSize attribute, which yields 0 when the theme does not
        // define it; the typed array is recycled because it is pooled.
        val styledAttributes = obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val actionBarSize = styledAttributes.getDimension(0, 0f).toInt()
        styledAttributes.recycle()
        return actionBarSize
    }

/**
 * The !! throws NullPointerException if getAppName yields null for the app's own package.
 */
inline val Context.appName: String
    get() = packageManager.getAppName(packageName)!!

/**
 * Throws if the package info has no versionName.
 */
inline val Context.appVersion: String
    get() = packageManager.getPackageInfo(packageName, 0).versionName!!

@get:SuppressLint("NewApi")
val Context.baseActivity: ComponentName?
    get() {
        return try {
            // Looks only at the topmost running task; any failure, including get(0) on an empty
            // list, is caught, logged and turned into null.
            ContextCompat.getSystemService(this, ActivityManager::class.java)?.getRunningTasks(1)?.get(0)?.baseActivity
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

val Context.bringAppUpIntent: Intent?
    get() = try {
        packageManager.getLaunchIntentForPackage(packageName)?.also {
            it.`package` = null
            // NEW_TASK lets the intent start from a non-Activity context, and RESET_TASK_IF_NEEDED
            // with a launcher intent brings an existing app task forward.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

fun Context.getShareIntents(filePath: String): List<ShareIntentWrapper> {
    val file = File(filePath)
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileUtils.toContentUri(this, file)
    } else {
        Uri.fromFile(file)
    }

    // Lists every activity that can receive an image send carrying this Uri; flag 0 applies no
    // extra match filtering.
    val resolveInfos = packageManager.queryIntentActivities(
        Intent().also {
            it.action = Intent.ACTION_SEND
            it.putExtra(Intent.EXTRA_STREAM, uri)
            it.type = "image/*"
        }, 0
    )

    val shareInfos = mutableListOf<ShareIntentWrapper>()

    val delResolves = mutableListOf<ResolveInfo>()
    // First pass keeps only resolved activities whose class name is one of the three fixed share
    // targets; every other app is dropped.
    resolveInfos.forEach {
        val activityInfo = it.activityInfo
        if (listOf(
                "com.syvonix.finochat.share.ShareToFriendActivity",
                "com.tencent.mm.ui.tools.ShareImgUI",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI"
            ).contains(activityInfo.name)
        ) {
            delResolves.add(it)
        }
    }

    // Each kept target gets its own explicit intent aimed at that exact class, so the result keeps
    // the order the package manager returned.
    delResolves.forEach {
        val activityInfo = it.activityInfo
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = "image/*"
        intent.setClassName(activityInfo.packageName, activityInfo.name)

        // The in-app target uses its package's own icon and name, with orEmpty covering a null
        // name; the other two targets use bundled drawables and fixed labels.
        if (activityInfo.name == "com.syvonix.finochat.share.ShareToFriendActivity") {
            shareInfos.add(
                ShareIntentWrapper(
                    intent,
                    packageManager.getAppIcon(activityInfo.packageName),
                    packageManager.getAppName(activityInfo.packageName).orEmpty()
                )
            )
        }

        if (activityInfo.name == "com.tencent.mm.ui.tools.ShareImgUI") {
            shareInfos.add(
                ShareIntentWrapper(
                    intent,
                    ContextCompat.getDrawable(this, R.drawable.fc_sys_ic_wechat),
                    "微信"
                )
            )
        }

        if (activityInfo.name == "com.tencent.mm.ui.tools.ShareToTimeLineUI") {
            shareInfos.add(
                ShareIntentWrapper(
                    intent,
                    ContextCompat.getDrawable(this, R.drawable.fc_sys_ic_pyq),
                    "朋友圈"
                )
            )
        }
    }

    return shareInfos
}

val Context.statusBarHeight: Int
    get() {
        var result = 0
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, so the height stays 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

/**
 * CLEAR_TASK together with NEW_TASK wipes the current task and restarts from the launcher
 * activity; nothing happens when the package has no launch intent.
 */
fun Context.gotoLaunch() {
    val intent = packageManager.getLaunchIntentForPackage(packageName)
    if (intent != null) {
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(intent)
    }
}

fun Context.isMainProcess(): Boolean {
    val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val packageName = this.packageName
    val myPid = Process.myPid()
    // True only when this pid is listed under exactly the package name, so processes whose name
    // differs from the package return false.
    return am.runningAppProcesses.any { it.pid == myPid && it.processName == packageName }
}

fun Context.navigate(latitude: Double, longitude: Double, name: String) {
    var intent: Intent? = null
    // Doubles are appended through their toString, so 31.23 becomes "31.23"; the name is encoded
    // so separators inside it cannot break the link.
    var baiduLink = "intent://map/direction?destination=latlng:"
    baiduLink += latitude//latitude
    baiduLink += ","
    baiduLink += longitude//longitude
    baiduLink += "|name:"
    baiduLink += Uri.encode(name)
    baiduLink += "&mode=driving&src=FinoChat#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
    // parseUri builds an Intent from the intent: URI form, taking its scheme and package from the
    // #Intent fragment.
    val baiduLinkIntent = Intent.parseUri(baiduLink, 0)


    var gaodeLink = "androidamap://route?sourceApplication=FinoChat&dlat="
    gaodeLink += latitude //latitude
    gaodeLink += "&dlon="
    gaodeLink += longitude //longitude
    gaodeLink += "&dname="
    gaodeLink += Uri.encode(name) //目的地名字
    gaodeLink += "&dev=0&m=0&t=1&showType=1"
    var gaodeIntent = Intent()
        .setData(Uri.parse(gaodeLink))

    var googleIntent = Intent(Intent.ACTION_VIEW)
    var googleLink = "geo:"
    googleLink += latitude //latitude
    googleLink += ","
    googleLink += longitude //longitude
    googleLink += "?q="
    googleLink += Uri.encode(name) //名称
    googleIntent.data = Uri.parse(googleLink)

    // Fixed priority: the first link, then the second, then the geo: link; the first that an
    // installed activity can handle wins.
    when {
        baiduLinkIntent.resolveActivity(packageManager) != null -> {
            intent = baiduLinkIntent;
        }
        gaodeIntent.resolveActivity(packageManager) != null -> {
            intent = gaodeIntent;
        }
        googleIntent.resolveActivity(packageManager) != null -> {
            intent = googleIntent;
        }
    }

    // intent stays null when nothing resolved, which leads to the toast branch.
    if (intent?.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        val toast = Toast.makeText(this, "没有地图应用", (Toast.LENGTH_SHORT))
        toast.show()
    }

}

/**
 * The checked index is the row shown with a check mark, and onSelected receives the tapped
 * position before the popup closes itself. The anchor's context must be an Activity, because the
 * casts below throw otherwise.
 */
fun Context.showCheckedPopMenu(
    anchor: View,
    items: List<String>,
    checked: Int,
    onSelected: (Int) -> Unit,
    onDismiss: PopupWindow.OnDismissListener? = null
) {
    // Declared lateinit because the click handler refers to the popup before it is created; clicks
    // can only arrive once it is shown.
    lateinit var pop: PopupWindow

    val content = RecyclerView(this)
    content.background = ColorDrawable(Color.WHITE)
    content.layoutManager = LinearLayoutManager(content.context)
    content.addItemDecoration(
        dividerItemDecoration(
            content.context, margin = content.context.dip(25)
        )
    )
    val adapter = BaseListAdapter<String>(DiffItemCallback())
    // A row shows as checked, with the end check drawable, only when its index equals checked;
    // other rows pass 0 to clear the drawable.
    adapter.item(R.layout.item_text_check,
        onBind = { holder, v, index ->
            holder.itemView.checked_textview.text = v
            holder.itemView.checked_textview.isChecked = checked == index
            holder.itemView.checked_textview.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                if (checked == index) R.drawable.notice_ic_check else 0,
                0
            )
        }, onClick = { _, _, posiont ->
            onSelected(posiont)
            pop.dismiss()
        })
    adapter.submitList(items)
    content.adapter = adapter

    // Full width, with the height sized to the list content.
    pop = PopupWindow(content, MATCH_PARENT, WRAP_CONTENT)
    // An empty background drawable plus focusable lets outside touches and the back key dismiss
    // the popup.
    pop.setBackgroundDrawable(ColorDrawable())
    pop.isFocusable = true
    // The listener clears the dimming before forwarding to the caller's listener, so every way of
    // dismissing restores the window.
    pop.setOnDismissListener {
        (anchor.context as Activity).window.clearDarkBackground()
        onDismiss?.onDismiss()
    }
    // Shows the popup below the anchor, aligned to its start edge, then passes 0.9f to
    // darkenBackground.
    pop.showAsDropDown(anchor, 0, 0, Gravity.START)
    (anchor.context as Activity).window.darkenBackground(0.9f)
}
