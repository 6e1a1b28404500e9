package com.syvonix.finochat.conversation.adapter.holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.conversation.model.BaseModel
import org.gallarel.androidsdk.MXSession

/** A conversation list row: built by ItemViewFactory from the inflated view, the context and the session. */
abstract class BaseViewHolder(itemView: View, val context: Context, val session: MXSession) :
        RecyclerView.ViewHolder(itemView) {

    abstract fun bind(model: BaseModel)
}
