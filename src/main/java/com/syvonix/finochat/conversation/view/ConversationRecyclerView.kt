package com.syvonix.finochat.conversation.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The conversation lists' RecyclerView: a vertical list (BaseConversationAdapter.scrollToTop needs a LinearLayoutManager). */
class ConversationRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RecyclerView(context, attrs) {

    init {
        layoutManager = LinearLayoutManager(context)
    }
}
