/*
 * Zero-argument factory for the file-disk FunctionItem, creating a new instance on every call.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 文件网盘
 */
internal object FileItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        // The id "FILE" is fixed, while the label follows the current string resources.
        return FunctionItem("FILE", context.getString(R.string.file_disk), R.drawable.turkey_work_1_6)
    }
}
