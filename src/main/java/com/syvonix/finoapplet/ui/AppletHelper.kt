/*
 * Holds UI helpers: coloring a search match, opening a store web app, and routing to a bot info
 * screen. openStoreApp may show a reminder dialog before it opens the app in WebViewActivity, and
 * the user's choice there can switch that reminder off for good.
 */
@file:JvmName("AppletHelper")

package com.syvonix.finoapplet.ui

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.syvonix.finoapplet.R
import com.syvonix.finoapplet.finoappletapi.Applet
import com.syvonix.finoapplet.model.FinStoreApp
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.Preferences
import com.alibaba.android.arouter.launcher.ARouter
import org.jetbrains.anko.alert

/**
 * Shared mutable list that starts empty. Nothing here assigns it.
 */
var applets: List<Applet> = emptyList()

fun highlightText(originText: String?, highlightText: String?, color: Int): SpannableString? {
    if (originText == null) {
        return null
    }
    // A term longer than the text can never match, so the text is returned uncolored.
    if (highlightText.isNullOrBlank() || highlightText.length > originText.length) {
        return SpannableString(originText)
    }
    // Only the first match is colored, and case matters. For example, "abcabc" with "bc" gives a
    // span from 1 to 3.
    val start = originText.indexOf(highlightText)
    if (start == -1) {
        return SpannableString(originText)
    }
    val end = start + highlightText.length
    val foregroundColorSpan = ForegroundColorSpan(color)
    val spannableString = SpannableString(originText)
    spannableString.setSpan(
        foregroundColorSpan,
        start,
        end,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    return spannableString
}

fun openStoreApp(context: Context, finStoreApp: FinStoreApp) {
    // Deferred so the two dialog buttons and the no-dialog path share one launch. A missing
    // homepage becomes "".
    val openActually = {
        WebViewActivity.start(
            context,
            finStoreApp.customData?.homepage ?: "",
            webApp = gson.toJson(finStoreApp)
        )
    }
    // A null platform compares as not false, so the dialog is skipped and the app opens at once.
    if (finStoreApp.platform?.contains("Mobile") == false && Preferences.remindToStartWebAppWithPC) {
        context.alert(R.string.fino_applet_remind_to_start_web_app_with_pc) {
            positiveButton(R.string.fino_applet_understand) {
                openActually()
            }
            negativeButton(R.string.fino_applet_no_longer_remind) {
                // The preference is saved, so later calls skip the dialog.
                Preferences.remindToStartWebAppWithPC = false
                openActually()
            }
        }.show()
    } else {
        openActually()
    }
}

fun openBotInfo(context: Context, appId: String, userId: String?, name: String?) {
    // Returns with no navigation and no message when userId is null or empty.
    if (userId.isNullOrEmpty()) {
        return
    }
    ARouter.getInstance().build("/finocontacts/botInfoActivity")
            .withString("botAppId", appId)
            .withString("userId", userId)
            .withString("name", name ?: "")
            .navigation(context)
}
