package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R

/** The bottom popup of a profile's delete menu: delete (a friend or a bot) and cancel; a tap reports the item's id. */
class SimplePopupWindow(context: Context, isBot: Boolean, onItemClick: (Int) -> Unit) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.finocontacts_popup_delete, null),
    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {
    init {
        setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        contentView.findViewById<TextView>(R.id.delete).apply {
            text = if (isBot) "删除机器人" else "删除好友"
            setOnClickListener { onItemClick(R.id.delete) }
        }
        contentView.findViewById<TextView>(R.id.cancel).setOnClickListener { onItemClick(R.id.cancel) }
    }
}
