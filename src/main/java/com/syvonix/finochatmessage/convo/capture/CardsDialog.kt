package com.syvonix.finochatmessage.convo.capture

import android.content.Context
import androidx.appcompat.app.AppCompatDialog
import com.syvonix.finochatmessage.R

/**
 * The room's card dialog, opened from the function menu's CARDS item; no caller hands it cards, so it
 * shows its title only and closes on a tap outside.
 */
class CardsDialog(context: Context) : AppCompatDialog(context) {
    init {
        setTitle(R.string.fc_cards)
        setCanceledOnTouchOutside(true)
    }
}
