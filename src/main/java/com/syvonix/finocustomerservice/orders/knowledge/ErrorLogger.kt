/*
 * RxJava error consumer, passed to subscribe, that logs each throwable under one fixed tag and
 * message.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

// 将错误写入日志
internal object ErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Log.e("EditorSelectActivity", "createKnowledge", t)
  }
}
