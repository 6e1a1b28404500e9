/*
 * Filters a stream of mixed objects, letting through only Reply instances.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.model.Reply
import io.reactivex.functions.Predicate

/** 过滤问答 */
object ReplyPredicate : Predicate<Any> {

    override fun test(t: Any): Boolean {
        return t is Reply
    }

}
