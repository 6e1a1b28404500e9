/*
 * Holds the avatar image and title text views of one chat row, looked up once when the holder is
 * created.
 */
package com.syvonix.finochat.netdisk.select.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.netdisk.R

class ChatItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val avatarView: ImageView = itemView.findViewById(R.id.ivImage)
    val titleView: TextView = itemView.findViewById(R.id.tvTitle)

}
