/*
 * Holds the name, address and check-mark views of one search-result row, found by id once so
 * binding can set them directly.
 */
package com.syvonix.finochatmessage.chat.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochatmessage.R

class ResultViewHolder(itemView: View, view: View) : RecyclerView.ViewHolder(view) {

    val nameView: TextView = this.itemView.findViewById<TextView>(R.id.name)!!
    val addressView: TextView = this.itemView.findViewById<TextView>(R.id.address)!!
    val selectView: ImageView = this.itemView.findViewById<ImageView>(R.id.select)!!

}
