/*
 * RxJava predicate that passes only WaterMarkEvent instances, filtering a stream of any type.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.repository.eventbus.WaterMarkEvent
import io.reactivex.functions.Predicate

object WaterMarkEventFilter : Predicate<Any> {

    override fun test(it: Any) = it is WaterMarkEvent

}
