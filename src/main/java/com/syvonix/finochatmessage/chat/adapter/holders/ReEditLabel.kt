/*
 * Supplies the fixed text of the link appended to redaction notices.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

internal object ReEditLabel : () -> String {
  override fun invoke(): String = "重新编辑"
}
