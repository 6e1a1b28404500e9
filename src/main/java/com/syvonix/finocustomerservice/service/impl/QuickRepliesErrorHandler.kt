/*
 * Only logs a failed quick-replies query; no adapter or callback is touched, so the list keeps its
 * current contents.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

/**
 * 查询快速问答失败
 */
internal object QuickRepliesErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.e("ConsultServiceImpl", "queryQuickReplies", t)
    }

}
