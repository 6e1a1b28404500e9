/*
 * Builds watermark text from a company name and from a cached department and the last four digits
 * of the user's phone number. At load, both cached values come from Preferences. The first
 * watermarkUsername call starts an asynchronous profile fetch that updates them and writes them
 * back to Preferences. reset clears them so the next call fetches again.
 */
package com.syvonix.finochat.utils

import android.annotation.SuppressLint
import com.syvonix.finochat.components.content.appName
import com.syvonix.finochat.components.text.or
import com.syvonix.finochat.repository.Preferences
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.ServiceFactory
import io.reactivex.schedulers.Schedulers

object WatermarkUtil {

    private var mobile = Preferences.watermarkName
    private var department = Preferences.watermarkDepartment

    private var inited = false

    fun reset() {
        mobile = ""
        department = ""
        inited = false
    }

    fun watermarkCompanyName(): String {
        return ServiceFactory.getInstance().getOptions().appConfig.watermark.companyName
                .or(ServiceFactory.getInstance().sessionManager.applicationContext.appName)
    }

    /**
     * 水印显示科室 姓名 手机后四位
     */
    @SuppressLint("CheckResult")
    fun watermarkUsername(username: String): String {
        // Until a fetch succeeds, every call starts another request, so several can run at once.
        // The string returned below uses the values held now, not the fetched ones.
        if (!inited) {
            RetrofitUtil.apiService()
                .getOrgProfile(ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
                    ?: "")
                .subscribeOn(Schedulers.io())
                .subscribe({ resp ->
                    mobile =
                        resp.mobile?.run { if (length >= 4) substring(length - 4, length) else this }
                            ?: ""
                    Preferences.watermarkName = mobile
                    resp.organization?.run {
                        items?.run {
                            if (isNotEmpty()) {
                                // Only the first organization item sets the department. An empty
                                // or missing list keeps the previous value.
                                department = this[0].name
                                Preferences.watermarkDepartment = department
                            }
                        }
                    }
                    inited = true
                }) {
                    Log.e("WatermarkUtil", it.localizedMessage)
                }
        }
        // For example, department "Cardiology", username "Li" and mobile "5678" give "Cardiology
        // Li5678".
        return "$department ${username}$mobile"
    }
}
