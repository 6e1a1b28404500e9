/*
 * Positive-button action of the favorite warning. It favorites every message held by the warning,
 * pairing each one with the sender at the same index, and then shows a toast. It reaches the
 * activity through the warning, the menu listener and the click listener in turn.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface
import android.widget.Toast
import org.gallarel.androidsdk.rest.model.message.MediaMessage

internal class IgnoreAndFavoriteAction(val warning: FavoriteWarningAlert) : Function1<DialogInterface, Unit> {

    override fun invoke(dialog: DialogInterface) = forwardAllIgnoringWarning(dialog)

    private fun forwardAllIgnoringWarning(dialog: DialogInterface) {
        val activity = warning.menuListener.clickListener.activity

        for ((index, msg) in warning.messages.withIndex()) {
            // Media messages pass their url and all others pass an empty string, the same rule the
            // direct favorite path uses.
            val url = when (msg) {
                is MediaMessage -> {
                    msg.url
                }
                else -> {
                    ""
                }
            }
            activity.favoriteMessage(activity, msg,
                    url, warning.senders[index], activity.roomId, true)
        }
        val tst = Toast.makeText(activity, "已批量收藏", Toast.LENGTH_SHORT)
        tst.show()
    }
}
