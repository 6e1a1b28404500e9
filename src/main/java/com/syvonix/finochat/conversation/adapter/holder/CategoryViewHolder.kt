package com.syvonix.finochat.conversation.adapter.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.conversation.model.CateGoryModel
import org.gallarel.androidsdk.MXSession

/** A section title row of the conversation lists. */
class CategoryViewHolder(itemView: View, context: Context, session: MXSession) :
        BaseViewHolder(itemView, context, session) {

    private val nameView: TextView = itemView.findViewById(R.id.tvCategory)

    override fun bind(model: BaseModel) {
        if (model is CateGoryModel) nameView.text = model.name
    }
}
