/*
 * Configures the confirmation shown when some selected messages cannot be favorited. It keeps the
 * menu listener, the remaining messages and their index-matched senders, so that
 * IgnoreAndFavoriteAction can reach the activity and favorite exactly those lists.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder
import org.gallarel.androidsdk.rest.model.message.Message

internal class FavoriteWarningAlert(val menuListener: FavoriteMenuListener, val messages: ArrayList<Message>, val senders: ArrayList<String>) : Function1<AlertBuilder<out DialogInterface>, Unit> {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) = configure(alert)

    private fun configure(alert: AlertBuilder<out DialogInterface>) {
        alert.message = "选择的消息中，聊天记录或其他特殊消息不支持收藏"
        alert.negativeButton("取消", CancelFavoriteAction)
        alert.positiveButton("忽略并继续", IgnoreAndFavoriteAction(this))
    }

}
