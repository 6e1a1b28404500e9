/*
 * Configures the alert shown when every selected message was a combined forward, so nothing can be
 * favorited; its single button only dismisses the dialog.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object NotFavoriteAlert : Function1<AlertBuilder<out DialogInterface>, Unit> {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) = configure(alert)

    private fun configure(alert: AlertBuilder<out DialogInterface>) {
        alert.message = "选择的消息中，聊天记录或其他特殊消息不支持收藏"
        alert.positiveButton("我知道了", DismissNotFavoriteAction)
    }
}
