/*
 * Logs a failed category query and reports a count of zero, the same value CategoriesHandler gives
 * for an empty type list.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

/** 查询问题类型失败 */
internal class QuestionCategoriesErrorHandler(private val callback: (Int) -> Unit) :
    Consumer<Throwable> {

    override fun accept(it: Throwable) {
        Log.e("ConsultServiceImpl", "queryQuestionCategories", it)
        callback.invoke(0)
    }

}
