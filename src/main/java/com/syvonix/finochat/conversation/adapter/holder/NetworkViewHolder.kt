package com.syvonix.finochat.conversation.adapter.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.conversation.model.NetworkModel
import org.gallarel.androidsdk.MXSession

/** The network error row at the head of the conversation list; shows the model's info when it has one. */
class NetworkViewHolder(itemView: View, context: Context, session: MXSession) :
        BaseViewHolder(itemView, context, session) {

    private val infoView: TextView = itemView.findViewById(R.id.tvNetworkError)

    override fun bind(model: BaseModel) {
        if (model is NetworkModel && model.info.isNotEmpty()) infoView.text = model.info
    }
}
