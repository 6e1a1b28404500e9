package com.syvonix.finocustomerservice.work

import android.content.Context
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.model.*

/**
 * Keeps the work bench's chosen common functions (in order) and the ids of the functions this
 * staff member can't use, in the app's preferences.
 */
class WorkRepository {

    private val prefs by lazy {
        ServiceFactory.getInstance().sessionManager.getApplicationContext()
            .getSharedPreferences("work_functions", Context.MODE_PRIVATE)
    }

    private val all by lazy {
        listOf(newBieItem, orderItem, signInItem, knowledgeItem, noticeItem, fileItem, publicNetDishItem,
            kunlunSectItem, contentItem, studioItem, studioTemplateItem, clueItem, visitorItem, radarItem,
            dataItem, dispatchItem, historyItem, posterItem, vipItem, transmitItem, productItem, activityItem,
            viewItem, teamItem, contactItem, backLogItem, inviteBuy, inviteEvaluate, inviteOpenAccount,
            onlineAddStaffItem, proposalItem, publicAdviser, receiptPolicyItem, operateTerminal)
            .associateBy { it.id }
    }

    fun lacks(): Set<String> = prefs.getStringSet("lacks", null)?.toSet() ?: emptySet()

    fun saveLacks(ids: Set<String>) = prefs.edit().putStringSet("lacks", ids.toSet()).apply()

    fun favorites(): List<FunctionItem> =
        (prefs.getString("favorites", null) ?: "").split(',').mapNotNull { all[it] }

    fun saveFavorites(items: List<FunctionItem>) =
        prefs.edit().putString("favorites", items.filter { it.id != MORE }.joinToString(",") { it.id }).apply()
}
