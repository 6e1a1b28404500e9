/*
 * Adapter for a conversation list that holds one list of models of four view types and shows an
 * optional network-error row at index 0 ahead of the summary and category rows. ItemViewFactory
 * maps each type code to a holder constructor and layout, then creates and binds the holders.
 * Summary holders get this adapter as their callback, and it forwards invitation and popup actions
 * to the listener given to setCallback. setModels swaps the content rows, while addNetworkModel
 * and removeNetworkModel toggle the error row.
 */
package com.syvonix.finochat.conversation.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.conversation.adapter.holder.BaseViewHolder
import com.syvonix.finochat.conversation.adapter.holder.CategoryViewHolder
import com.syvonix.finochat.conversation.adapter.holder.CustomSummaryViewHolder
import com.syvonix.finochat.conversation.adapter.holder.NetworkViewHolder
import com.syvonix.finochat.conversation.adapter.holder.SummaryViewHolder
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.conversation.model.NetworkModel
import com.syvonix.finochat.conversation.model.SummaryModel
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary

class ConversationAdapter(context: Context, private val mSession: MXSession)
    : BaseConversationAdapter<BaseViewHolder>(), SummaryViewHolder.SummaryCallback {

    /**
     * Single backing list. When the network row exists, it is at index 0, because it is only
     * inserted and removed there.
     */
    private val items = ArrayList<BaseModel>()
    private val delegate: ItemViewFactory
    private var callback: ConversationActionListener? = null

    /**
     * Is 0 or 1, recomputed by filtering the whole list on each read.
     */
    private val networkModelCount: Int
        get() = if (networkModel == null) 0 else 1
    /**
     * The first item of type 1, cast to NetworkModel, or null when there is none.
     */
    private val networkModel: NetworkModel?
        get() =
            items.filter {
                // 1: network error row
                it.type == 1
            }.map {
                it as NetworkModel
            }.let {
                if (it.isNotEmpty()) it[0] else null
            }
    /**
     * A fresh copy of only the type 0 rows, so custom summaries (type 3) are left out.
     */
    private val summaryModels: ArrayList<SummaryModel>
        get() = ArrayList(
                items.filter {
                    // 0: room summary row
                    it.type == 0
                }.map {
                    it as SummaryModel
                }
        )

    init {
        mSession.dataHandler?.store
        // Types 0 and 3 share the fc_item_summary layout but use different holder classes.
        delegate = ItemViewFactory(context, mSession)
        // view types: 0 summary, 1 network error, 2 category, 3 custom summary
        delegate.register(0, ::SummaryViewHolder, R.layout.fc_item_summary)
        delegate.register(1, ::NetworkViewHolder, R.layout.fc_item_network_error)
        delegate.register(2, ::CategoryViewHolder, R.layout.fc_item_category)
        delegate.register(3, ::CustomSummaryViewHolder, R.layout.fc_item_summary)
    }

    override fun setCallback(callback: ConversationActionListener) {
        this.callback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            delegate.createViewHolder(parent, viewType).apply {
                // Only SummaryViewHolder instances get this adapter as their callback, which
                // routes their actions to the forwarding methods below.
                when (this) {
                    is SummaryViewHolder -> this.callback = this@ConversationAdapter
                }
            }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // With an empty list there is nothing to bind, so the index is not read.
        if (items.isNotEmpty())
            delegate.bindViewHolder(holder, items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(i: Int): Long {
        // The id is the position, so every id shifts by one when the network row is added or
        // removed.
        return i.toLong()
    }

    override fun getItemViewType(i: Int): Int {
        // Returns -1 for an empty list, which has a count of 0.
        return if (items.isNotEmpty()) delegate.getViewType(items[i])
        else -1
    }

    /**
     * Replaces the summary and category rows, keeping the network row.
     */
    override fun setModels(models: List<BaseModel>) {
        // Drops both summary kinds (0 and 3) and category rows (2) but keeps the network row; the
        // new models go after that kept row.
        items.removeAll {
            it.type == 0 || it.type == 2 || it.type == 3
        }
        items.addAll(models)
        // The row count changes with the list: every row is bound afresh.
        notifyDataSetChanged()
    }

    /**
     * Returns only type 0 summaries, and the list is never null despite the nullable type.
     */
    fun getRoomSummaries(): ArrayList<RoomSummary>? {
        return ArrayList(
                summaryModels.map {
                    it.summary
                }
        )
    }

    /** The first room row after [from] with unread messages, wrapping round; -1 when no row has any. */
    fun nextUnreadPosition(from: Int): Int {
        // Scans each other position once, ending at from itself. With size 5 and from 3, it checks
        // 4, 0, 1, 2, 3. An empty list runs no steps and returns -1.
        for (step in 1..items.size) {
            // mod keeps the index non-negative, so from -1 starts the scan at 0.
            val i = (from + step).mod(items.size)
            val model = items[i]
            if (model is SummaryModel && model.summary.unreadEventsCount > 0) return i
        }
        return -1
    }

    override fun removeNetworkModel() {
        if (networkModelCount > 0) {
            // This relies on the network row always being at index 0.
            items.removeAt(0)
            notifyItemRemoved(0)
        }
    }

    override fun addNetworkModel() {
        if (networkModelCount == 0) {
            items.add(0, NetworkModel(""))
            notifyItemInserted(0)
            // Runs only after a new row is inserted at the top.
            scrollToTop()
        }
    }

    override fun onAcceptInvitation(session: MXSession, userId: String?, roomId: String?, isDirect: Boolean?) {
        // If no listener has been set, the action is dropped.
        callback?.onAcceptInvitation(session, userId, roomId, isDirect)
    }

    override fun onRejectInvitation(session: MXSession, userId: String?, roomId: String?, isDirect: Boolean?) {
        callback?.onRejectInvitation(session, userId, roomId, isDirect)
    }

    override fun displayPopupMenu(room: Room, summary: RoomSummary, anchorView: View, isNightModel: Boolean) {
        callback?.displayPopupMenu(room, summary, anchorView, isNightModel)
    }
}
