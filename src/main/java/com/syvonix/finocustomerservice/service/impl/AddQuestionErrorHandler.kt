/*
 * Handles a failed add-question request by logging the error under the ConsultServiceImpl tag,
 * then passing true to the caller's callback.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

/** 添加问题失败 */
internal class AddQuestionErrorHandler(private val callback: (Boolean) -> Unit) : Consumer<Throwable> {

    override fun accept(it: Throwable) {
        Log.e("ConsultServiceImpl", "addQuestion", it)
        callback.invoke(true) // 失败时仍回调 true
    }

}
